// STAND-IN for the farma.r app's backend: NOT the real server. Editorial content: ECM courses grouped by
// region (_corsi.php) and news (_notizie.php) for pharmacies, banners per area (_banner.php: "1" popup, "3" strip, rotated), and
// the never-called conventions list (_convenzioni.php).
package backend;

import backend.Data.Course;
import backend.Server.Req;

import java.time.LocalDate;
import java.util.*;

final class Content {

    private Content() { }

    static void register(Server s) {
        s.route("_corsi.php", Content::courses);
        s.route("_notizie.php", Content::news);
        s.route("_banner.php", Content::banner);
        s.route("_convenzioni.php", Content::conventions);
    }

    /** _corsi.php: the courses from today on, by region (alphabetical), each region's by date. */
    static Object courses(Req r) {
        r.pharmacyUser();
        LocalDate today = r.data.today();
        List<Course> next = new ArrayList<>();
        for (Course c : r.data.corsi) if (!r.data.day(c.data).isBefore(today)) next.add(c);
        next.sort(Comparator.comparing((Course c) -> c.regione).thenComparing(c -> r.data.day(c.data)));
        Map<String, List<Course>> byRegion = new LinkedHashMap<>();
        for (Course c : next) byRegion.computeIfAbsent(c.regione, k -> new ArrayList<>()).add(c);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Course>> e : byRegion.entrySet()) {
            List<Object> list = new ArrayList<>();
            Set<String> provinces = new LinkedHashSet<>();
            for (Course c : e.getValue()) {
                provinces.add(c.provincia);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("titolo", c.titolo);
                m.put("data", r.data.day(c.data).format(Data.DAY));
                m.put("punti", c.punti);
                m.put("luogo", c.luogo);
                m.put("email", c.email);
                m.put("descrizione", c.descrizione);
                list.add(m);
            }
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("regione", e.getKey());
            g.put("provincia", String.join(", ", provinces));
            g.put("results", list);
            out.add(g);
        }
        if (out.isEmpty()) throw Server.refuse("Nessun corso in programma");
        return Server.ok("", out);
    }

    /** _notizie.php: newest first; descrizione is the HTML body (never null). */
    static Object news(Req r) {
        r.pharmacyUser();
        List<Data.News> sorted = new ArrayList<>(r.data.notizie);
        sorted.sort(Comparator.comparing((Data.News n) -> r.data.day(n.data)).reversed());
        List<Object> out = new ArrayList<>();
        for (Data.News n : sorted) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("titolo", n.titolo);
            m.put("descrizione", n.testo == null ? "" : n.testo);
            m.put("img", r.url(n.img));
            m.put("data", r.data.day(n.data).format(Data.DAY));
            out.add(m);
        }
        return Server.ok("", out);
    }

    /**
     * _banner.php: always an object with img and url (an empty body would crash the app). No hashcode is fine (the
     * premium game sends no parts); an unknown one still gets a banner, flagged statohashcode false.
     */
    static Object banner(Req r) {
        String area = r.text("area_banner");
        int a = "1".equals(area) ? 1 : 3;
        List<Data.Banner> list = r.data.banner.stream().filter(b -> b.area == a).toList();
        if (list.isEmpty()) list = r.data.banner;
        boolean session = r.p("hashcode") == null || r.srv.session(r.p("hashcode")) != null;
        Map<String, Object> m = session ? Server.ok("") : Server.failure(Server.SESSION_EXPIRED, true);
        if (list.isEmpty()) {
            m.put("img", r.base + "/img/banner.png?w=320&h=50");
            m.put("url", r.base + "/app/contatti.html");
            return m;
        }
        int turn = r.data.bannerTurn.merge(a, 1, Integer::sum) - 1;
        Data.Banner b = list.get(turn % list.size());
        m.put("area", String.valueOf(a));
        m.put("img", r.url(b.img));
        m.put("url", r.url(b.url));
        return m;
    }

    static Object conventions(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Data.Text t : r.data.convenzioni)
            out.add(Map.of("titolo", t.titolo, "data", r.data.day(t.data).format(Data.DAY), "descrizione", t.testo));
        return Server.ok("", out);
    }
}
