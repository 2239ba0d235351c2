/*
 * Runs the medicine alarm wizard of the games tab and checks its effect on the device calendar,
 * which calendar reads through the ContentResolver. time fills in one dose's time, create walks
 * the whole wizard for one weekly dose, and refused expects a step to be turned down with a
 * message. The tests cover each refusal, the events and reminders written, deletion, and phones
 * whose calendar has another id or that have none.
 */
package farma.r.giochi;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MedicineAlarmTest {

	/** The rows of a table of the device's calendar, as "_id column=value ...". */
	static List<String> calendar(String table, String... columns) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The cursor holds _id before the requested columns, so column 0 is the id and column i is
		// the i-th name asked for: an event row reads "4 title=… allDay=0", and with no columns a
		// row is the id alone.
		Cursor c = resolver.query(Uri.parse("content://com.android.calendar/" + table), columns, null, null, null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			String row = c.getString(0);
			for (int i = 1; i < columns.length + 1; i++)
				row += " " + c.getColumnName(i) + "=" + c.getString(i);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	static void time(Device d, int row, int hour, int minute) throws Exception {
		d.item("listView1", row);
		TimePicker picker = (TimePicker) d.find("timePicker1");
		// The picker is set directly, and confermaButton stores that time for the row.
		picker.setHour(hour);
		picker.setMinute(minute);
		d.click("confermaButton");
	}

	/** Tachipirina, one dose at 08:00 on Mondays, up to "attiva". */
	static void create(Device d) throws Exception {
		d.click("giochiIV");
		d.click("medicinealarmBottone");
		d.click("creaSvegliaBottone");
		d.type("farmacoET", "Tachipirina");
		d.type("dosiET", "1 compressa");
		d.type("quanteET", "1");
		d.click("confermaButton");
		// Row 0 is the only dose, set to 08:00.
		time(d, 0, 8, 0);
		d.click("confermaButton");
		d.click("checkL");
		d.click("confermaButton");
		d.click("attivaButton");
	}

	/**
	 * The calendars table, used to remove or add calendars before the wizard runs.
	 */
	static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");

	static void refused(Device d, String message) throws Exception {
		// The press must be refused, and closing the message leaves the same step on screen for
		// the next input.
		d.click("confermaButton");
		assertEquals(message, d.message());
		d.click("Chiudi");
	}

	/** Create (each step's check), weekly events with reminders in the calendar, listed, deleted. */
	@Test
	public void createsAndDeletesAnAlarm() throws Exception {
		Device d = Giochi.login("giulia.bianchi@example.it", "giulia123");
		d.click("giochiIV");
		d.click("medicinealarmBottone");
		d.click("creaSvegliaBottone");
		// Filling only the dose leaves the drug empty, which gives the first refusal.
		d.type("dosiET", "1 compressa");
		refused(d, "Tutti i campi indicati sono obbligatori");
		d.type("farmacoET", "Tachipirina");
		// A dose count that isn't a number is refused.
		d.type("quanteET", "due");
		refused(d, "Per le \"Dosi al giorno\" è possibile inserire solo valori numerici");
		d.type("quanteET", "2");
		d.click("confermaButton");
		// With two doses, a second time is still missing.
		time(d, 0, 8, 5);
		refused(d, "Per ogni dose devi specificare un orario");
		time(d, 1, 20, 30);
		// Each dose row reads as its label and its time, joined by Giochi.rows.
		assertEquals(List.of("ORARIO 1 | 08:05", "ORARIO 2 | 20:30"), Giochi.rows(d, "listView1"));
		d.click("confermaButton");
		refused(d, "Devi selezionare almeno un giorno");
		// checkV pressed three times ends checked, so only Monday and Friday are chosen.
		d.click("checkL");
		d.click("checkV");
		d.click("checkV");
		d.click("checkV");
		d.click("confermaButton");
		assertEquals("Prenderai Tachipirina nei giorni Lunedì, Venerdì", d.text("riepilogoTV"));
		d.click("attivaButton");
		assertEquals("Reminder correttamente memorizzato nell'agenda del dispositivo", d.message());
		d.click("Chiudi");
		// There is one event per daily dose, two in all.
		List<String> events = calendar("events", "title", "description", "rrule", "allDay");
		assertEquals(2, events.size());
		for (String event : events)
			assertEquals(" title=Tachipirina description=1 compressa rrule=FREQ=WEEKLY;WKST=MO;BYDAY=MO,FR allDay=0", event.substring(event.indexOf(' ')));
		List<String> reminders = calendar("reminders", "event_id", "minutes");
		// Each reminder fires five minutes before its event and points at it, in the order the
		// events were written.
		assertEquals(List.of("1 event_id=" + events.get(0).split(" ")[0] + " minutes=5", "2 event_id=" + events.get(1).split(" ")[0] + " minutes=5"), reminders);

		// The alarm list shows the one alarm; deleting it asks for confirmation and removes both
		// the list row and the calendar events.
		d.click("medicinealarmBottone");
		assertEquals(List.of("Tachipirina"), Giochi.rows(d, "listView1"));
		d.click("cancellaIV");
		assertEquals("Vuoi eliminare la sveglia selezionata?", d.message());
		d.click("Elimina");
		assertEquals(List.of(), Giochi.rows(d, "listView1"));
		assertEquals(List.of(), calendar("events"));
	}

	/** A phone whose calendar has another id than 1 (its account added again): the alarm goes in it. */
	@Test
	public void putsTheAlarmInThePhonesCalendar() throws Exception {
		Device d = Giochi.login("giulia.bianchi@example.it", "giulia123");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Calendar 1 is removed and an empty calendar inserted, which the provider numbers 2.
		resolver.delete(Uri.withAppendedPath(CALENDARS, "1"), null, null);
		resolver.insert(CALENDARS, new ContentValues());
		create(d);
		assertEquals("Reminder correttamente memorizzato nell'agenda del dispositivo", d.message());
		// The event lands in calendar 2, so the app must look the calendar up rather than assume
		// id 1.
		assertEquals(List.of("1 calendar_id=2"), calendar("events", "calendar_id"));
	}

	/** A phone with no calendar: "attiva" says that no reminder was stored. */
	@Test
	public void saysWhenNoReminderIsStored() throws Exception {
		Device d = Giochi.login("giulia.bianchi@example.it", "giulia123");
		// With the only calendar removed, there is nowhere to write.
		RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.withAppendedPath(CALENDARS, "1"), null, null);
		create(d);
		assertEquals("Il reminder non è stato memorizzato nell'agenda del dispositivo", d.message());
		// The failure message comes with no event written.
		assertEquals(List.of(), calendar("events"));
	}
}
