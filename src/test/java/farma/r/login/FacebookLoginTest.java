/*
 * Checks the Facebook button's login path, with the signed-in Facebook user set through the
 * Session class. Nobody signed in means no new server session and no screen change. A signed-in
 * free e-mail reaches the free area with an account on the server, and a pharmacy e-mail reaches
 * the premium area.
 */
package farma.r.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import farma.r.MainActivity;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import host.Device;

/** The Facebook button logs in the e-mail of the signed-in user through loginFB. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	/**
	 * Clears the signed-in user so that no later test starts with someone already signed in.
	 */
	@After
	public void signOut() {
		Session.setSignedInUser(null, null, null);
	}

	@Test
	public void nothingHappensWithNobodySignedInAndTheSignedInEmailIsLoggedIn() throws Exception {
		Device d = new Device().launch();
		d.location(45.4642, 9.19);
		// The session count taken here proves later that a click with nobody signed in never
		// reached the server.
		int sessions = Device.server.sessions();
		Session.setSignedInUser(null, null, null);
		d.click("authButton");
		assertTrue(d.current() instanceof MainActivity);
		assertEquals(sessions, Device.server.sessions());

		Session.setSignedInUser("1001", "fb.login@example.it", "Fb Login");
		d.click("authButton");
		Activity free = d.current();
		assertTrue(free instanceof FreeActivity);
		assertEquals("fb.login@example.it", free.getIntent().getStringExtra("email"));
		// The server holds a password for the Facebook e-mail after this login.
		assertNotNull(Device.server.password("fb.login@example.it"));
	}

	@Test
	public void aPharmacySignedInReachesPremiumWithItsFacebookEmail() throws Exception {
		Device d = new Device().launch();
		Session.setSignedInUser("1002", "farmacia.duomo@example.it", "Farmacia del Duomo");
		d.click("authButton");
		Activity premium = d.current();
		assertTrue(premium instanceof PremiumActivity);
		assertEquals("farmacia.duomo@example.it", premium.getIntent().getStringExtra("email"));
	}
}
