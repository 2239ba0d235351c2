/*
 * Logs in, opens services row 2 and works through the popup banner, then the strip banner behind
 * it, reading the intent that each tap sends.
 */
package farma.r.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** The popup banner (area 1) and the strip banner (area 3), with their images from the server, open their URL. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void bannersShowTheirImageAndOpenTheirUrl() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 2);
		// Free.image waits for the image, which loads in the background, before the tap.
		assertNotNull(Free.image(d, "banner1IV"));
		d.click("banner1IV");
		assertEquals("http://www.vitaplus.example/promo-del-mese", d.sent().getData().toString());
		// Closing the popup reveals the strip banner.
		d.click("chiudiBanner");
		assertNotNull(Free.image(d, "bannner3"));
		assertTrue(Free.shown(d, "bannner3"));
		d.click("bannner3");
		// The strip can show more than one banner, so any of three URLs is accepted.
		assertTrue(d.sent().getData().toString().matches("http://www.vitaplus.example/(app|volantino|farmacie)"));
	}
}
