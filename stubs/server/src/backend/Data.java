// STAND-IN for the farma.r app's backend: NOT the real server. The data model of the stand-in: loaded from
// the seed file (stubs/server/seed.json), kept in memory, changed by the requests; plus the computations on
// it that several areas share (distances, opening hours, dates, the JSON of a pharmacy).
package backend;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Data {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final String[] WEEKDAYS = {"lun", "mar", "mer", "gio", "ven", "sab", "dom"};

    /** Tunables; each can be overridden by the system property backend.&lt;name&gt;. */
    static final class Config {
        double raggioKm = 25;            // pharmacy lists and offers: only within this distance of lat/lng
        int maxFarmacie = 20;            // pharmacy lists: at most this many, nearest first
        int ricercheGiornaliere = 3;     // product searches per user per day
        double raggioRicercheKm = 10;    // a pharmacy sees the searches made within this distance
        int oreRicerche = 48;            // ... in the last hours
        int giorniRisposte = 7;          // a user sees the answers to the searches of the last days
        String turnoNotturno = "20:00-08:30";  // hours of a night duty (turni), from that weekday to the next
    }

    static final class Account {
        int id;
        String email, password, tipoutente = "1", nome = "", cognome = "", cap = "", nickname = "", foto;
        Integer farmacia;                // pharmacy accounts (tipoutente "0"): the pharmacy's id
        List<String> dispositivi = new ArrayList<>();
        transient byte[] fotoBytes;      // uploaded photo
        transient String fotoType;
        transient int fotoVersion;
        transient Data owner;

        Pharmacy pharmacy() { return farmacia == null || !"0".equals(tipoutente) ? null : owner.pharmacy(farmacia); }

        String displayName() { return nickname == null || nickname.isBlank() ? "Giocatore " + id : nickname; }
    }

    static final class Pharmacy {
        int id;
        String nomefarmacia, nome, cognome, indirizzo, telefono, cellulare = "", email, website;
        double lat, lng;
        Map<String, List<String>> orari = new LinkedHashMap<>();  // weekday (lun..dom) -> ["08:30-12:30", ...]
        List<String> turni = new ArrayList<>();                   // weekdays of night duty
        boolean distributore24h;
        List<Integer> servizi = new ArrayList<>();                // ids of sectors (settori) and tests (test)
    }

    /** A catalogue entry: service sector, test, promo category, drug maker, active ingredient. */
    static final class Item { int id; String nome, icona = "", descrizione = ""; }

    static final class Offer {
        int id, categoria, farmacia;
        String nome, prezzoIntero = "", prezzoScontato, dal, al, descrizione, img;
    }

    static final class Drug {
        int id, casa, principio;
        String nome, categoria, confezione1 = "", confezione2 = "", scheda = "", generico = "";
    }

    static final class Text { String titolo, testo, data; }

    static final class Question { String testo, spiegazione; boolean vero; }

    static final class Quiz { int versione; List<List<Question>> livelli = new ArrayList<>(); }

    static final class Course { String regione, provincia, titolo, data, punti, luogo, email, descrizione; }

    static final class News { String titolo, testo, img = "", data; }

    static final class Banner { int area; String img, url; }

    static final class Place { String nome, indirizzo; double lat, lng; }

    static final class Search {
        int id, utente;
        String farmaco;
        double lat, lng;
        Integer oreFa;                   // seed only: made this many hours before the server started
        List<Integer> risposte = new ArrayList<>();  // ids of the pharmacies that confirmed
        transient LocalDateTime quando;
    }

    static final class Score { int utente, versione, punti; }

    static final class Leaflet { String titolo, file, mese; }

    Config config = new Config();
    List<Account> utenti = new ArrayList<>();
    List<Pharmacy> farmacie = new ArrayList<>();
    List<Item> settori = new ArrayList<>(), test = new ArrayList<>(), categorie = new ArrayList<>();
    List<Item> marche = new ArrayList<>(), principi = new ArrayList<>();
    List<Offer> offerte = new ArrayList<>();
    List<Drug> farmaci = new ArrayList<>();
    @SerializedName("stranomavero") List<Text> curiosita = new ArrayList<>();
    Map<String, Quiz> verofalso = new LinkedHashMap<>();   // "utente" (free game), "farmacia" (pharmacy game)
    List<Course> corsi = new ArrayList<>();
    List<News> notizie = new ArrayList<>();
    List<Text> convenzioni = new ArrayList<>();
    List<Banner> banner = new ArrayList<>();
    List<Place> luoghi = new ArrayList<>();
    List<Search> ricerche = new ArrayList<>();
    List<Score> punteggi = new ArrayList<>();
    Leaflet volantino = new Leaflet();
    Map<String, String> pagine = new LinkedHashMap<>();    // info pages: name -> HTML body

    transient ZoneId zone;
    transient LocalDateTime fixedNow;
    transient Map<Integer, Integer> bannerTurn;

    static Data load(Path seed) throws IOException {
        Data d = Server.GSON.fromJson(Files.readString(seed, StandardCharsets.UTF_8), Data.class);
        d.zone = ZoneId.of(System.getProperty("backend.zone", "Europe/Rome"));
        String now = System.getProperty("backend.now");
        d.fixedNow = now == null || now.isBlank() ? null : LocalDateTime.parse(now);
        d.bannerTurn = new HashMap<>();
        for (Field f : Config.class.getDeclaredFields()) {
            String v = System.getProperty("backend." + f.getName());
            if (v == null) continue;
            try {
                Class<?> t = f.getType();
                f.set(d.config, t == int.class ? Integer.valueOf(v) : t == double.class ? Double.valueOf(v) : v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        LocalDateTime start = d.now();
        for (Search s : d.ricerche) s.quando = start.minusHours(s.oreFa == null ? 0 : s.oreFa);
        for (Account a : d.utenti) a.owner = d;
        d.check();
        return d;
    }

    /** Fails fast on a seed file the endpoints could not serve consistently. */
    private void check() {
        Set<Integer> ids = new HashSet<>();
        for (Item i : settori) if (!ids.add(i.id)) throw new IllegalStateException("seed: duplicate service id " + i.id);
        for (Item i : test) if (!ids.add(i.id)) throw new IllegalStateException("seed: tests and sectors share id " + i.id);
        for (Account a : utenti) {
            if (!a.tipoutente.matches("\\d+")) throw new IllegalStateException("seed: tipoutente not numeric: " + a.email);
            if ("0".equals(a.tipoutente) && a.pharmacy() == null) throw new IllegalStateException("seed: no pharmacy for " + a.email);
        }
        for (Offer o : offerte) if (pharmacy(o.farmacia) == null) throw new IllegalStateException("seed: offer " + o.id + " without pharmacy");
        for (Course c : corsi) day(c.data);
        for (Pharmacy p : farmacie) for (String w : WEEKDAYS) intervals(p, w);
    }

    LocalDateTime now() { return fixedNow != null ? fixedNow : LocalDateTime.now(zone); }

    LocalDate today() { return now().toLocalDate(); }

    /** A seed date: "dd/MM/yyyy", or "+N" / "-N" days from today. */
    LocalDate day(String s) {
        String v = s == null ? "" : s.trim();
        if (v.matches("[+-]\\d+")) return today().plusDays(Long.parseLong(v));
        return LocalDate.parse(v, DAY);
    }

    Account account(int id) { return utenti.stream().filter(a -> a.id == id).findFirst().orElse(null); }

    Account account(String email) {
        if (email == null) return null;
        String e = email.trim();
        return utenti.stream().filter(a -> a.email.equalsIgnoreCase(e)).findFirst().orElse(null);
    }

    Account nickname(String nick) {
        return utenti.stream().filter(a -> a.nickname != null && a.nickname.equalsIgnoreCase(nick.trim())).findFirst().orElse(null);
    }

    Account newAccount(String email, String password) {
        Account a = new Account();
        a.id = utenti.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        a.email = email.trim();
        a.password = password;
        a.owner = this;
        utenti.add(a);
        return a;
    }

    Pharmacy pharmacy(int id) { return farmacie.stream().filter(p -> p.id == id).findFirst().orElse(null); }

    Item service(int id) {
        for (Item i : settori) if (i.id == id) return i;
        for (Item i : test) if (i.id == id) return i;
        return null;
    }

    // ------------------------------------------------------------------ distances

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double km(double[] from, Pharmacy p) { return km(from[0], from[1], p.lat, p.lng); }

    // ------------------------------------------------------------------ opening hours

    /** Minutes from midnight of "HH:mm" (24:00 allowed). */
    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
        if (h < 0 || h > 24 || m < 0 || m > 59 || h == 24 && m > 0) throw new IllegalArgumentException("bad time " + hhmm);
        return h * 60 + m;
    }

    /** The opening intervals [from, to) of a weekday, in minutes; to &lt;= from means it runs past midnight. */
    List<int[]> intervals(Pharmacy p, String weekday) {
        List<String> spans = new ArrayList<>(p.orari.getOrDefault(weekday, List.of()));
        if (p.turni.contains(weekday)) spans.add(config.turnoNotturno);
        List<int[]> out = new ArrayList<>();
        for (String s : spans) {
            String[] fromTo = s.split("-");
            out.add(new int[] {minutes(fromTo[0]), minutes(fromTo[1])});
        }
        return out;
    }

    boolean isOpen(Pharmacy p, LocalDateTime at) {
        int t = at.getHour() * 60 + at.getMinute();
        DayOfWeek d = at.getDayOfWeek();
        for (int[] i : intervals(p, WEEKDAYS[d.ordinal()])) if (i[0] < i[1] ? t >= i[0] && t < i[1] : t >= i[0]) return true;
        for (int[] i : intervals(p, WEEKDAYS[d.minus(1).ordinal()])) if (i[1] <= i[0] && t < i[1]) return true;
        return false;
    }

    /** Open at night: a night duty, or hours that run to or past midnight. */
    boolean nightService(Pharmacy p) {
        if (!p.turni.isEmpty()) return true;
        for (String w : WEEKDAYS) for (int[] i : intervals(p, w)) if (i[1] <= i[0] || i[1] >= 24 * 60) return true;
        return false;
    }

    /** orario1..4: the weekly hours as text, consecutive days with the same hours grouped ("lun-ven: ..."). */
    List<String> hoursText(Pharmacy p) {
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < 7; ) {
            List<String> h = p.orari.getOrDefault(WEEKDAYS[i], List.of());
            int j = i;
            while (j + 1 < 7 && p.orari.getOrDefault(WEEKDAYS[j + 1], List.of()).equals(h)) j++;
            groups.add(WEEKDAYS[i] + (j > i ? "-" + WEEKDAYS[j] : "") + ": " + (h.isEmpty() ? "chiuso" : String.join(", ", h)));
            i = j + 1;
        }
        List<String> out = new ArrayList<>(groups.subList(0, Math.min(3, groups.size())));
        if (groups.size() > 3) out.set(2, String.join("; ", groups.subList(2, groups.size())));
        while (out.size() < 3) out.add("");
        out.add(p.turni.isEmpty() ? "" : "turno notturno " + String.join(", ", p.turni) + " " + config.turnoNotturno);
        return out;
    }

    // ------------------------------------------------------------------ JSON shapes

    /** A pharmacy as the app's Farmacia (id as integer text, dot-decimal lat/lng, booleans as true/false). */
    Map<String, Object> pharmacyJson(Server.Req r, Pharmacy p, double[] from) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(p.id));
        m.put("nomefarmacia", p.nomefarmacia);
        m.put("nome", p.nome);
        m.put("cognome", p.cognome);
        m.put("indirizzo", p.indirizzo);
        m.put("lat", p.lat);
        m.put("lng", p.lng);
        m.put("telefono", p.telefono);
        m.put("cellulare", p.cellulare);
        m.put("email", p.email == null ? "" : p.email);
        m.put("website", p.website == null ? "" : p.website);
        m.put("distanza", from == null ? "" : String.format(Locale.ROOT, "%.2f", km(from, p)));
        List<String> h = hoursText(p);
        for (int i = 0; i < 4; i++) m.put("orario" + (i + 1), h.get(i));
        m.put("servizionotturno", nightService(p));
        m.put("distributorih24", p.distributore24h);
        List<Map<String, Object>> servizi = new ArrayList<>();
        for (int id : p.servizi) {
            Item s = service(id);
            if (s != null) servizi.add(itemJson(r, s));
        }
        m.put("servizi", servizi);
        return m;
    }

    /** {id, nome, icona (absolute URL), descrizione}: the app's Test, Servizio and Categoria. */
    static Map<String, Object> itemJson(Server.Req r, Item i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i.id);
        m.put("nome", i.nome);
        m.put("icona", r.url(i.icona));
        m.put("descrizione", i.descrizione);
        return m;
    }
}
