/*
 * Drives the pharmacy area. It covers home shortcuts and tab stacks, rebuilding after rotation,
 * expired sessions, a free user's request answered by a pharmacy, saving a course to the calendar,
 * and news with images. login sets a location before launch so logins skip the address screen. tab
 * clicks tab buttons directly, because the tab bar is hidden on the home screen. row and mark
 * locate a list row by text and read its status icon.
 */
package farma.r.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import farma.r.MainActivity;
import farma.r.R;
import farma.r.free.FreeActivity;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	/**
	 * The location must be set before launch for the login to skip the address screen.
	 */
	static Device login(String email, String password) throws Exception {
		Device d = new Device();
		d.location(45.4642, 9.19);
		return d.launch().login(email, password);
	}

	/**
	 * Clicks the tab's button even while the tab bar is hidden, then lets the new tab settle.
	 */
	static void tab(Device d, int n) throws Exception {
		((PremiumActivity) d.current()).tabHost.getTabWidget().getChildAt(n).performClick();
		Device.settle(100);
	}

	/**
	 * Finds a row by the text of its textView1 and fails with the missing text instead of
	 * returning -1.
	 */
	static int row(Device d, String text) throws Exception {
		int n = d.rows("listView1", "textView1").indexOf(text);
		if (n < 0)
			throw new AssertionError("no row " + text);
		return n;
	}

	static int mark(ListView lv, int n) {
		// Builds a fresh row view from the adapter, so the icon reflects the adapter's current
		// data rather than a view already on screen.
		ImageView mark = (ImageView) lv.getAdapter().getView(n, null, lv).findViewById(R.id.radioButton1);
		// Returns the icon's resource id, such as pendentesi for a pending request or pendenteno
		// for an answered one.
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	/** Home shortcuts open their tabs, each tab keeps its own stack, back arrow and exit per depth, exit to login. */
	@Test
	public void homeTabsBackAndExit() throws Exception {
		Device d = login("farmacia.duomo@example.it", "duomo123");
		PremiumActivity p = (PremiumActivity) d.current();
		TabHost tabs = p.tabHost;
		// On the home screen the tab bar is hidden and only the exit button shows.
		assertEquals(View.GONE, tabs.getTabWidget().getVisibility());
		assertEquals(View.VISIBLE, d.find("esciPremiumIV").getVisibility());

		d.click("corsiecmIV");
		// The courses shortcut selects tab 1 and makes the tab bar visible.
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		d.item("listView1", row(d, "Lombardia"));
		assertNotNull(Device.byText(d.find("listView1"), "Farmacovigilanza in farmacia"));
		assertEquals(View.VISIBLE, d.find("indietroBottone").getVisibility());
		// One level deep, the back arrow replaces the exit button.
		assertEquals(View.GONE, d.find("esciPremiumIV").getVisibility());

		// The other tab starts at its own root with the exit button, while tab 1 keeps its region
		// list open.
		tab(d, 2);
		assertNotNull(Device.byText(d.find("listView1"), "Campagna antinfluenzale"));
		assertEquals(View.VISIBLE, d.find("esciPremiumIV").getVisibility());
		tab(d, 1);
		assertNotNull(Device.byText(d.find("listView1"), "Farmacovigilanza in farmacia"));
		assertEquals(View.VISIBLE, d.find("indietroBottone").getVisibility());
		d.click("indietroBottone");
		assertNotNull(Device.byText(d.find("listView1"), "Lombardia"));
		assertEquals(View.GONE, d.find("indietroBottone").getVisibility());

		d.click("esciPremiumIV");
		Activity login = d.current();
		assertTrue(login instanceof MainActivity);
		// The login screen is opened with the reset flag, which clears remembered credentials.
		assertTrue(login.getIntent().getBooleanExtra("reset", false));
	}

	/** A turned phone rebuilds the area, whatever screen was open; a closed area asks for no more locations. */
	@Test
	public void aTurnedPhoneRebuildsTheAreaAndAClosedOneStopsItsLocationUpdates() throws Exception {
		Device d = login("farmacia.duomo@example.it", "duomo123");
		tab(d, 3);
		d.click("lamiamedicinaBottone");
		// The controller that launched the current activity is read from the Device's controllers
		// map so the test can drive its lifecycle.
		ActivityController<?> controller = ReflectionHelpers.<Map<Activity, ActivityController<?>>>getField(d, "controllers").get(d.current());
		// Recreating stands for a rotation while a screen inside tab 3 is open.
		controller.recreate();
		Device.settle(100);
		// The rebuilt activity has a fragment in the tab content area again.
		assertNotNull(((PremiumActivity) controller.get()).getSupportFragmentManager().findFragmentById(R.id.realtabcontent));
		// Once the rebuilt activity is destroyed, it must leave no location listener registered.
		controller.pause().stop().destroy();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	/** A session the server no longer knows closes the premium screen with the server's message. */
	@Test
	public void unknownSessionClosesTheScreen() throws Exception {
		Device d = login("farmacia.navigli@example.it", "navigli123");
		Activity p = d.current();
		// The server forgets this pharmacy's sessions, so the next request is refused.
		Device.server.expireSessions("farmacia.navigli@example.it");
		d.click("notizieIV");
		assertEquals("Sessione scaduta, effettua di nuovo il login", d.message());
		d.click("Chiudi");
		assertTrue(p.isFinishing());
	}

	/** A free user's search reaches the pharmacy, which confirms it; the user then sees the answer. */
	@Test
	public void confirmedRequestReachesTheFreeUser() throws Exception {
		Device free = new Device();
		free.location(45.4642, 9.19);
		free.launch();
		// a fresh free account (the server's registration endpoint), so that its answers are this test's only
		String email = "premium" + System.nanoTime() + "@example.it";
		// Posts the registration form directly and expects HTTP 200 before logging in with the new
		// account.
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server.baseUrl() + "/_crea_account.php?action=process1").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("email_address=" + URLEncoder.encode(email, "UTF-8") + "&password=prova123").getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());

		free.login(email, "prova123");
		free.click("serviziIV");
		// Opens the third service entry and closes its banner before searching for a product.
		free.item("listView1", 2);
		free.click("chiudiBanner");
		free.type("farmacoET", "Rinazina spray nasale");
		free.click("cercaBottone");
		// Closes the message shown after the search.
		free.click("Chiudi");

		Device farmacia = login("farmacia.duomo@example.it", "duomo123");
		farmacia.click("richiesteIV");
		ListView lv = (ListView) farmacia.find("listView1");
		// The pending badge sits on the first tab's button and must show the count of requests in
		// the list.
		TextView badge = (TextView) ((PremiumActivity) farmacia.current()).tabHost.getTabWidget().getChildAt(0).findViewById(R.id.buttonPendenti);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(lv.getAdapter().getCount()), badge.getText().toString());
		int n = row(farmacia, "Rinazina spray nasale");
		// The new request shows the pending icon before it is answered.
		assertEquals(R.drawable.pendentesi, mark(lv, n));
		farmacia.item("listView1", n);
		assertEquals("Risposta inviata all'utente: Rinazina spray nasale disponibile presso Farmacia del Duomo", farmacia.message());
		farmacia.click("Chiudi");
		// After the answer the row's icon switches to answered.
		assertEquals(R.drawable.pendenteno, mark(lv, n));
		farmacia.item("listView1", n); // an answered request is not sent again
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertTrue(free.current() instanceof FreeActivity);
		free.click("goRisposteButton");
		// The free user's answers button counts the one answer from this fresh account.
		assertEquals("1", free.text("risposteBottone"));
		free.item("listView1", row(free, "Rinazina spray nasale"));
		free.click("radioElenco");
		// row throws if the answering pharmacy is not listed.
		row(free, "Farmacia del Duomo");
	}

	/** Region -> course -> detail; info by e-mail; "salva evento" puts an all-day event with a reminder in the calendar. */
	@Test
	public void courseDetailMailAndCalendar() throws Exception {
		Device d = login("farmacia.duomo@example.it", "duomo123");
		d.click("corsiecmIV");
		d.item("listView1", row(d, "Lazio"));
		// The first course's date, in dd/MM/yyyy, is read before opening it and compared later
		// with the saved event's day.
		String day = d.rows("listView1", "textView2").get(0);
		d.item("listView1", 0);
		assertEquals("Fitoterapia: evidenze e interazioni", d.text("titoloTV"));

		d.click("richiediInfoIV");
		Intent mail = d.sent();
		assertTrue(mail.getDataString().startsWith("mailto:formazione@farmacistiroma.example?"));

		// the phone's calendar has another id than 1 (its account added again)
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");
		// Removing calendar 1 and inserting a new one gives the calendar id 2, which is checked on
		// the saved event.
		RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.withAppendedPath(calendars, "1"), null, null);
		RuntimeEnvironment.getApplication().getContentResolver().insert(calendars, new ContentValues());
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));  // the phone's zone, east of UTC
		try {
			d.click("salvaEventoIV");
		} finally {
			TimeZone.setDefault(null);
		}
		assertEquals("Reminder correttamente memorizzato nell'agenda del dispositivo", d.message());
		Cursor events = calendar("events");
		// Advances the cursor until the course title matches, leaving it on that event's row.
		while (events.moveToNext() && !"Fitoterapia: evidenze e interazioni".equals(events.getString(events.getColumnIndexOrThrow("title"))))
			;
		assertEquals(1, events.getInt(events.getColumnIndexOrThrow("allDay")));
		assertEquals(2, events.getLong(events.getColumnIndexOrThrow("calendar_id")));
		SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));  // an all-day event's day is its UTC day
		assertEquals(day, utc.format(new Date(events.getLong(events.getColumnIndexOrThrow("dtstart")))));
		assertEquals("Hotel Universo, Via Principe Amedeo 5, Roma", events.getString(events.getColumnIndexOrThrow("eventLocation")));
		Cursor reminders = calendar("reminders");
		// The last reminder points at the saved event.
		assertTrue(reminders.moveToLast());
		assertEquals(events.getLong(events.getColumnIndexOrThrow("_id")), reminders.getLong(reminders.getColumnIndexOrThrow("event_id")));
	}

	static Cursor calendar(String table) {
		// Queries a whole table of the calendar provider, with no projection, filter or order.
		return RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null);
	}

	/** News list -> article with its HTML text and its image from the server; an article without image hides it. */
	@Test
	public void newsArticleWithImage() throws Exception {
		Device d = login("farmacia.duomo@example.it", "duomo123");
		d.click("notizieIV");
		d.item("listView1", row(d, "Ricetta elettronica: le nuove regole"));
		ImageView image = (ImageView) d.find("immagineNotizia");
		// Polls up to 100 times at 100 ms, about ten seconds, because the image loads off the main
		// thread.
		for (int i = 0; i < 100 && image.getVisibility() != View.VISIBLE; i++)
			Device.settle(100); // the image loader's own threads fetch it
		assertTrue(d.text("notiziaTV").startsWith("Dal prossimo mese la ricetta dematerializzata"));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals(View.GONE, d.find("progressBar1").getVisibility());

		d.back();
		d.item("listView1", row(d, "Campagna antinfluenzale"));
		// An article without an image keeps the image view hidden.
		assertEquals(View.GONE, d.find("immagineNotizia").getVisibility());
	}
}
