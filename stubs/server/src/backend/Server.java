// STAND-IN for the farma.r app's backend: NOT the real server (which can't be had), a small program of
// its own that answers the app's endpoints from the seed data in
// stubs/server/seed.json. This file is the core: HTTP (JDK HttpServer), routing, the multipart/form-data
// parser, the JSON envelope, sessions (hashcode) and the public API used by the start command and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in. Start it with {@code backend.Server <port> [seed file]} or in-process with
 * {@link #start(int)} / {@link #start(int, Path)}; port 0 picks a free port ({@link #port()}).
 * <p>System properties: {@code backend.seed} (default seed file, else stubs/server/seed.json),
 * {@code backend.mailLog} (default stubs/server/mail.log), {@code backend.bind} (default 127.0.0.1),
 * {@code backend.now} (fixed clock, e.g. 2014-05-12T10:30), {@code backend.zone} (default Europe/Rome),
 * {@code backend.quiet} (true: no request log), and {@code backend.<key>} for every key of the seed's
 * "config" object (e.g. {@code backend.ricercheGiornaliere=5}).
 */
public final class Server {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String SESSION_EXPIRED = "Sessione scaduta, effettua di nuovo il login";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A mail the real backend would have sent (password recovery); also appended to the mail log. */
    public record Mail(String to, String subject, String body) {}

    /** An uploaded file part (the only one the app sends is foto_profilo). */
    record Part(String filename, String contentType, byte[] bytes) {}

    /** A non-JSON answer (images, PDF, HTML, 404s). */
    record Raw(int status, String type, byte[] body) {}

    /** A refusal: becomes {stato:false, status:false, statohashcode:!session, descrizione}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final boolean session;
        Fail(String message, boolean session) { super(message, null, false, false); this.session = session; }
    }

    static Fail refuse(String message) { return new Fail(message, false); }

    interface Handler { Object handle(Req r) throws Exception; }

    final Data data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Path mailLog;
    private final boolean quiet = Boolean.getBoolean("backend.quiet");
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();  // hashcode -> account id
    private final List<Mail> mails = new ArrayList<>();

    // ------------------------------------------------------------------ public API

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Path.of(args[1]) : defaultSeed();
        Server s = start(port, seed);
        System.out.println("farma.r backend stand-in listening on " + s.baseUrl()
                + " (seed " + seed + ", mail log " + s.mailLog + ")");
    }

    public static Path defaultSeed() { return Path.of(System.getProperty("backend.seed", "stubs/server/seed.json")); }

    public static Server start(int port) throws IOException { return start(port, defaultSeed()); }

    public static Server start(int port, Path seed) throws IOException {
        return new Server(port, Data.load(seed));
    }

    private Server(int port, Data data) throws IOException {
        this.data = data;
        this.mailLog = Path.of(System.getProperty("backend.mailLog", "stubs/server/mail.log"));
        Accounts.register(this);
        Pharmacies.register(this);
        Promo.register(this);
        Games.register(this);
        Content.register(this);
        http = HttpServer.create(new InetSocketAddress(System.getProperty("backend.bind", "127.0.0.1"), port), 50);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:port (the host the server binds to). */
    public String baseUrl() { return "http://" + http.getAddress().getHostString() + ":" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The mails "sent" so far (password recovery), oldest first. */
    public synchronized List<Mail> mails() { return List.copyOf(mails); }

    public Path mailLog() { return mailLog; }

    /** The push registration ids stored for an account (by e-mail), in order of registration. */
    public synchronized List<String> devices(String email) {
        Data.Account a = data.account(email);
        return a == null ? List.of() : List.copyOf(a.dispositivi);
    }

    /** The current password of an account (for tests: e.g. after a registration or a recovery). */
    public synchronized String password(String email) {
        Data.Account a = data.account(email);
        return a == null ? null : a.password;
    }

    /** Fixes the server's clock (local time of backend.zone); null goes back to the real clock. */
    public synchronized void setNow(LocalDateTime now) { data.fixedNow = now; }

    public synchronized LocalDateTime now() { return data.now(); }

    /** Number of live sessions (hashcodes issued). */
    public synchronized int sessions() { return sessions.size(); }

    /** Ends every session of an account (by e-mail), as when they expire on the real server. */
    public synchronized void expireSessions(String email) {
        Data.Account a = data.account(email);
        if (a != null) sessions.values().removeIf(id -> id == a.id);
    }

    // ------------------------------------------------------------------ used by the areas

    void route(String name, Handler h) { routes.put(name, h); }

    String newSession(int accountId) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        String h = HexFormat.of().formatHex(b);
        sessions.put(h, accountId);
        return h;
    }

    Integer session(String hashcode) { return hashcode == null ? null : sessions.get(hashcode); }

    void sendMail(String to, String subject, String body) {
        Mail m = new Mail(to, subject, body);
        mails.add(m);
        String text = "--- " + data.now().withNano(0) + "\nTo: " + to + "\nSubject: " + subject + "\n\n" + body + "\n\n";
        System.out.print("[backend mail] " + text);
        try {
            if (mailLog.getParent() != null) Files.createDirectories(mailLog.getParent());
            Files.writeString(mailLog, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("[backend] cannot write mail log " + mailLog + ": " + e);
        }
    }

    static String randomPassword(int length) {
        String chars = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** {stato:true, status:true, statohashcode:true, descrizione}. */
    static Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("stato", true);
        m.put("status", true);
        m.put("statohashcode", true);
        m.put("descrizione", message == null ? "" : message);
        return m;
    }

    static Map<String, Object> ok(String message, Object results) {
        Map<String, Object> m = ok(message);
        m.put("results", results);
        return m;
    }

    static Map<String, Object> failure(String message, boolean session) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("stato", false);
        m.put("status", false);
        m.put("statohashcode", !session);
        m.put("descrizione", message);
        return m;
    }

    // ------------------------------------------------------------------ one request

    /** A parsed request: path, query, text parts (multipart or url-encoded; query as fallback), files. */
    static final class Req {
        final Server srv;
        final Data data;
        final String method, path, base;
        final Map<String, String> query, parts;
        final Map<String, Part> files;

        Req(Server srv, String method, String path, String base, Map<String, String> query,
            Map<String, String> parts, Map<String, Part> files) {
            this.srv = srv; this.data = srv.data; this.method = method; this.path = path; this.base = base;
            this.query = query; this.parts = parts; this.files = files;
        }

        /** A part's text, or null when the part is missing. */
        String p(String name) { return parts.containsKey(name) ? parts.get(name) : query.get(name); }

        /** A part's trimmed text, or null when missing or blank. */
        String text(String name) {
            String v = p(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        Integer integer(String name) {
            String v = text(name);
            try { return v == null ? null : Integer.valueOf(v); } catch (NumberFormatException e) { return null; }
        }

        /** lat/lng parts as {lat, lng}, or null when either is missing or not a number. */
        double[] position() {
            try {
                String la = text("lat"), lo = text("lng");
                if (la == null || lo == null) return null;
                double a = Double.parseDouble(la), b = Double.parseDouble(lo);
                return Double.isFinite(a) && Double.isFinite(b) ? new double[] {a, b} : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The session's account; an unknown or missing hashcode ends the request as "session expired". */
        Data.Account user() {
            Integer id = srv.session(p("hashcode"));
            Data.Account a = id == null ? null : data.account(id);
            if (a == null) throw new Fail(SESSION_EXPIRED, true);
            return a;
        }

        /** The session's account, which must be a pharmacy account. */
        Data.Account pharmacyUser() {
            Data.Account a = user();
            if (a.pharmacy() == null) throw refuse("Funzione riservata alle farmacie");
            return a;
        }

        /** An absolute URL on this server for a seed reference (relative path) or the value itself if absolute. */
        String url(String ref) {
            if (ref == null || ref.isEmpty()) return "";
            return ref.matches("(?i)^[a-z]+:.*") ? ref : base + "/" + (ref.startsWith("/") ? ref.substring(1) : ref);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object out;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> parts = new LinkedHashMap<>();
            Map<String, Part> files = new LinkedHashMap<>();
            String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) parseMultipart(body, type, parts, files);
            else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parts.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
            Req r = new Req(this, method, path, base, query, parts, files);
            out = dispatch(r);
            if (!quiet) System.out.println("[backend] " + method + " " + ex.getRequestURI() + " " + parts.keySet()
                    + (files.isEmpty() ? "" : " files " + files.keySet()) + " -> " + summary(out));
        } catch (Exception e) {
            e.printStackTrace();
            out = failure("Errore interno del server: " + e, false);
        }
        Raw raw = out instanceof Raw rw ? rw
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(raw.body().length));
            ex.sendResponseHeaders(raw.status(), -1);
        } else {
            ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
            try (OutputStream os = ex.getResponseBody()) { os.write(raw.body()); }
        }
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        String path = r.path;
        if (path.endsWith("/maps/api/geocode/json")) return Media.geocode(r);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".php")) {
            Handler h = routes.getOrDefault(name + "?" + r.query.get("action"), routes.get(name));
            if (h == null) return new Raw(404, "application/json; charset=utf-8",
                    GSON.toJson(failure("Servizio sconosciuto: " + name, false)).getBytes(StandardCharsets.UTF_8));
            synchronized (this) {
                try {
                    return h.handle(r);
                } catch (Fail f) {
                    return failure(f.getMessage(), f.session);
                }
            }
        }
        synchronized (this) { return Media.serve(r); }
    }

    private static String summary(Object out) {
        if (out instanceof Raw r) return r.status() + " " + r.type() + " " + r.body().length + " bytes";
        if (out instanceof Map<?, ?> m) {
            Object res = m.get("results");
            return "stato=" + m.get("stato") + (Boolean.FALSE.equals(m.get("statohashcode")) ? " (session)" : "")
                    + (res instanceof Collection<?> c ? " results=" + c.size() : "")
                    + (Boolean.TRUE.equals(m.get("stato")) ? "" : " \"" + m.get("descrizione") + "\"");
        }
        return String.valueOf(out);
    }

    // ------------------------------------------------------------------ parsing

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.putIfAbsent(k, v);
            }
        }
        return m;
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=(?:\"([^\"]*)\"|([^;\\s]+))");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=(?:\"([^\"]*)\"|([^;\\s]+))");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w.:-]+)");

    /** RFC 7578 multipart/form-data: the boundary from the Content-Type, per-part headers, text or file parts. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> parts, Map<String, Part> files) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find() || body.length == 0) return;
        byte[] delim = ("--" + (bm.group(2) != null ? bm.group(2) : bm.group(1))).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;  // closing delimiter
            while (start < body.length && (body[start] == ' ' || body[start] == '\t')) start++;    // transport padding
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            else if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end - 1 >= start && body[end - 1] == '\n') end--;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), sep = 4;
            if (headerEnd < 0 || headerEnd > end) { headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); sep = 2; }
            if (headerEnd >= 0 && headerEnd <= end) {
                String disposition = "", type = "";
                for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r?\n")) {
                    int c = line.indexOf(':');
                    if (c < 0) continue;
                    String k = line.substring(0, c).trim().toLowerCase(Locale.ROOT), v = line.substring(c + 1).trim();
                    if (k.equals("content-disposition")) disposition = v;
                    else if (k.equals("content-type")) type = v;
                }
                Matcher nm = NAME.matcher(disposition.replaceFirst("^[^;]*", ""));
                if (nm.find()) {
                    String name = nm.group(1) != null ? nm.group(1) : nm.group(2);
                    byte[] value = Arrays.copyOfRange(body, Math.min(headerEnd + sep, end), end);
                    Matcher fm = FILENAME.matcher(disposition);
                    if (fm.find()) {
                        files.put(name, new Part(fm.group(1) != null ? fm.group(1) : fm.group(2),
                                type.isEmpty() ? "application/octet-stream" : type, value));
                    } else {
                        Charset cs = StandardCharsets.UTF_8;
                        Matcher cm = CHARSET.matcher(type);
                        if (cm.find()) try { cs = Charset.forName(cm.group(1)); } catch (Exception ignored) { }
                        parts.put(name, new String(value, cs));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
