/*
 * Covers password recovery. For a known e-mail the server stores a new password and mails it. The
 * old password is then refused and the mailed one works. An unknown e-mail gets the server's
 * message, the screen stays open, and "Indietro" returns to login. recover opens the recovery
 * screen and submits one e-mail.
 */
package farma.r.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server.Mail;
import farma.r.MainActivity;
import farma.r.RicuperoPasswordActivity;
import farma.r.getLocActivity;
import host.Device;

/** A known e-mail gets a new password by mail (the old one stops working); an unknown one a message. */
@RunWith(RobolectricTestRunner.class)
public class RicuperoPasswordTest {

	/**
	 * Opens recovery from the login screen, types the e-mail and submits.
	 */
	static Device recover(String email) throws Exception {
		Device d = new Device().launch();
		d.click("ricuperaPasswordTV");
		d.type("emailET", email);
		d.click("inviaButton");
		return d;
	}

	@Test
	public void aKnownEmailGetsANewPasswordByMailAndTheOldOneStopsWorking() throws Exception {
		Device d = recover("sara.marino@example.it");
		assertEquals("Ti abbiamo inviato una nuova password via email", d.message());
		// The server's stored password is the new one, which must differ from the old one and
		// appear in the mail.
		String nuova = Device.server.password("sara.marino@example.it");
		assertNotEquals("sara1234", nuova);
		// The most recent mail is the one for this recovery.
		Mail mail = Device.server.mails().get(Device.server.mails().size() - 1);
		assertEquals("sara.marino@example.it", mail.to());
		assertTrue(mail.body().contains(nuova));

		d.click("Chiudi");
		assertTrue(d.current() instanceof MainActivity);
		// The old password is now refused.
		d.login("sara.marino@example.it", "sara1234");
		assertEquals("Email o password errati", d.message());
		d.click("Chiudi");
		d.login("sara.marino@example.it", nuova);
		// The mailed password logs in; with no location set this lands on the address screen.
		assertTrue(d.current() instanceof getLocActivity);
	}

	@Test
	public void anUnknownEmailGetsAMessageAndIndietroCloses() throws Exception {
		Device d = recover("nessuno@example.it");
		assertEquals("Nessun account registrato con l'email nessuno@example.it", d.message());
		d.click("Chiudi");
		assertTrue(d.current() instanceof RicuperoPasswordActivity);
		d.click("Indietro");
		assertTrue(d.current() instanceof MainActivity);
	}
}
