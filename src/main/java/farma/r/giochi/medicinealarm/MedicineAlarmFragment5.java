/*
 * Shows a summary of the reminder held in MedicineAlarmFragment.farmacoSveglia and, on confirm,
 * writes it to the device calendar as weekly repeating events with a 5-minute alert. The list of
 * saved reminders is loaded from the "alarme" storage key in onCreateView. The click handler
 * appends one entry made of the new event ids followed by the medicine name, saves the list back
 * as JSON and unwinds the tab stack. Each setCalendar variant builds the weekly recurrence from
 * the seven day flags, inserts into the calendar provider and returns the new event id as a
 * string.
 */
package farma.r.giochi.medicinealarm;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.Utils;
import farma.r.var.FarmacoSveglia;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class MedicineAlarmFragment5 extends Fragment {

	public Activity main;
	View layout;

	public MedicineAlarmFragment5(Activity main) {
		this.main = main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (main instanceof PremiumActivity) {
			((PremiumActivity) main).checkBar("giochi/utility");
		} else {
			FreeActivity.checkBar();
		}
	}

	/**
	 * Saved reminders: each inner list holds one or more calendar event ids followed by the
	 * medicine name as the last element.
	 */
	ArrayList<ArrayList<String>> alarmeList;
	TextView riepilogoTV;
	Button attivaButton;
	Button annullaButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container != null) {
			layout = inflater.inflate(R.layout.gioco_medicinealarm5, container, false);
			riepilogoTV = (TextView) layout.findViewById(R.id.riepilogoTV);
			riepilogoTV.setText("Prenderai " + MedicineAlarmFragment.farmacoSveglia.getFarmaco() + " nei giorni " + getGiorni());
			attivaButton = (Button) layout.findViewById(R.id.attivaButton);
			annullaButton = (Button) layout.findViewById(R.id.annullaButton);
			attivaButton.setOnClickListener(clickListener);
			annullaButton.setOnClickListener(clickListener);
			alarmeList = new ArrayList<ArrayList<String>>();
			Gson gson = new Gson();
			String medicineAlarm = Utils.leer("alarme", main);
			// An empty stored string means nothing is saved yet, so an empty list is used instead
			// of parsing.
			if (medicineAlarm.length() == 0) {
				alarmeList = new ArrayList<ArrayList<String>>();
			} else {
				alarmeList = gson.fromJson(Utils.leer("alarme", main), new TypeToken<ArrayList<ArrayList<String>>>() {
				}.getType());
			}

			for (Boolean o : MedicineAlarmFragment.farmacoSveglia.getChecks()) {
				System.out.println(o);
			}

			for (String o : MedicineAlarmFragment.farmacoSveglia.getOrari()) {
				System.out.println(o);
			}

			return layout;
		}
		return null;
	}

	/**
	 * Builds the readable day list by adding ", Day" for each set flag and then removing the
	 * leading separator. For example, flags 1 and 3 give ", Martedì, Giovedì", which becomes
	 * "Martedì, Giovedì". With no flags set it returns "".
	 */
	public String getGiorni() {
		String GIORNI = "";
		ArrayList<Boolean> checks = MedicineAlarmFragment.farmacoSveglia.getChecks();
		if (checks.get(0)) {
			GIORNI += ", Lunedì";
		}
		if (checks.get(1)) {
			GIORNI += ", Martedì";
		}
		if (checks.get(2)) {
			GIORNI += ", Mercoledì";
		}
		if (checks.get(3)) {
			GIORNI += ", Giovedì";
		}
		if (checks.get(4)) {
			GIORNI += ", Venerdì";
		}
		if (checks.get(5)) {
			GIORNI += ", Sabato";
		}
		if (checks.get(6)) {
			GIORNI += ", Domenica";
		}
		if (GIORNI.startsWith(", ")) {
			GIORNI = GIORNI.substring(2, GIORNI.length());
		}
		return GIORNI;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Calls the host's onBackPressed until the current tab's fragment list in the static hMapTabs
	 * has one element left, returning to that tab's first screen.
	 */
	public void finishFragments() {
		if (main instanceof PremiumActivity) {
			while (PremiumActivity.hMapTabs.get(PremiumActivity.currentSelectedTab).size() != 1) {
				((PremiumActivity) main).onBackPressed();
			}
		} else {
			while (FreeActivity.hMapTabs.get(FreeActivity.currentSelectedTab).size() != 1) {
				((FreeActivity) main).onBackPressed();
			}
		}
	}

	// listeners
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.attivaButton:
				// With no times set, a single event is created through the no-time setCalendar,
				// which starts now and is all-day. Its entry is [eventId, medicine].
				if (MedicineAlarmFragment.farmacoSveglia.getOrari().size() == 0) {
					String eventID;
					String farmaco;
					try {
						ArrayList<String> strArray = new ArrayList<String>();
						eventID = setCalendar(MedicineAlarmFragment.farmacoSveglia);
						farmaco = MedicineAlarmFragment.farmacoSveglia.getFarmaco();
						strArray.add(eventID);
						strArray.add(farmaco);
						alarmeList.add(strArray);
						// The whole list, old entries plus the new one, is serialized and written
						// back under the same key that onCreateView reads.
						Utils.escribir("alarme", new Gson().toJson(alarmeList), main);
						Utils.popup("Conferma", "Reminder correttamente memorizzato nell'agenda del dispositivo", main);
						finishFragments();
					} catch (Exception e) {
						e.printStackTrace();
						popupBug(e.getMessage());
					}
				} else {
					try {
						ArrayList<String> strArray = new ArrayList<String>();
						// With times set, one event is created per time. Each starts today at that
						// time, and their ids are collected in order.
						for (int i = 0; i < MedicineAlarmFragment.farmacoSveglia.getOrari().size(); ++i) {
							String o = MedicineAlarmFragment.farmacoSveglia.getOrari().get(i);
							Calendar cal = Calendar.getInstance();
							Date date = new Date(System.currentTimeMillis());
							cal.setTime(date);
							// Each time is "hours:minutes". For example, "08:30" sets HOUR_OF_DAY
							// 8 and MINUTE 30. Seconds and milliseconds stay as they are from the
							// current time.
							cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(o.split(":")[0]));
							cal.set(Calendar.MINUTE, Integer.valueOf(o.split(":")[1]));
							String eventID = setCalendar(MedicineAlarmFragment.farmacoSveglia, cal.getTimeInMillis());
							strArray.add(eventID);
							System.out.println(cal.getTimeInMillis());
							System.out.println(cal.get(Calendar.DAY_OF_MONTH));
						}
						// The medicine name goes after all event ids, so the entry for two times
						// is [id1, id2, medicine].
						strArray.add(MedicineAlarmFragment.farmacoSveglia.getFarmaco());
						alarmeList.add(strArray);
						Utils.escribir("alarme", new Gson().toJson(alarmeList), main);
						Utils.popup("Conferma", "Reminder correttamente memorizzato nell'agenda del dispositivo", main);
						finishFragments();
					} catch (Exception e) {
						e.printStackTrace();
						popupBug(e.getMessage());
					}

				}
				break;
			case R.id.annullaButton:
				finishFragments();
				break;
			}
		}
	};

	/**
	 * Returns add alone when string is empty, and otherwise add with a leading comma. The string
	 * argument's own text is not included in the result.
	 */
	public String aggiungereString(String add, String string) {
		if (string.length() == 0) {
			return add;
		} else
			return "," + add;
	}

	/**
	 * The recurrence string is built from the day flags. MO has no leading comma and the others
	 * do, and one leading comma is stripped. Example: TU and TH give
	 * "FREQ=WEEKLY;WKST=MO;BYDAY=TU,TH". The event goes to the device's first calendar, lasts P3600S
	 * (one hour) and uses the Europe/Rome timezone.
	 */
	public String setCalendar(FarmacoSveglia fs, long when) {
		String GIORNI = "";
		String WKST = "WKST=MO";
		ArrayList<Boolean> checks = fs.getChecks();
		if (checks.get(0)) {
			GIORNI += "MO";
		}
		if (checks.get(1)) {
			GIORNI += ",TU";
		}
		if (checks.get(2)) {
			GIORNI += ",WE";
		}
		if (checks.get(3)) {
			GIORNI += ",TH";
		}
		if (checks.get(4)) {
			GIORNI += ",FR";
		}
		if (checks.get(5)) {
			GIORNI += ",SA";
		}
		if (checks.get(6)) {
			GIORNI += ",SU";
		}
		if (GIORNI.startsWith(",")) {
			GIORNI = GIORNI.substring(1, GIORNI.length());
		}
		String BYDAY = "BYDAY=" + GIORNI;
		System.out.println(BYDAY);
		String FREQ = "FREQ=WEEKLY";
		ContentValues event = new ContentValues();
		// The device's first calendar: its id is not always 1.
		Cursor calendars = main.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), new String[] { "_id" }, null, null, null);
		// Only the first row of the calendars query is read. Column 0 is "_id", the only column
		// requested.
		calendars.moveToFirst();
		event.put("calendar_id", calendars.getLong(0));
		calendars.close();
		event.put("title", fs.getFarmaco());
		event.put("description", fs.getDosi());
		event.put("dtstart", when);
		event.put("rrule", FREQ + ";" + WKST + ";" + BYDAY);
		event.put("allDay", 0);
		event.put("eventStatus", 1);
		event.put("hasAlarm", 1);
		event.put("duration", "P3600S");
		event.put("eventTimezone", "Europe/Rome");

		Uri eventsUri = Uri.parse("content://com.android.calendar/events");
		Uri url = main.getContentResolver().insert(eventsUri, event);
		// The provider returns the new event's URI, and its last path segment is the numeric event
		// id used to link the reminder.
		long eventID = Long.parseLong(url.getLastPathSegment());
		String reminderUriString = "content://com.android.calendar/reminders";
		ContentValues reminderValues = new ContentValues();
		// The reminder fires 5 minutes before each occurrence of the event just inserted.
		reminderValues.put("event_id", eventID);
		reminderValues.put("minutes", 5); // Minutes is an integer
		reminderValues.put("method", 1); // Alert Methods: Default (0), Alert(1), Email(2), SMS(3)
		main.getApplicationContext().getContentResolver().insert(Uri.parse(reminderUriString), reminderValues);
		System.out.println(url.toString());
		return String.valueOf(eventID);
	}

	/**
	 * Used when no times were chosen. The event starts at the current moment, and the day flags
	 * turn into the rrule the same way as in the timed variant. For example, MO and SU give
	 * "BYDAY=MO,SU".
	 */
	public String setCalendar(FarmacoSveglia fs) {
		Calendar cal = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		cal.setTime(date);
		String GIORNI = "";
		String WKST = "WKST=MO";
		ArrayList<Boolean> checks = fs.getChecks();
		if (checks.get(0)) {
			GIORNI += "MO";
		}
		if (checks.get(1)) {
			GIORNI += ",TU";
		}
		if (checks.get(2)) {
			GIORNI += ",WE";
		}
		if (checks.get(3)) {
			GIORNI += ",TH";
		}
		if (checks.get(4)) {
			GIORNI += ",FR";
		}
		if (checks.get(5)) {
			GIORNI += ",SA";
		}
		if (checks.get(6)) {
			GIORNI += ",SU";
		}
		if (GIORNI.startsWith(",")) {
			GIORNI = GIORNI.substring(1, GIORNI.length());
		}
		String BYDAY = "BYDAY=" + GIORNI;
		System.out.println(BYDAY);
		String FREQ = "FREQ=WEEKLY";
		ContentValues event = new ContentValues();
		// The device's first calendar: its id is not always 1.
		Cursor calendars = main.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), new String[] { "_id" }, null, null, null);
		calendars.moveToFirst();
		event.put("calendar_id", calendars.getLong(0));
		calendars.close();
		event.put("title", fs.getFarmaco());
		event.put("description", fs.getDosi());
		event.put("dtstart", cal.getTimeInMillis());
		event.put("rrule", FREQ + ";" + WKST + ";" + BYDAY);
		// The event is marked all-day here, unlike the timed variant, which puts 0.
		event.put("allDay", 1);
		event.put("eventStatus", 1);
		event.put("hasAlarm", 1);
		event.put("duration", "P3600S");
		event.put("eventTimezone", "Europe/Rome");

		Uri eventsUri = Uri.parse("content://com.android.calendar/events");
		Uri url = main.getContentResolver().insert(eventsUri, event);
		long eventID = Long.parseLong(url.getLastPathSegment());
		String reminderUriString = "content://com.android.calendar/reminders";
		ContentValues reminderValues = new ContentValues();
		reminderValues.put("event_id", eventID);
		reminderValues.put("minutes", 5); // Minutes is an integer
		reminderValues.put("method", 1); // Alert Methods: Default(0), Alert(1), Email(2), SMS(3)
		main.getApplicationContext().getContentResolver().insert(Uri.parse(reminderUriString), reminderValues);
		System.out.println(url.toString());
		return String.valueOf(eventID);
	}

	/**
	 * Shows a fixed error popup. The message argument is not used in the text.
	 */
	public void popupBug(String message) {
		Utils.popup("Errore", "Il reminder non è stato memorizzato nell'agenda del dispositivo", main);
	}
}
