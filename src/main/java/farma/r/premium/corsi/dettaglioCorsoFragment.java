/*
 * Shows one course's title and HTML description, with two image buttons that share one click
 * listener. The mail button opens a message to the course's address. The calendar button parses
 * the course's day/month/year date into midnight UTC milliseconds and passes it to setCalendar.
 * setCalendar writes an all-day event and a reminder into the device calendar, and returns the new
 * event id or null, which picks the confirmation or the error popup. The course comes only from
 * the one-argument constructor and is read when the view is built and on each click.
 */
package farma.r.premium.corsi;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import farma.r.R;
import farma.r.resources.BasePremiumFragment;
import farma.r.resources.Utils;
import farma.r.var.Corso;

import java.sql.Date;
import java.util.Calendar;
import java.util.TimeZone;

public class dettaglioCorsoFragment extends BasePremiumFragment {

	View layout;
	TextView descrizioneTV,titoloTV;
	ImageView richiediInfoIV,salvaEventoIV;
	Corso corso;
	
	public dettaglioCorsoFragment(Corso corso) {
		this.corso=corso;
	}
	
	public dettaglioCorsoFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no view is built, and the fragment shows nothing.
		if(container==null){
			return null;
		}
		layout=inflater.inflate(R.layout.descrizione_corso, container,false);
		descrizioneTV=(TextView)layout.findViewById(R.id.descrizioneTV);
		titoloTV=(TextView)layout.findViewById(R.id.titoloTV);
		
		titoloTV.setText(corso.getTitolo());
		// The description is stored as HTML markup, so it is rendered rather than shown as raw
		// tags.
		descrizioneTV.setText(Html.fromHtml(corso.getDescrizione()));
		richiediInfoIV=(ImageView)layout.findViewById(R.id.richiediInfoIV);
		
		salvaEventoIV=(ImageView)layout.findViewById(R.id.salvaEventoIV);
		
		richiediInfoIV.setOnClickListener(clickListener);
		salvaEventoIV.setOnClickListener(clickListener);
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.richiediInfoIV:
				Utils.inviareMail(corso.getEmail(), "Informazioni", "Scrivi qui la tua richiesta", main);
				break;
			case R.id.salvaEventoIV:
				// course date is day/month/year; Calendar months are zero-based. An all-day event
				// starts at midnight UTC.
				String[] dataCorso=corso.getData().split("/");
				// The calendar starts at the current instant, so seconds and milliseconds keep
				// their current values; only the hour and minute are set to zero.
				Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				Date date=new Date(System.currentTimeMillis());
				cal.setTime(date);
				cal.set(cal.HOUR_OF_DAY,0);
				cal.set(cal.MINUTE, 0);
				cal.set(cal.DATE,Integer.valueOf(dataCorso[0]));
				// For example, a month field of "3" becomes Calendar month 2.
				cal.set(cal.MONTH,Integer.valueOf(dataCorso[1])-1);
				cal.set(cal.YEAR,Integer.valueOf(dataCorso[2]));
				// A non-null id means the event row was inserted; the reminder insert does not
				// affect this choice.
				if (setCalendar(corso,cal.getTimeInMillis()) != null)
					Utils.popup("Conferma", "Reminder correttamente memorizzato nell'agenda del dispositivo", main);
				else
					Utils.popup("Errore", "Non è stato possibile memorizzare il reminder nell'agenda del dispositivo", main);
				break;
			}
		}
	};
	
	/**
	 * The event's title, description and place are read from the fragment's corso field. The
	 * method returns null when no calendar row exists or the event insert fails.
	 */
	public String setCalendar(Corso course,long when) {
		ContentValues event = new ContentValues();
		// The device's first calendar: its id is not always 1.
		Cursor calendars = main.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), new String[] { "_id" }, null, null, null);
		if (calendars == null || !calendars.moveToFirst())
			return null;
		// The first row of the calendars query is used as the target calendar.
		event.put("calendar_id", calendars.getLong(0));
		calendars.close();
		event.put("title", corso.getTitolo());
		event.put("description", corso.getDescrizione());
		event.put("eventLocation",corso.getLuogo());
		event.put("dtstart", when);
		// In the calendar provider, allDay 1 marks an all-day event and eventStatus 1 is the
		// confirmed status.
		event.put("allDay", 1);
		event.put("eventStatus",1);
		// hasAlarm 1 matches the reminder row inserted below.
		event.put("hasAlarm", 1);
		// RFC 5545 duration of 3600 seconds, that is one hour.
		event.put("duration", "P3600S");
		event.put("eventTimezone", "Europe/Rome");
		
		Uri eventUri = Uri.parse("content://com.android.calendar/events");
        Uri url = main.getContentResolver().insert(eventUri, event);
        // no calendar to write to (no permission)
        if (url == null)
        	return null;
        // The insert returns a content URI ending in the new row id, which links the reminder to
        // this event.
        long eventID=Long.parseLong(url.getLastPathSegment());
        String reminderUriString="content://com.android.calendar/reminders";

        ContentValues reminders = new ContentValues();
        reminders.put("event_id", eventID);
        // The reminder fires 5 minutes before the start; method 1 is the provider's alert method.
        reminders.put("minutes",5);
        reminders.put("method",1);

        // The result of the reminder insert is not checked, so the method still returns the event
        // id if this insert fails.
        main.getApplicationContext().getContentResolver().insert(Uri.parse(reminderUriString),reminders);
        
        System.out.println(url.toString());
        
		return String.valueOf(eventID);
	}
	
	
}
