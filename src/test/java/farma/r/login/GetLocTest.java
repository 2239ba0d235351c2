/*
 * Logs in a free user without setting a device location, which leads to the address screen. An
 * empty field raises a "required" alert, an unknown address shows a message and keeps the screen,
 * and a known place opens the free area. The free area's intent carries the geocoded coordinates
 * and the e-mail.
 */
package farma.r.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import farma.r.free.FreeActivity;
import farma.r.getLocActivity;
import host.Device;

/** With network location off, a free user types an address that the geocoder turns into coordinates. */
@RunWith(RobolectricTestRunner.class)
public class GetLocTest {

	@Test
	public void theAddressIsRequiredAndAPlaceOfTheGazetteerReachesFreeWithItsCoordinates() throws Exception {
		// No location is set before launch, so the login lands on the address screen.
		Device d = new Device().launch().login("mario.rossi@example.it", "mario123");
		assertTrue(d.current() instanceof getLocActivity);
		d.click("inserisciPosizioneIV");
		// The empty-field case is recognised by the alert's title rather than by its message.
		assertEquals("Campo obbligatorio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		d.click("Chiudi");

		d.type("posizioneET", "Via Inesistente 1");
		d.click("inserisciPosizioneIV");
		assertEquals("Verificare l'indirizzo inserito e riprovare", d.message());
		d.click("Chiudi");
		assertTrue(d.current() instanceof getLocActivity);

		d.type("posizioneET", "Navigli, Milano");
		d.click("inserisciPosizioneIV");
		Activity free = d.current();
		assertTrue(free instanceof FreeActivity);
		// Coordinates are compared within 1e-6 degrees of the gazetteer's entry for the place.
		assertEquals(45.4521, free.getIntent().getDoubleExtra("locationlat", 0), 1e-6);
		assertEquals(9.1751, free.getIntent().getDoubleExtra("locationlon", 0), 1e-6);
		assertEquals("mario.rossi@example.it", free.getIntent().getStringExtra("email"));
	}
}
