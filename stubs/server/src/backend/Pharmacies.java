// STAND-IN for the farma.r app's backend: NOT the real server. Pharmacies: the finders (nearest _farmacie.php, open now
// or at a date and time _farmacieaperte.php, 24h dispensers _distributori.php, by service/test _test_e_analisi.php), the service and test catalogues
// (_servizi.php, _cat_test_e_analisi.php), and the product-search loop between free users and pharmacies (_cerca_farmaco.php to _cerca_farmaco_ok.php).
package backend;

import backend.Data.Account;
import backend.Data.Pharmacy;
import backend.Data.Search;
import backend.Server.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.Predicate;

final class Pharmacies {

    private Pharmacies() { }

    static void register(Server s) {
        s.route("_farmacie.php", r -> list(r, p -> true, "Nessuna farmacia"));
        s.route("_farmacieaperte.php", Pharmacies::open);
        s.route("_distributori.php", r -> list(r, p -> p.distributore24h, "Nessun distributore automatico"));
        s.route("_test_e_analisi.php", Pharmacies::byService);
        s.route("_servizi.php", r -> catalogue(r, r.data.settori));
        s.route("_cat_test_e_analisi.php", r -> catalogue(r, r.data.test));
        s.route("_cerca_farmaco.php", Pharmacies::search);
        s.route("_numero_risposte.php", Pharmacies::answerCount);
        s.route("_risposte_ricerche.php", Pharmacies::answers);
        s.route("_visualizza_ricerche.php", Pharmacies::pending);
        s.route("_cerca_farmaco_ok.php", Pharmacies::confirm);
    }

    /**
     * The pharmacies matching a filter, nearest first from the request's lat/lng, within config.raggioKm,
     * at most config.maxFarmacie; without a position, all matches by name. None: stato false.
     */
    static Object list(Req r, Predicate<Pharmacy> filter, String none) {
        r.user();
        double[] from = r.position();
        List<Pharmacy> found = new ArrayList<>();
        for (Pharmacy p : r.data.farmacie)
            if (filter.test(p) && (from == null || Data.km(from, p) <= r.data.config.raggioKm)) found.add(p);
        if (from != null) found.sort(Comparator.comparingDouble(p -> Data.km(from, p)));
        else found.sort(Comparator.comparing(p -> p.nomefarmacia));
        if (found.isEmpty())
            throw Server.refuse(none + (from == null ? "" : " nel raggio di " + fmt(r.data.config.raggioKm) + " km"));
        List<Object> out = new ArrayList<>();
        for (Pharmacy p : found.subList(0, Math.min(found.size(), r.data.config.maxFarmacie)))
            out.add(r.data.pharmacyJson(r, p, from));
        return Server.ok("", out);
    }

    private static String fmt(double km) { return km == Math.rint(km) ? String.valueOf((long) km) : String.valueOf(km); }

    /** _farmacieaperte.php: open now, or at data_giorno (dd-MM-yyyy, "" = today) + ora_giorno (HH:mm). */
    static Object open(Req r) {
        r.user();
        String day = r.text("data_giorno"), time = r.text("ora_giorno");
        LocalDateTime at = r.data.now();
        try {
            if (day != null) at = LocalDate.parse(day, DateTimeFormatter.ofPattern("d-M-yyyy")).atTime(at.toLocalTime());
            if (time != null) at = at.toLocalDate().atTime(LocalTime.parse(time, DateTimeFormatter.ofPattern("H:mm")));
        } catch (DateTimeParseException e) {
            throw Server.refuse("Data o ora non valida (usa gg-mm-aaaa e hh:mm)");
        }
        LocalDateTime when = at;
        boolean now = day == null && time == null;
        return list(r, p -> r.data.isOpen(p, when), now ? "Nessuna farmacia aperta in questo momento"
                : "Nessuna farmacia aperta il " + when.format(Data.DAY_TIME).replace(" ", " alle "));
    }

    /** _test_e_analisi.php: the pharmacies offering service/test idcat. */
    static Object byService(Req r) {
        r.user();
        Integer id = r.integer("idcat");
        if (id == null) throw Server.refuse("Scegli un servizio o un test");
        Data.Item s = r.data.service(id);
        if (s == null) throw Server.refuse("Servizio non trovato");
        return list(r, p -> p.servizi.contains(id), "Nessuna farmacia offre " + s.nome);
    }

    static Object catalogue(Req r, List<Data.Item> items) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Data.Item i : items) out.add(Data.itemJson(r, i));
        return Server.ok("", out);
    }

    // ------------------------------------------------------------------ product searches

    static Map<String, Object> searchJson(Search s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("idutente", s.utente);
        m.put("data", s.quando.format(Data.DAY_TIME));
        m.put("lat", s.lat);
        m.put("lng", s.lng);
        m.put("farmaco", s.farmaco);
        return m;
    }

    /** _cerca_farmaco.php: a user asks the pharmacies around for a product; at most config.ricercheGiornaliere a day. */
    static Object search(Req r) {
        Account a = r.user();
        double[] at = r.position();
        String product = r.text("farmaco");
        if (at == null) throw Server.refuse("Posizione non disponibile: attiva la localizzazione o inserisci un indirizzo");
        if (product == null) throw Server.refuse("Scrivi il nome del prodotto da cercare");
        LocalDate today = r.data.today();
        long done = r.data.ricerche.stream().filter(s -> s.utente == a.id && s.quando.toLocalDate().equals(today)).count();
        int max = r.data.config.ricercheGiornaliere;
        if (done >= max)
            throw Server.refuse("Hai già eseguito il massimo delle ricerche giornaliere consentite (" + max + ")");
        Search s = new Search();
        s.id = r.data.ricerche.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        s.utente = a.id;
        s.farmaco = product;
        s.lat = at[0];
        s.lng = at[1];
        s.quando = r.data.now();
        r.data.ricerche.add(s);
        long near = r.data.utenti.stream().map(Account::pharmacy).filter(Objects::nonNull).distinct()
                .filter(p -> Data.km(p.lat, p.lng, s.lat, s.lng) <= r.data.config.raggioRicercheKm).count();
        Map<String, Object> m = Server.ok("Richiesta inviata a " + near + (near == 1 ? " farmacia" : " farmacie")
                + "; ricerche rimaste oggi: " + (max - done - 1));
        m.put("id", s.id);
        return m;
    }

    /** The user's searches of the last config.giorniRisposte days that at least one pharmacy confirmed, newest first. */
    private static List<Search> answered(Req r, Account a) {
        LocalDateTime since = r.data.now().minusDays(r.data.config.giorniRisposte);
        List<Search> out = new ArrayList<>();
        for (Search s : r.data.ricerche)
            if (s.utente == a.id && !s.risposte.isEmpty() && s.quando.isAfter(since)) out.add(s);
        out.sort(Comparator.comparing((Search s) -> s.quando).reversed());
        return out;
    }

    /** _numero_risposte.php: the key the app reads is "status". */
    static Object answerCount(Req r) {
        int n = answered(r, r.user()).size();
        Map<String, Object> m = Server.ok(n == 0 ? "Nessuna risposta" : n + (n == 1 ? " risposta" : " risposte"));
        m.put("numero", n);
        return m;
    }

    /** _risposte_ricerche.php: each answered search with the pharmacies that confirmed it (distances from where it was made). */
    static Object answers(Req r) {
        List<Search> found = answered(r, r.user());
        if (found.isEmpty()) throw Server.refuse("Nessuna farmacia ha ancora risposto alle tue ricerche");
        List<Object> out = new ArrayList<>();
        for (Search s : found) {
            Map<String, Object> m = searchJson(s);
            List<Object> ph = new ArrayList<>();
            for (int id : s.risposte) {
                Pharmacy p = r.data.pharmacy(id);
                if (p != null) ph.add(r.data.pharmacyJson(r, p, new double[] {s.lat, s.lng}));
            }
            m.put("results", ph);
            out.add(m);
        }
        Map<String, Object> m = Server.ok("", out);
        m.put("numero", out.size());
        return m;
    }

    private static boolean visible(Req r, Search s, Pharmacy p) {
        return s.quando.isAfter(r.data.now().minusHours(r.data.config.oreRicerche))
                && Data.km(p.lat, p.lng, s.lat, s.lng) <= r.data.config.raggioRicercheKm;
    }

    private static Map<String, Object> pendingJson(Search s, Pharmacy p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("data", s.quando.format(Data.DAY_TIME));
        m.put("farmaco", s.farmaco);
        m.put("attivo", s.risposte.contains(p.id) ? 0 : 1);
        return m;
    }

    /** _visualizza_ricerche.php: the recent searches made near this pharmacy, newest first; attivo 0 once it has confirmed. */
    static Object pending(Req r) {
        Pharmacy p = r.pharmacyUser().pharmacy();
        List<Search> found = new ArrayList<>();
        for (Search s : r.data.ricerche) if (visible(r, s, p)) found.add(s);
        found.sort(Comparator.comparing((Search s) -> s.quando).reversed());
        List<Object> out = new ArrayList<>();
        for (Search s : found) out.add(pendingJson(s, p));
        long open = found.stream().filter(s -> !s.risposte.contains(p.id)).count();
        return Server.ok(open + " richieste in attesa", out);
    }

    /** _cerca_farmaco_ok.php: this pharmacy confirms it has the product of search id. */
    static Object confirm(Req r) {
        Pharmacy p = r.pharmacyUser().pharmacy();
        Integer id = r.integer("id");
        Search s = id == null ? null : r.data.ricerche.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (s == null) throw Server.refuse("Ricerca non trovata");
        if (!s.quando.isAfter(r.data.now().minusHours(r.data.config.oreRicerche))) throw Server.refuse("Ricerca scaduta");
        if (!visible(r, s, p)) throw Server.refuse("Questa ricerca è stata fatta lontano dalla tua farmacia");
        if (s.risposte.contains(p.id)) throw Server.refuse("Hai già confermato la disponibilità di " + s.farmaco);
        s.risposte.add(p.id);
        return Server.ok("Risposta inviata all'utente: " + s.farmaco + " disponibile presso " + p.nomefarmacia,
                List.of(pendingJson(s, p)));
    }
}
