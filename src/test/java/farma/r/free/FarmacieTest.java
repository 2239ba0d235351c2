/*
 * Drives the pharmacy finder of the services tab through Device after Free.login, reading markers
 * from the map fragment and rows from the list after switching views with radioMappa and
 * radioElenco. Device.server is static and outlives a test, so the one test that fixes its clock
 * relies on realClock to restore it. Services rows 0, 1 and 7 each open the finder with a
 * different choice of pharmacies. The tests check distance order, the radius, address searches and
 * a pharmacy's detail screen.
 */
package farma.r.free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.maps.GoogleMap;

import farma.r.free.fragments.promo.elencoPromoCategoria;
import farma.r.free.fragments.servizi.elencofarmacie.dettaglioFarmaciaFragment;
import farma.r.free.fragments.servizi.elencofarmacie.elencoFarmaciaFragment;
import farma.r.free.fragments.servizi.elencofarmacie.mappaFragment;
import farma.r.var.Farmacia;
import host.Device;

/** The pharmacy finders (list, map, radius, address) and a pharmacy's detail. */
@RunWith(RobolectricTestRunner.class)
public class FarmacieTest {

	@After
	public void realClock() {
		// Without this reset, later tests in the same run would see the fixed Sunday morning.
		Device.server.setNow(null);
	}

	@Test
	public void openPharmaciesOnListAndMapWithRadiusAndAddress() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		// The clock is fixed after login and before the finder opens, so the choice of open
		// pharmacies uses it.
		Device.server.setNow(LocalDateTime.of(2030, 1, 6, 10, 0)); // a Sunday morning
		d.click("serviziIV");
		d.item("listView1", 0);
		assertEquals(3, Free.map(d).getMarkers().size()); // the user and the two pharmacies open
		d.click("radioElenco");
		// Rows come nearest first from the user's fixed position.
		assertEquals(asList("Farmacia Comunale Stazione Centrale", "Farmacia Città Studi"), d.rows("listView1", "textView1"));
		assertTrue(d.rows("listView1", "textView4").get(0).startsWith("Distanza 2.5"));

		// a radius shorter than Città Studi (3.3 km) keeps Centrale only, on the map and the list
		d.click("radioMappa");
		((SeekBar) d.find("seekBar1")).setProgress(90);
		assertEquals(2, Free.map(d).getMarkers().size());
		d.click("radioElenco");
		assertEquals(asList("Farmacia Comunale Stazione Centrale"), d.rows("listView1", "textView1"));

		// searching around the Navigli puts the same pharmacies farther away
		d.enter("ricercaFarmacieET", "Navigli");
		assertEquals(asList("Farmacia Comunale Stazione Centrale", "Farmacia Città Studi"), d.rows("listView1", "textView1"));
		assertTrue(d.rows("listView1", "textView4").get(0).startsWith("Distanza 4.2"));
		// Row 1 is the farther pharmacy, and tapping it opens its detail on top.
		d.item("listView1", 1);
		assertTrue(Free.top(d) instanceof dettaglioFarmaciaFragment);
		assertEquals("Farmacia Città Studi", d.text("textView1"));
	}

	@Test
	public void resultsFoundInListModeStayOnTheMapWhenTheRadiusMoves() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 1);
		d.click("radioElenco");
		d.enter("ricercaFarmacieET", "Navigli");
		// found counts the list rows after the address search. The map shows them plus the user's
		// marker, so with the farthest cut by the radius the marker count still equals found: 5
		// rows give 4 pharmacy markers and 1 user marker.
		int found = d.rows("listView1", "textView1").size();
		d.click("radioMappa");
		((SeekBar) d.find("seekBar1")).setProgress(99); // all but the farthest
		assertEquals(found, Free.map(d).getMarkers().size());
		d.click("radioElenco");
		// The list loses exactly the farthest row.
		assertEquals(found - 1, d.rows("listView1", "textView1").size());
	}

	@Test
	public void anAddressSearchKeepsItsCentreAfterADetail() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 1);
		d.enter("ricercaFarmacieET", "Bergamo");
		d.click("radioElenco");
		// Opening a detail and coming back must keep the address search rather than fall back to
		// the user's position.
		d.item("listView1", 0);
		d.back();
		assertEquals(2, Free.map(d).getMarkers().size()); // the user and Città Alta
		d.click("radioElenco");
		// The distance is measured from the searched address, not from the user, which shows that
		// the centre was kept.
		assertTrue(d.rows("listView1", "textView4").get(0).startsWith("Distanza 1.3"));
	}

	@Test
	public void aGivenListWithTheAddressBoxSearchesNearTheAddress() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 1);
		// subList is a view of the fragment's list, so it is copied into a new ArrayList holding
		// only the first pharmacy.
		ArrayList<Farmacia> first = new ArrayList<Farmacia>(((elencoFarmaciaFragment) Free.top(d)).listaPopolata.subList(0, 1));
		// A finder built from that one-row list is pushed onto the servizi stack; settle lets the
		// transaction and its views complete.
		Free.screen(d).addFragments("servizi", new elencoFarmaciaFragment(first, true), true, true, null);
		Device.settle(100);
		d.enter("ricercaFarmacieET", "Bergamo");
		d.click("radioElenco");
		// The rows come from the search near the address rather than from the list passed in.
		assertEquals(asList("Farmacia Città Alta"), d.rows("listView1", "textView1"));
	}

	@Test
	public void nearestComeFirstAndVendingMachinesOnly() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 1);
		d.click("radioElenco");
		// The pharmacy nearest the user's position comes first.
		assertEquals("Farmacia del Duomo", d.rows("listView1", "textView1").get(0));
		// indietroBottone returns to the services list, where row 7 opens the finder with a
		// narrower choice.
		d.click("indietroBottone");
		d.item("listView1", 7);
		d.click("radioElenco");
		assertEquals(asList("Farmacia Buenos Aires", "Farmacia Comunale Stazione Centrale", "Farmacia Città Studi"), d.rows("listView1", "textView1"));
	}

	@Test
	public void detailCallsWritesOpensMapAndOffers() throws Exception {
		Device d = Free.login("mario.rossi@example.it", "mario123");
		d.click("serviziIV");
		d.item("listView1", 1);
		d.click("radioElenco");
		d.item("listView1", 0);
		assertEquals("Paolo - Galli", d.text("textView2"));
		// The pharmacy lies within rounding of the user's fixed position, so its distance starts
		// with 0.0.
		assertTrue(d.text("textView4").startsWith("Distanza 0.0"));
		List<String> servizi = d.rows("listView1", "textView1");
		assertEquals(asList("- Dermocosmesi", "- Omeopatia e fitoterapia", "- Misurazione della pressione", "- Glicemia"), servizi);
		// WRAP_CONTENT and MATCH_PARENT are negative, so a positive height means that the services
		// list was given a height in pixels.
		assertTrue(((ListView) d.find("listView1")).getLayoutParams().height > 0);

		// Calling asks for confirmation first, and the intent only opens the dialler; it doesn't
		// place the call.
		d.click("chiamaBottone");
		d.click("Sì");
		assertEquals(Intent.ACTION_DIAL, d.sent().getAction());
		assertEquals("tel:02 8646 4832", d.sent().getData().toString());
		d.click("inviaRichiestaBottone");
		assertTrue(d.sent().getData().toString().startsWith("mailto:info@farmaciadelduomo.example?subject=Informazioni"));
		d.click("textView5");
		assertEquals("http://www.farmaciadelduomo.example", d.sent().getData().toString());

		d.click("markerImmagine");
		assertTrue(Free.top(d) instanceof mappaFragment);
		GoogleMap map = Free.map(d);
		// Two markers, the user and this pharmacy; the camera is centred on 45.4637, which the
		// 1e-4 tolerance keeps apart from the user's 45.4642.
		assertEquals(2, map.getMarkers().size());
		assertEquals(45.4637, map.getCameraPosition().target.latitude, 1e-4);
		d.back();

		// The promo list opens with a popup banner that must be closed before its rows are read.
		d.click("promoAttiveBottone");
		assertTrue(Free.top(d) instanceof elencoPromoCategoria);
		d.click("chiudiBanner");
		assertTrue(d.rows("listView1", "titoloTV").contains("Crema viso idratante 50 ml"));
	}
}
