// STAND-IN for the farma.r app's backend: NOT the real server. Accounts and sessions: login (_login.php), Facebook
// login (_loginfb.php), registration (_crea_account.php), password recovery (_recupero-password.php), device registration (_registra_dispositivo.php), profile read/update
// (_profilo.php) and the game nickname (_nickname.php).
package backend;

import backend.Data.Account;
import backend.Server.Part;
import backend.Server.Req;

import java.util.Map;

final class Accounts {

    private Accounts() { }

    static void register(Server s) {
        s.route("_login.php", Accounts::login);
        s.route("_loginfb.php", Accounts::loginFacebook);
        s.route("_crea_account.php", Accounts::signUp);
        s.route("_recupero-password.php", Accounts::recover);
        s.route("_registra_dispositivo.php", Accounts::device);
        s.route("_profilo.php?profilo", Accounts::profile);
        s.route("_profilo.php?aggiorna", Accounts::updateProfile);
        s.route("_profilo.php", Accounts::profile);
        s.route("_nickname.php", Accounts::nickname);
    }

    private static boolean validEmail(String e) { return e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    /** A successful login: a fresh session hashcode and the numeric tipoutente. */
    private static Map<String, Object> session(Req r, Account a, String message) {
        Map<String, Object> m = Server.ok(message);
        m.put("tipoutente", a.tipoutente);
        m.put("hashcode", r.srv.newSession(a.id));
        m.put("email", a.email);
        return m;
    }

    static Object login(Req r) {
        String email = r.text("email_address"), password = r.p("password");
        if (email == null || password == null || password.isEmpty()) throw Server.refuse("Inserisci email e password");
        Account a = r.data.account(email);
        if (a == null || !a.password.equals(password)) throw Server.refuse("Email o password errati");
        return session(r, a, "Benvenuto!");
    }

    static Object loginFacebook(Req r) {
        String email = r.text("email_address");
        if (!validEmail(email)) throw Server.refuse("Il tuo account Facebook non ci ha fornito un indirizzo email");
        Account a = r.data.account(email);
        if (a != null) return session(r, a, "Benvenuto!");
        a = r.data.newAccount(email, Server.randomPassword(10));
        return session(r, a, "Benvenuto! Abbiamo creato il tuo account con l'email di Facebook");
    }

    static Object signUp(Req r) {
        String email = r.text("email_address"), password = r.p("password");
        if (email == null || password == null || password.isEmpty()) throw Server.refuse("Email e password sono obbligatorie");
        if (!validEmail(email)) throw Server.refuse("L'indirizzo email non è valido");
        if (password.length() < 6) throw Server.refuse("La password deve avere almeno 6 caratteri");
        if (r.data.account(email) != null) throw Server.refuse("L'email " + email + " è già registrata");
        Account a = r.data.newAccount(email, password);
        Map<String, Object> m = Server.ok("Registrazione avvenuta con successo");
        m.put("tipoutente", a.tipoutente);
        return m;
    }

    static Object recover(Req r) {
        String email = r.text("email_address");
        if (email == null) throw Server.refuse("Inserisci l'email con cui ti sei registrato");
        Account a = r.data.account(email);
        if (a == null) throw Server.refuse("Nessun account registrato con l'email " + email);
        a.password = Server.randomPassword(8);
        r.srv.sendMail(a.email, "farma.r - nuova password",
                "Ciao,\nabbiamo generato una nuova password per il tuo account farma.r.\n\n"
                        + "Email: " + a.email + "\nNuova password: " + a.password
                        + "\n\nPotrai cambiarla dal tuo profilo dopo aver effettuato il login.");
        return Server.ok("Ti abbiamo inviato una nuova password via email");
    }

    /** _registra_dispositivo.php: DemoActivity posts hashcode + regid (the GCM registration id). */
    static Object device(Req r) {
        Account a = r.user();
        String regid = r.text("regid");
        if (regid == null) throw Server.refuse("Identificativo del dispositivo mancante");
        a.dispositivi.remove(regid);
        a.dispositivi.add(regid);
        return Server.ok("Dispositivo registrato");
    }

    static String photoUrl(Req r, Account a) {
        if (a.fotoBytes != null) return r.base + "/foto/" + a.id + "-" + a.fotoVersion + ".jpg";
        return r.url(a.foto);
    }

    static Object profile(Req r) {
        Account a = r.user();
        Map<String, Object> m = Server.ok("");
        m.put("tipoutente", a.tipoutente);
        m.put("email", a.email);
        m.put("nickname", a.nickname);
        m.put("nome", a.nome);
        m.put("cognome", a.cognome);
        m.put("cap", a.cap);
        m.put("foto", photoUrl(r, a));
        if (a.pharmacy() != null) m.put("nomefarmacia", a.pharmacy().nomefarmacia);
        return m;
    }

    /** _profilo.php?action=aggiorna: nome/cognome/cap/nickname (each only when its part is present), password when non-empty, photo. */
    static Object updateProfile(Req r) {
        Account a = r.user();
        String nick = r.p("nickname"), password = r.p("password"), cap = r.p("cap");
        if (nick != null && !nick.isBlank()) {
            Account other = r.data.nickname(nick);
            if (other != null && other != a) throw Server.refuse("Il nickname " + nick.trim() + " è già in uso");
            if (nick.trim().length() > 20) throw Server.refuse("Il nickname può avere al massimo 20 caratteri");
        }
        if (password != null && !password.isEmpty() && password.length() < 6)
            throw Server.refuse("La password deve avere almeno 6 caratteri");
        if (cap != null && !cap.isBlank() && !cap.trim().matches("\\d{5}")) throw Server.refuse("Il CAP deve avere 5 cifre");
        if (r.p("nome") != null) a.nome = r.p("nome").trim();
        if (r.p("cognome") != null) a.cognome = r.p("cognome").trim();
        if (cap != null) a.cap = cap.trim();
        if (nick != null) a.nickname = nick.trim();
        if (password != null && !password.isEmpty()) a.password = password;
        Part photo = r.files.get("foto_profilo");
        if (photo != null && photo.bytes().length > 0) {
            a.fotoBytes = photo.bytes();
            a.fotoType = photo.contentType().startsWith("image/") ? photo.contentType() : "image/jpeg";
            a.fotoVersion++;
        }
        Map<String, Object> m = Server.ok("Profilo aggiornato con successo");
        m.put("tipoutente", a.tipoutente);
        m.put("hashcode", r.srv.newSession(a.id));  // a new session token; the old one stays valid
        return m;
    }

    static Object nickname(Req r) {
        Account a = r.user();
        String nick = r.text("nickname");
        if (nick == null) throw Server.refuse("Il nickname non può essere vuoto");
        if (nick.length() > 20) throw Server.refuse("Il nickname può avere al massimo 20 caratteri");
        Account other = r.data.nickname(nick);
        if (other != null && other != a) throw Server.refuse("Il nickname " + nick + " è già in uso, scegline un altro");
        a.nickname = nick;
        return Server.ok("Nickname " + nick + " salvato");
    }
}
