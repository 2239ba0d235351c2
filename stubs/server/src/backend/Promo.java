// STAND-IN for the farma.r app's backend: NOT the real server. Promotions: categories (_categorie.php), the offers of a
// category near the user (_offerte.php, read by the app with LOWER_CASE_WITH_UNDERSCORES Gson: every key is
// @SerializedName'd, so no "farmacia_associata" is ever sent), the offers of one pharmacy (_offerte_per_farmacia.php) and the
// monthly leaflet (_pdfpromo.php, read with org.json).
package backend;

import backend.Data.Offer;
import backend.Data.Pharmacy;
import backend.Server.Req;

import java.time.LocalDate;
import java.util.*;

final class Promo {

    private Promo() { }

    static void register(Server s) {
        s.route("_categorie.php", Promo::categories);
        s.route("_offerte.php", Promo::byCategory);
        s.route("_offerte_per_farmacia.php", Promo::byPharmacy);
        s.route("_pdfpromo.php", Promo::leaflet);
    }

    static boolean valid(Req r, Offer o) {
        LocalDate today = r.data.today();
        return !today.isBefore(r.data.day(o.dal)) && !today.isAfter(r.data.day(o.al));
    }

    /** An offer as the app's Offerta, with its pharmacy embedded under "farmacia". */
    static Map<String, Object> offerJson(Req r, Offer o, double[] from) {
        Pharmacy p = r.data.pharmacy(o.farmacia);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("idofferta", o.id);
        m.put("categoria", o.categoria);
        m.put("nomeofferta", o.nome);
        m.put("prezzointero", o.prezzoIntero);
        m.put("prezzoscontato", o.prezzoScontato);
        m.put("datainizioofferta", r.data.day(o.dal).format(Data.DAY));
        m.put("datafineofferta", r.data.day(o.al).format(Data.DAY));
        m.put("descrizioneofferta", o.descrizione);
        m.put("descrizione_short", o.descrizione.length() > 60 ? o.descrizione.substring(0, 57) + "..." : o.descrizione);
        m.put("descrizione_full", o.descrizione);
        m.put("img", r.url(o.img));
        m.put("nomefarmacia", p.nomefarmacia);
        m.put("farmacia", r.data.pharmacyJson(r, p, from));
        return m;
    }

    static Object categories(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Data.Item c : r.data.categorie) {
            Map<String, Object> m = Data.itemJson(r, c);
            m.put("offerte", r.data.offerte.stream().filter(o -> o.categoria == c.id && valid(r, o)).count());
            out.add(m);
        }
        return Server.ok("", out);
    }

    /** _offerte.php: the valid offers of category idcat from pharmacies within config.raggioKm of lat/lng, nearest first. */
    static Object byCategory(Req r) {
        r.user();
        Integer cat = r.integer("idcat");
        Data.Item c = cat == null ? null : r.data.categorie.stream().filter(x -> x.id == cat).findFirst().orElse(null);
        if (c == null) throw Server.refuse("Categoria non trovata");
        double[] from = r.position();
        List<Offer> found = new ArrayList<>();
        for (Offer o : r.data.offerte)
            if (o.categoria == cat && valid(r, o)
                    && (from == null || Data.km(from, r.data.pharmacy(o.farmacia)) <= r.data.config.raggioKm)) found.add(o);
        if (from != null) found.sort(Comparator.comparingDouble(o -> Data.km(from, r.data.pharmacy(o.farmacia))));
        if (found.isEmpty()) throw Server.refuse("Nessuna offerta " + c.nome + " nelle farmacie vicine");
        List<Object> out = new ArrayList<>();
        for (Offer o : found) out.add(offerJson(r, o, from));
        return Server.ok("", out);
    }

    /** _offerte_per_farmacia.php: the valid offers of pharmacy idcat (possibly none: stato true, empty results). */
    static Object byPharmacy(Req r) {
        r.user();
        Integer id = r.integer("idcat");
        Pharmacy p = id == null ? null : r.data.pharmacy(id);
        if (p == null) throw Server.refuse("Farmacia non trovata");
        List<Object> out = new ArrayList<>();
        for (Offer o : r.data.offerte) if (o.farmacia == p.id && valid(r, o)) out.add(offerJson(r, o, r.position()));
        return Server.ok(out.isEmpty() ? "Nessuna promo attiva per " + p.nomefarmacia : "", out);
    }

    /** _pdfpromo.php: results[0].url is the leaflet PDF, served by Media at that URL. */
    static Object leaflet(Req r) {
        r.user();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("url", r.url(r.data.volantino.file));
        item.put("titolo", r.data.volantino.titolo);
        return Server.ok("", List.of(item));
    }
}
