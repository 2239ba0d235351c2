/*
 * Holds one String constant per tab label. Some labels contain spaces or a slash, so lookups must
 * use the exact constant.
 */
package farma.r.resources;

public class Tabs {
	public static final String WELCOME = "Welcome";
	public static final String NEWS = "notizie";
	public static final String CORSI = "corsi ECM";
	public static final String RICHIESTE = "richieste";
	public static final String GIOCHI = "giochi/utility";
	public static final String SERVIZI = "servizi";
	public static final String PROFILO = "profilo";
	public static final String PROMO = "promo";
	public static final String INFO = "info";
}
