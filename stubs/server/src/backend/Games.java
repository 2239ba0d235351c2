// STAND-IN for the farma.r app's backend: NOT the real server. Games and utility: "strano ma vero" (_stranomavero.php), the
// true/false quiz for free users (_verofalso.php) and pharmacies (_verofalsof.php), points (_punti_verofalso.php: each player's best per game
// version), leaderboards computed from them (_classifica_verofalso.php, _classifica_verofalsof.php), and "la mia medicina": makers (_cat_farmaci_case.php), active
// ingredients (_cat_principioattivo2.php), drugs by maker / ingredient / name (_farmaci2.php).
package backend;

import backend.Data.Account;
import backend.Data.Drug;
import backend.Data.Item;
import backend.Data.Quiz;
import backend.Data.Score;
import backend.Server.Req;

import java.util.*;

final class Games {

    private Games() { }

    static void register(Server s) {
        s.route("_stranomavero.php", Games::curiosities);
        s.route("_verofalso.php", r -> quiz(r, "utente"));
        s.route("_verofalsof.php", r -> quiz(r, "farmacia"));
        s.route("_punti_verofalso.php", Games::points);
        s.route("_classifica_verofalso.php", r -> leaderboard(r, "utente"));
        s.route("_classifica_verofalsof.php", r -> leaderboard(r, "farmacia"));
        s.route("_cat_farmaci_case.php", r -> names(r, r.data.marche));
        s.route("_cat_principioattivo2.php", r -> names(r, r.data.principi));
        s.route("_farmaci2.php", Games::drugs);
        s.route("_farmaci.php", Games::drugs);
    }

    static Object curiosities(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Data.Text t : r.data.curiosita) out.add(Map.of("titolo", t.titolo, "testo", t.testo));
        return Server.ok("", out);
    }

    private static Quiz game(Req r, String game) {
        Quiz q = r.data.verofalso.get(game);
        if (q == null || q.livelli.isEmpty()) throw Server.refuse("Gioco non disponibile");
        return q;
    }

    /** The question set: results = one list of questions per level; verofalso 1 = true, 0 = false. */
    static Object quiz(Req r, String game) {
        r.user();
        Quiz q = game(r, game);
        List<Object> levels = new ArrayList<>();
        for (List<Data.Question> level : q.livelli) {
            List<Object> qs = new ArrayList<>();
            for (Data.Question d : level) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("titolo", "Livello " + (levels.size() + 1));
                m.put("testo", d.testo);
                m.put("testovero", d.spiegazione);
                m.put("verofalso", d.vero ? 1 : 0);
                qs.add(m);
            }
            levels.add(qs);
        }
        Map<String, Object> m = Server.ok("", levels);
        m.put("versione", q.versione);
        m.put("livelli", q.livelli.size());
        return m;
    }

    /** _punti_verofalso.php: the running total of the current game; the best one per (player, versione) is kept. */
    static Object points(Req r) {
        Account a = r.user();
        Integer points = r.integer("punti"), version = r.integer("versione");
        if (points == null || points < 0) throw Server.refuse("Punteggio non valido");
        if (version == null || r.data.verofalso.values().stream().noneMatch(q -> q.versione == version))
            throw Server.refuse("Versione del gioco non valida");
        Score s = r.data.punteggi.stream().filter(x -> x.utente == a.id && x.versione == version).findFirst().orElse(null);
        if (s == null) {
            s = new Score();
            s.utente = a.id;
            s.versione = version;
            r.data.punteggi.add(s);
        }
        boolean best = points > s.punti;
        s.punti = Math.max(s.punti, points);
        Map<String, Object> m = Server.ok(best ? "Nuovo record: " + points + " punti" : "Il tuo record resta " + s.punti + " punti");
        m.put("punti", s.punti);
        return m;
    }

    /** The best scores of the game's version, highest first; nome = the player's nickname. */
    static Object leaderboard(Req r, String game) {
        r.user();
        int version = game(r, game).versione;
        List<Score> scores = new ArrayList<>();
        for (Score s : r.data.punteggi) if (s.versione == version && r.data.account(s.utente) != null) scores.add(s);
        scores.sort(Comparator.comparingInt((Score s) -> -s.punti)
                .thenComparing(s -> r.data.account(s.utente).displayName().toLowerCase(Locale.ROOT)));
        List<Object> out = new ArrayList<>();
        for (Score s : scores) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nome", r.data.account(s.utente).displayName());
            m.put("punti", String.valueOf(s.punti));
            m.put("versione", String.valueOf(s.versione));
            out.add(m);
        }
        return Server.ok(out.isEmpty() ? "Ancora nessun punteggio" : "", out);
    }

    static Object names(Req r, List<Item> items) {
        r.user();
        List<Item> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing(i -> i.nome.toLowerCase(Locale.ROOT)));
        List<Object> out = new ArrayList<>();
        for (Item i : sorted) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", i.id);
            m.put("nome", i.nome);
            out.add(m);
        }
        return Server.ok("", out);
    }

    private static String name(List<Item> items, int id) {
        return items.stream().filter(i -> i.id == id).map(i -> i.nome).findFirst().orElse("");
    }

    /** _farmaci2.php: tipo_ricerca marca / principio (idcat = their id) or nome (idcat = the text searched). */
    static Object drugs(Req r) {
        r.user();
        String type = r.text("tipo_ricerca"), key = r.text("idcat");
        if (type == null || key == null) throw Server.refuse("Ricerca non valida");
        List<Drug> found = new ArrayList<>();
        switch (type.toLowerCase(Locale.ROOT)) {
            case "marca", "principio" -> {
                Integer id = r.integer("idcat");
                if (id == null) throw Server.refuse("Categoria non valida");
                boolean maker = type.equalsIgnoreCase("marca");
                for (Drug d : r.data.farmaci) if ((maker ? d.casa : d.principio) == id) found.add(d);
            }
            case "nome" -> {
                String k = key.toLowerCase(Locale.ROOT);
                for (Drug d : r.data.farmaci) if (d.nome.toLowerCase(Locale.ROOT).contains(k)) found.add(d);
            }
            default -> throw Server.refuse("Tipo di ricerca non valido: " + type);
        }
        if (found.isEmpty()) throw Server.refuse("Nessun farmaco trovato");
        found.sort(Comparator.comparing(d -> d.nome.toLowerCase(Locale.ROOT)));
        List<Object> out = new ArrayList<>();
        for (Drug d : found) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("nome", d.nome);
            m.put("casa", name(r.data.marche, d.casa));
            m.put("principio", name(r.data.principi, d.principio));
            m.put("categoria", d.categoria);
            m.put("confezione1", d.confezione1);
            m.put("confezione2", d.confezione2);
            m.put("scheda", d.scheda);
            m.put("generico", d.generico);
            out.add(m);
        }
        return Server.ok("", out);
    }
}
