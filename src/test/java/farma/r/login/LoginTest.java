/*
 * Exercises the login screen against the test server. It covers error messages, routing (free
 * users to the free area, pharmacies to premium) and remembered credentials that survive a
 * relaunch until an exit resets them. It also covers the bug-report menu and device registration
 * for push messages. Each new Device launch stands for the app started again, so a relaunch
 * reveals what the first login stored.
 */
package farma.r.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ToggleButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import farma.r.MainActivity;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import host.Device;

/** Login (messages, free/pharmacy routing, remember password, reset), bug mail, device registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void aWrongPasswordShowsTheServerMessageAndAFreeUserReachesFree() throws Exception {
		Device d = new Device().launch();
		// A location is set so that a free login skips the address screen and reaches the free
		// area.
		d.location(45.4642, 9.19);
		d.login("luca.verdi@example.it", "sbagliata");
		assertEquals("Email o password errati", d.message());
		d.click("Chiudi");
		d.type("passwordET", "luca1234");
		d.click("loginButton");
		Activity free = d.current();
		assertTrue(free instanceof FreeActivity);
		assertEquals("luca.verdi@example.it", free.getIntent().getStringExtra("email"));
	}

	@Test
	public void aPharmacyReachesPremiumAndItsRememberedCredentialsRefillUntilTheReset() throws Exception {
		Device d = new Device().launch().login("farmacia.buenosaires@example.it", "buenos123");
		assertTrue(d.current() instanceof PremiumActivity);
		// A second launch shows that the first login stored both e-mail and password.
		Device again = new Device().launch();
		assertEquals("farmacia.buenosaires@example.it", again.text("emailET"));
		assertEquals("buenos123", again.text("passwordET"));

		// Exiting from premium clears the fields, turns the toggle off and leaves nothing for a
		// later launch.
		d.click("esciPremiumIV");
		assertTrue(d.current() instanceof MainActivity);
		assertEquals("", d.text("emailET"));
		assertFalse(((ToggleButton) d.find("toggleMemorizzaPassword")).isChecked());
		assertEquals("", new Device().launch().text("emailET"));
	}

	@Test
	public void theLabelTurnsRememberPasswordOffAndThenNothingIsStored() throws Exception {
		assertTrue(new Device().launch().login("farmacia.navigli@example.it", "navigli123").current() instanceof PremiumActivity);
		Device d = new Device().launch();
		assertEquals("navigli123", d.text("passwordET"));  // remembered by the first login
		ToggleButton toggle = (ToggleButton) d.find("toggleMemorizzaPassword");
		assertTrue(toggle.isChecked());
		// Tapping the toggle's label turns remembering off, so the next login stores nothing.
		d.click("Ricorda password");
		assertFalse(toggle.isChecked());
		d.login("farmacia.navigli@example.it", "navigli123");
		assertTrue(d.current() instanceof PremiumActivity);
		assertEquals("", new Device().launch().text("emailET"));
	}

	@Test
	public void theMenuReportsABugByMail() throws Exception {
		Device d = new Device().launch();
		d.menu("emailBug");
		d.current();
		Intent mail = d.outside.get(0);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail link starts with the bug address and the subject.
		assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:bugs@mail.example?subject=Bug Facebook?"));
	}

	@Test
	public void afterALoginTheDeviceIsRegisteredForThatAccount() throws Exception {
		// Obtains the registration id that the app's own registration should send to the server.
		String regid = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register("farma.r");
		new Device().launch().login("giulia.bianchi@example.it", "giulia123");
		// Polls up to 100 times at 50 ms, about five seconds, because the id reaches the server
		// some time after the login returns.
		for (int i = 0; i < 100 && !Device.server.devices("giulia.bianchi@example.it").contains(regid); i++)
			Thread.sleep(50);
		assertTrue(Device.server.devices("giulia.bianchi@example.it").contains(regid));
	}
}
