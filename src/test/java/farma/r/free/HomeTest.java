/*
 * Tests the free area's navigation, each starting from Free.login. They cover rotation and
 * teardown of the activity through its Robolectric controller, and the tab host with one back
 * stack per tab. They also check the back arrow, the title colour, and the return to the login
 * screen when the server drops the session.
 */
package farma.r.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import farma.r.MainActivity;
import farma.r.R;
import farma.r.free.fragments.mainFreeFragment;
import farma.r.free.fragments.promo.mainPromoFragment;
import farma.r.free.fragments.servizi.mainServiziFragment;
import farma.r.free.fragments.servizi.elencofarmacie.dettaglioFarmaciaFragment;
import farma.r.free.fragments.servizi.elencofarmacie.elencoFarmaciaFragment;
import host.Device;

/** Home shortcuts, tabs with their own back stacks, back arrow, title colour, expired session. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** A turned phone rebuilds the area, whatever screen was open; a closed area asks for no more locations. */
	@Test
	public void aTurnedPhoneRebuildsTheAreaAndAClosedOneStopsItsLocationUpdates() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		// A screen two levels deep in the games tab is open when the phone turns.
		d.click("giochiIV");
		d.click("lamiamedicinaBottone");
		// Device keeps a private map from each activity to its Robolectric controller; reflection
		// fetches the current one so the test can drive the lifecycle itself.
		ActivityController<?> controller = ReflectionHelpers.<Map<Activity, ActivityController<?>>>getField(d, "controllers").get(d.current());
		// recreate destroys and rebuilds the activity as a configuration change does, and settle
		// lets the restored fragments attach before the check.
		controller.recreate();
		Device.settle(100);
		// controller.get() is the new instance, and realtabcontent must hold a fragment again.
		assertNotNull(((FreeActivity) controller.get()).getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
		// After the full teardown the shadow LocationManager must list no listeners, so the
		// activity has to remove its location updates by the time it is destroyed.
		controller.pause().stop().destroy();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void shortcutsOpenTabsThatKeepTheirOwnBackStacks() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		FreeActivity free = Free.screen(d);
		assertTrue(Free.top(d) instanceof mainFreeFragment);
		// The home root hides the tab bar, and a shortcut opens a tab and shows the bar.
		assertEquals(View.GONE, free.tabHost.getTabWidget().getVisibility());

		d.click("promoIV");
		assertTrue(Free.top(d) instanceof mainPromoFragment);
		assertEquals(View.VISIBLE, free.tabHost.getTabWidget().getVisibility());
		// Each tab sets its own colour resource as the title background.
		assertEquals(R.color.promoColor, free.getTitoloSfondo());

		d.tab("servizi");
		assertTrue(Free.top(d) instanceof mainServiziFragment);
		assertEquals(R.color.azzurro1, free.getTitoloSfondo());
		assertTrue(Free.shown(d, "containerDestra"));
		d.item("listView1", 1);
		d.click("radioElenco");
		d.item("listView1", 0);
		assertTrue(Free.top(d) instanceof dettaglioFarmaciaFragment);
		// The back arrow appears only above a tab's root, while containerDestra shows only at the
		// root.
		assertTrue(Free.shown(d, "indietroBottone"));
		assertFalse(Free.shown(d, "containerDestra"));

		// another tab and back: the servizi stack is where it was
		d.tab("promo");
		assertEquals(R.color.promoColor, free.getTitoloSfondo());
		d.tab("servizi");
		assertTrue(Free.top(d) instanceof dettaglioFarmaciaFragment);
		// indietroBottone and the system back each pop one fragment.
		d.click("indietroBottone");
		assertTrue(Free.top(d) instanceof elencoFarmaciaFragment);
		d.back();
		assertTrue(Free.top(d) instanceof mainServiziFragment);
		assertFalse(Free.shown(d, "indietroBottone"));

		// tapping the current tab goes back to its root; back at a root leaves the area
		d.item("listView1", 1);
		d.tab("servizi");
		assertTrue(Free.top(d) instanceof mainServiziFragment);
		d.back();
		assertTrue(d.current() instanceof MainActivity);
	}

	@Test
	public void anExpiredSessionClosesTheScreenWithTheServersMessage() throws Exception {
		Device d = Free.login("elena.ricci@example.it", "elena1234");
		d.click("serviziIV");
		// Sessions expire after the services screen has loaded, so the next request, made by the
		// list row, is the one that fails.
		Device.server.expireSessions("elena.ricci@example.it");
		d.item("listView1", 1);
		assertEquals("Sessione scaduta, effettua di nuovo il login", d.message());
		// Closing the message leaves the free area for the login screen.
		d.click("Chiudi");
		assertTrue(d.current() instanceof MainActivity);
	}
}
