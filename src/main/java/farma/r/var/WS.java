package farma.r.var;

import android.net.Uri;

public class WS {

    public static final String path = "http://gestione.appserver.example/";

    public static final String farmaci(int idcat, String tipo_ricerca) {
        return "http://gestione.appserver.example/_farmaci.php?idcat=" + idcat + "&tipo_ricerca=" + tipo_ricerca;
    }

    public static String googlePDF(String URL) {
        return "https://docs.google.com/viewer?url=" + URL;
    }

    public static String getCoordinates(String address) {
        return "http://maps.googleapis.com/maps/api/geocode/json?address="
                + Uri.encode(address) + "&sensor=true";
    }

    public static final String serviziPerSettore = "http://gestione.appserver.example/_servizi.php";
    public static final String farmaci = "http://gestione.appserver.example/_farmaci2.php";
    public static final String cercaFarmaco = "http://gestione.appserver.example/_cerca_farmaco.php";
    public static final String risposteFarmaco = "http://gestione.appserver.example/_risposte_ricerche.php";
    public static final String risposteFarmaco2 = "http://gestione.appserver.example/_numero_risposte.php";

    public static final String pendenti = "http://gestione.appserver.example/_visualizza_ricerche.php";
    public static final String farmaciaDeterminatoTest = "http://gestione.appserver.example/_test_e_analisi.php";
    public static final String offerteFarmacia = "http://gestione.appserver.example/_offerte_per_farmacia.php";

    public static final String cercaFarmacieVicine = "http://gestione.appserver.example/_farmacie.php";
    public static final String cercaFarmacieAperte = "http://gestione.appserver.example/_farmacieaperte.php";

    public static final String catFarmaci = "http://gestione.appserver.example/_cat_farmaci_case.php";
    public static final String catPrincipioAttivo = "http://gestione.appserver.example/_cat_principioattivo2.php";
    public static final String offerteCategoria = "http://gestione.appserver.example/_offerte.php";
    public static final String corsi = "http://gestione.appserver.example/_corsi.php";
    public static final String convenzioni = "http://gestione.appserver.example/_convenzioni.php";
    public static final String news = "http://gestione.appserver.example/_notizie.php";
    public static final String okFarmaco = "http://gestione.appserver.example/_cerca_farmaco_ok.php";

    public static final String login = "http://gestione.appserver.example/_login.php?action=process2";
    public static final String registrazione = "http://gestione.appserver.example/_crea_account.php?action=process1";
    public static final String aggiornaProfilo = "http://gestione.appserver.example/_profilo.php?action=aggiorna";
    public static final String profilo = "http://gestione.appserver.example/_profilo.php?action=profilo";
    public static final String categoriePromo = "http://gestione.appserver.example/_categorie.php";
    public static final String testEanalisi = "http://gestione.appserver.example/_cat_test_e_analisi.php";

    public static final String promoPDF = "http://gestione.appserver.example/_pdfpromo.php";

    public static String stranoMaVero = "http://gestione.appserver.example/_stranomavero.php";
    public static String VeroFalso = "http://gestione.appserver.example/_verofalso.php";
    public static String VeroFalsoPREMIUM = "http://gestione.appserver.example/_verofalsof.php";

    public static String recuperoPassword = "http://gestione.appserver.example/_recupero-password.php?action=process2";
    public static String loginFB = "http://gestione.appserver.example/_loginfb.php?action=process";

    public static String settore = "http://gestione.appserver.example/_test_e_analisi.php";
    public static String registraDispositivo = "http://gestione.appserver.example/_registra_dispositivo.php";
    public static String banners = "http://gestione.appserver.example/_banner.php";

    public static String aggiornaPunti = "http://gestione.appserver.example/_punti_verofalso.php?action=aggiorna";
    public static String aggiornaNickname = "http://gestione.appserver.example/_nickname.php?action=aggiorna";
    public static String classifica = "http://gestione.appserver.example/_classifica_verofalso.php";
    public static String classificaF = "http://gestione.appserver.example/_classifica_verofalsof.php";


    public static String infoPrivacy = "http://www.appsite.example/app/privacy-note-legali.html";
    public static String infoGuida = "http://www.appsite.example/app/guida.html";
    public static String infoFaq = "http://www.appsite.example/app/faq.html";
    public static String infoContatti = "http://www.appsite.example/app/contatti.html";
    public static String infoSegnala = "http://www.appsite.example/app/segnala.html";

    public static String infoGuidaPREMIUM = "http://www.appsite.example/app/guida-premium.html";
    public static String infoFaqPREMIUM = "http://www.appsite.example/app/faq-premium.html";


    public static final String distribuitoriAutomatici = "http://gestione.appserver.example/_distributori.php";
}
