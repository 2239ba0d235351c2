/*
 * Covers registration. Without the privacy checkbox the server receives nothing and the privacy
 * link opens outside the app. With consent a new free account is created that can log in, and a
 * taken e-mail shows the server's message without changing the stored password. register fills the
 * form without submitting, so each test chooses when to tick the box and submit.
 */
package farma.r.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import farma.r.MainActivity;
import farma.r.getLocActivity;
import farma.r.var.WS;
import host.Device;

/** Registration needs the privacy consent, creates a free account that can log in, refuses a taken e-mail. */
@RunWith(RobolectricTestRunner.class)
public class RegistratiTest {

	/**
	 * Opens the registration screen and fills e-mail and password; the caller does the submission.
	 */
	static Device register(String email, String password) throws Exception {
		Device d = new Device().launch();
		d.click("registratiButton");
		d.type("emailET", email);
		d.type("passwordET", password);
		return d;
	}

	@Test
	public void aNewEmailIsRegisteredOnlyWithThePrivacyConsentAndCanThenLogIn() throws Exception {
		Device d = register("login.nuovo@example.it", "nuovo123");
		d.click("registratiButton");
		assertEquals("Per registrarti devi accettare la normativa sulla privacy", d.message());
		// The refused attempt left no account on the server.
		assertNull(Device.server.password("login.nuovo@example.it"));
		d.click("Chiudi");
		d.click("privacyTV");
		d.current();
		// The privacy link is sent outside the app with the privacy page's address.
		assertEquals(WS.infoPrivacy, d.outside.get(0).getDataString());

		d.click("checkBox1");
		d.click("registratiButton");
		assertEquals("Registrazione avvenuta con successo", d.message());
		d.click("Chiudi");
		assertTrue(d.current() instanceof MainActivity);
		d.login("login.nuovo@example.it", "nuovo123");
		// No location is set, so the new account's login lands on the address screen.
		assertTrue(d.current() instanceof getLocActivity);
	}

	@Test
	public void aTakenEmailShowsTheServerMessage() throws Exception {
		Device d = register("mario.rossi@example.it", "altra123");
		d.click("checkBox1");
		d.click("registratiButton");
		assertEquals("L'email mario.rossi@example.it è già registrata", d.message());
		// The existing account keeps its original password.
		assertEquals("mario123", Device.server.password("mario.rossi@example.it"));
	}
}
