/*
 * Robolectric tests of the promo tab. They cover the leaflet PDF download and the intent that
 * opens it, the category list when it is empty or an icon fails, and the Docs viewer used when no
 * PDF app exists. They also cover a category's offers with their sorting and the offer card's
 * call, Facebook share and map. Some tests edit the backend's seeded data through reflection on
 * the static Device.server and restore it in a finally block, because later tests share that same
 * server object.
 */
package farma.r.promo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.Session;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.free.fragments.promo.mainPromoFragment;
import farma.r.free.fragments.servizi.elencofarmacie.mappaFragment;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

	/** The promo tab lists the leaflet and the categories; the leaflet is downloaded with progress and opened. */
	@Test
	public void leafletIsDownloadedWithProgressAndOpenedInAPdfViewer() throws Exception {
		Device d = User.login("giulia.bianchi@example.it", "giulia123");
		d.click("promoIV");
		// The count is one leaflet row plus one row per category, so it assumes the server holds
		// four categories.
		assertEquals(1 + 4, ((ListView) d.find("listView1")).getAdapter().getCount());
		// Row 0 is the leaflet, and a tap on it is expected to download the PDF and then send a
		// view intent.
		d.item("listView1", 0);
		d.current();

		File pdf = new File(Environment.getExternalStorageDirectory(), "FarmaR/PDF.pdf");
		// The test asks the backend for the leaflet URL with the app's own current token, so the
		// byte comparison below does not depend on a fixed URL.
		String url = new JSONObject(User.post("_pdfpromo.php", "hashcode", FreeActivity.risposta.getHashCode())).getJSONArray("results").getJSONObject(0).getString("url");
		assertArrayEquals(User.get(url), Files.readAllBytes(pdf.toPath()));
		// The latest dialog is taken to be the download's progress dialog. Its max and its
		// progress both equal the file length, so progress was counted in bytes and reached the
		// end. It must also be dismissed.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(pdf.length(), progress.getMax());
		assertEquals(pdf.length(), progress.getProgress());
		assertFalse(progress.isShowing());
		Intent view = d.sent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The view intent must point at the local copy, not at the remote URL.
		assertEquals(Uri.fromFile(pdf), view.getData());
	}

	/** When the server has no categories, the tab lists the leaflet alone and stops asking. */
	@Test
	public void withNoCategoriesTheLeafletIsListedAlone() throws Exception {
		Device d = User.login("giulia.bianchi@example.it", "giulia123");
		// Reflection reaches the server's "data" field and its category list, and changes that
		// list in place so the server sees the change.
		List<Object> categorie = ReflectionHelpers.getField(ReflectionHelpers.getField(Device.server, "data"), "categorie");
		// A copy is kept so that the finally block can refill the list for later tests that use
		// the same server.
		List<Object> seed = new ArrayList<Object>(categorie);
		categorie.clear();
		try {
			d.click("promoIV");
			ListView lv = (ListView) d.find("listView1");
			// The adapter must still be the promo list adapter, holding only the leaflet row.
			assertTrue(lv.getAdapter() instanceof mainPromoFragment.listaPromoAdapter);
			assertEquals(1, lv.getAdapter().getCount());
		} finally {
			categorie.addAll(seed);
		}
	}

	/** A category's icon that fails to load leaves no spinner turning in its row. */
	@Test
	public void anIconThatFailsToLoadStopsItsSpinner() throws Exception {
		Device d = User.login("giulia.bianchi@example.it", "giulia123");
		// The first category, which appears as row 1 because row 0 is the leaflet.
		Object categoria = ReflectionHelpers.<List<Object>>getField(ReflectionHelpers.getField(Device.server, "data"), "categorie").get(0);
		String icona = ReflectionHelpers.getField(categoria, "icona");
		// The icon path is replaced with one the server is not seeded with, so the icon download
		// fails.
		ReflectionHelpers.setField(categoria, "icona", "nessuna/icona.png");
		try {
			d.click("promoIV");
			ListView lv = (ListView) d.find("listView1");
			// getView with a null convertView builds a new row for the first category instead of
			// reading a child on screen.
			View row = lv.getAdapter().getView(1, null, lv);
			View spinner = row.findViewById(R.id.progressBar1);
			// The loop polls at most 50 times 100 ms, about 5 s, and then the assertion decides.
			for (int i = 0; i < 50 && spinner.getVisibility() == View.VISIBLE; i++)
				Device.settle(100);
			assertEquals(View.GONE, spinner.getVisibility());
		} finally {
			ReflectionHelpers.setField(categoria, "icona", icona);
		}
	}

	/** Without a PDF viewer: the leaflet opens in the browser through the Google Docs viewer. */
	@Test
	public void withoutAPdfViewerTheLeafletOpensInTheDocsViewer() throws Exception {
		Device d = User.login("giulia.bianchi@example.it", "giulia123");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
		// A browser activity that handles https VIEW intents is registered, so the Docs URL has a
		// handler but no activity handles application/pdf.
		pm.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		pm.addIntentFilterForActivity(browser, web);
		// With checkActivities(true), startActivity throws ActivityNotFoundException when no
		// activity matches, so the app's PDF intent fails and its fallback must run.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		d.click("promoIV");
		d.item("listView1", 0);
		Intent view = d.sent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().matches("https://docs\\.google\\.com/viewer\\?url=http%3A%2F%2F.*\\.pdf"));
	}

	/** A category's offers, sorted by price and by distance; the offer card: call, share, map. */
	@Test
	public void offersOfACategorySortAndOpenTheirCard() throws Exception {
		Device d = User.login("giulia.bianchi@example.it", "giulia123");
		d.click("promoIV");
		d.item("listView1", 3);  // Integratori e vitamine
		d.click("Chiudi");       // the banner popup
		ListView list = (ListView) d.find("listView1");
		// The order on opening is the same as after the distance sort below, with the nearest
		// offer first.
		assertEquals("Multivitaminico 30 compresse", d.rows("listView1", "titoloTV").get(0));
		assertEquals("Farmacia Buenos Aires", d.rows("listView1", "farmaciaTV").get(0));
		assertEquals("Distanza: 2.297 km", d.rows("listView1", "distanzaTV").get(0));
		assertEquals("16.90 €", d.rows("listView1", "prezzoRealeTV").get(0));
		assertEquals("12.90 €", d.rows("listView1", "prezzoScontatoTV").get(0));
		// The second row hides its real-price block, so rows differ in whether both prices are
		// shown.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.rlPrezzoReale).getVisibility());
		// Sorting by price puts a different offer on top, and sorting by distance again brings
		// back the opening order.
		d.click("ordinaPrezzoBottone");
		assertEquals("Magnesio e potassio 20 bustine", d.rows("listView1", "titoloTV").get(0));
		d.click("ordinaDistanzaBottone");
		assertEquals("Multivitaminico 30 compresse", d.rows("listView1", "titoloTV").get(0));

		// After the distance sort, row 1 is the magnesium offer, whose card is checked next.
		d.item("listView1", 1);
		assertEquals("Magnesio e potassio 20 bustine", d.text("titoloTV"));
		assertEquals("Farmacia Città Studi", d.text("farmaciaNomeTV"));
		assertEquals("Distanza: 3.309 km", d.text("distanzaTV"));
		assertTrue(d.text("scadenzaOffertaTV").matches("offerta valida dal \\d\\d/\\d\\d/\\d{4} al \\d\\d/\\d\\d/\\d{4}"));
		d.click("chiamaBottone");
		// The call first asks for a confirmation, and only "Sì" sends the dial intent.
		d.click("Sì");
		Intent dial = d.sent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is passed exactly as the server holds it, spaces included.
		assertEquals("tel:02 7063 8812", dial.getDataString());

		// With nobody signed in, the Facebook session ends in CLOSED_LOGIN_FAILED, and any feed
		// dialog gets a FacebookOperationCanceledException instead of posting.
		Session.setSignedInUser(null, null, null);
		d.click("facebookBottone");  // nobody signed in: the sign-in fails quietly
		// With a user set, the session opens and the feed dialog logs one post line under the
		// "WebDialog" tag.
		Session.setSignedInUser("100001", "giulia.bianchi@example.it", "Giulia Bianchi");
		d.click("facebookBottone");
		// The signed-in user is a static field, so it is cleared here for the tests that follow.
		Session.setSignedInUser(null, null, null);
		// Exactly one post carrying this offer's description: the first click posted nothing, and
		// the second posted the offer on the card.
		assertEquals(1, ShadowLog.getLogsForTag("WebDialog").stream().filter(l -> l.msg.startsWith("stand-in feed post")
				&& l.msg.contains("description=Integratore di sali minerali senza zuccheri.")).count());
		// Sharing must leave the app in FreeActivity.
		assertTrue(d.current() instanceof FreeActivity);

		d.click("markerImmagine");
		// The marker button is expected to load mappaFragment into the realtabcontent container.
		mappaFragment map = (mappaFragment) ((FragmentActivity) d.current()).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		GoogleMap gmap = ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(2, gmap.getMarkers().size());  // the user and the pharmacy
		// The marker at index 1 is expected to be the pharmacy's, and its info window shows the
		// pharmacy's name.
		View window = gmap.showInfoWindow(gmap.getMarkers().get(1));
		assertEquals("Farmacia Città Studi", ((TextView) window.findViewById(R.id.titolo)).getText().toString());
	}
}
