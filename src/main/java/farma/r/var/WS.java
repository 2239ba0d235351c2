/*
 * Builds the addresses of the backend endpoints, the geocoder and a document viewer as plain
 * strings from two base URLs. Every field is computed once when the class initializes, so the
 * system properties that pick the bases must be set before WS is first used. Script names are
 * appended directly to path, so path has to end with a slash. Three static methods build the
 * addresses that need parameters per call.
 */
package farma.r.var;

import android.net.Uri;

public class WS {

    // The backend base URL; the system property farma.r.ws points it at another server.
    public static final String path = System.getProperty("farma.r.ws", "https://gestione.appserver.example/");
    // The geocoder base URL, likewise set by the system property farma.r.geocoder.
    public static final String geocoder = System.getProperty("farma.r.geocoder", "http://maps.googleapis.com/");

    /**
     * Both arguments are appended as they are, so tipo_ricerca must already be query-safe. For
     * example, farmaci(3, "x") yields path + "_farmaci.php?idcat=3&tipo_ricerca=x". The field
     * farmaci further down shares this name but points to a different script.
     */
    public static final String farmaci(int idcat, String tipo_ricerca) {
        return path + "_farmaci.php?idcat=" + idcat + "&tipo_ricerca=" + tipo_ricerca;
    }

    /**
     * Uri.encode escapes the whole address, so its own ? and & stay inside the url parameter
     * instead of splitting the outer query.
     */
    public static String googlePDF(String URL) {
        return "https://docs.google.com/viewer?url=" + Uri.encode(URL);
    }

    /**
     * The escaped address fills the address parameter, and the request goes to the geocoder base,
     * not to path.
     */
    public static String getCoordinates(String address) {
        return geocoder + "maps/api/geocode/json?address="
                + Uri.encode(address) + "&sensor=true";
    }

    public static final String serviziPerSettore = path + "_servizi.php";
    public static final String farmaci = path + "_farmaci2.php";
    public static final String cercaFarmaco = path + "_cerca_farmaco.php";
    public static final String risposteFarmaco = path + "_risposte_ricerche.php";
    public static final String risposteFarmaco2 = path + "_numero_risposte.php";

    public static final String pendenti = path + "_visualizza_ricerche.php";
    public static final String farmaciaDeterminatoTest = path + "_test_e_analisi.php";
    public static final String offerteFarmacia = path + "_offerte_per_farmacia.php";

    public static final String cercaFarmacieVicine = path + "_farmacie.php";
    public static final String cercaFarmacieAperte = path + "_farmacieaperte.php";

    public static final String catFarmaci = path + "_cat_farmaci_case.php";
    public static final String catPrincipioAttivo = path + "_cat_principioattivo2.php";
    public static final String offerteCategoria = path + "_offerte.php";
    public static final String corsi = path + "_corsi.php";
    public static final String convenzioni = path + "_convenzioni.php";
    public static final String news = path + "_notizie.php";
    public static final String okFarmaco = path + "_cerca_farmaco_ok.php";

    /**
     * These addresses already carry a query string, so any further parameter must be joined with &
     * rather than ?.
     */
    public static final String login = path + "_login.php?action=process2";
    public static final String registrazione = path + "_crea_account.php?action=process1";
    public static final String aggiornaProfilo = path + "_profilo.php?action=aggiorna";
    public static final String profilo = path + "_profilo.php?action=profilo";
    public static final String categoriePromo = path + "_categorie.php";
    public static final String testEanalisi = path + "_cat_test_e_analisi.php";

    public static final String promoPDF = path + "_pdfpromo.php";

    /**
     * From here on the fields are static but not final, so any code can reassign them at runtime.
     * Each one still starts from path.
     */
    public static String stranoMaVero = path + "_stranomavero.php";
    public static String VeroFalso = path + "_verofalso.php";
    public static String VeroFalsoPREMIUM = path + "_verofalsof.php";

    public static String recuperoPassword = path + "_recupero-password.php?action=process2";
    public static String loginFB = path + "_loginfb.php?action=process";

    /**
     * Points to the same script as farmaciaDeterminatoTest.
     */
    public static String settore = path + "_test_e_analisi.php";
    public static String registraDispositivo = path + "_registra_dispositivo.php";
    public static String banners = path + "_banner.php";

    public static String aggiornaPunti = path + "_punti_verofalso.php?action=aggiorna";
    public static String aggiornaNickname = path + "_nickname.php?action=aggiorna";
    public static String classifica = path + "_classifica_verofalso.php";
    public static String classificaF = path + "_classifica_verofalsof.php";


    public static String infoPrivacy = path + "app/privacy-note-legali.html";
    public static String infoGuida = path + "app/guida.html";
    public static String infoFaq = path + "app/faq.html";
    public static String infoContatti = path + "app/contatti.html";
    public static String infoSegnala = path + "app/segnala.html";

    public static String infoGuidaPREMIUM = path + "app/guida-premium.html";
    public static String infoFaqPREMIUM = path + "app/faq-premium.html";


    public static final String distribuitoriAutomatici = path + "_distributori.php";
}
