/*
 * A form for choosing a date and a time, used to search for pharmacies open at that moment. Both
 * text fields take no typing and open a picker when tapped. The pickers write the formatted text
 * into the fields and store the raw numbers in the int fields. The search button starts only when
 * all five numbers have been set, and then sends the two field texts as JSON to the open-pharmacy
 * list screen. The screen shows banner 3 while its view exists and hides it in onDestroyView.
 */
package farma.r.free.fragments.servizi;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import farma.r.R;
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.free.fragments.servizi.elencofarmacie.elencoFarmaciaFragment;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.Utils;

import java.util.Calendar;

import org.json.JSONObject;

public class orariEturniFragment extends BaseFreeFragment{
	EditText dataET, orarioET;
	Button cercaButton;
	View layout;

	/**
	 * -1 means "not chosen yet". The search button checks all five fields for this value.
	 */
	int mDay=-1;
	int mMonth=-1;
	int mYear=-1;
	int ora=-1;
	int minuto=-1;

	/**
	 * Built once per view in inizializzareDatePicker, which onCreateView calls, so it must exist
	 * before the date field can be tapped.
	 */
	DatePickerDialog dpdFromDate;

	public void inizializzareDatePicker(){
		//toglie la tastiera dal campo
		dataET.setKeyListener(null); 

		//inizializza onClickListener
		dataET.setOnClickListener(clickListener);

		// Process to get Current Date, for the picker only: mDay, mMonth and mYear stay -1 until a
		// date is picked, so the search asks for one
		final Calendar c = Calendar.getInstance();  
		int annoOggi = c.get(Calendar.YEAR);  
		int meseOggi = c.get(Calendar.MONTH)+1;  
		int giornoOggi = c.get(Calendar.DAY_OF_MONTH);


		// DatePickerDialog months run from 0, so meseOggi-1 undoes the +1 added above and the
		// picker opens on today.
		dpdFromDate=new DatePickerDialog(main,
				new DatePickerDialog.OnDateSetListener() {


			@Override  
			public void onDateSet(DatePicker view, int year,  
					int monthOfYear, int dayOfMonth) {  
				// Converts to a 1-based month and pads day and month to two digits. For example
				// dayOfMonth 5 and monthOfYear 2 become "05-03-" followed by the year.
				int mese=monthOfYear+1;
				String day=String.valueOf(dayOfMonth);
				String month=String.valueOf(mese);
				String yeardef=String.valueOf(year);

				if(dayOfMonth>0 && dayOfMonth<10){
					day="0"+day;
				}

				if(mese>0 && mese<10){
					month="0"+month;
				}
				dataET.setText(day+"-"+month+"-"+yeardef);
				mDay = dayOfMonth;
				mMonth = mese;
				mYear = year;

				System.out.println(mDay+" "+mMonth+" "+mYear);
			}                   
		}, annoOggi, meseOggi-1, giornoOggi); 

		// The negative button only closes the dialog. An earlier choice stays in both the field
		// and the int fields.
		dpdFromDate.setButton(DatePickerDialog.BUTTON_NEGATIVE,
				"Cancella", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});		

	}

	/**
	 * One listener serves the time field, the date field and the search button, and tells them
	 * apart by view id.
	 */
	View.OnClickListener clickListener= new View.OnClickListener(){



		public void onClick(View v){
			JSONObject orario;

			switch(v.getId()){
			case R.id.orarioET:
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				// The time picker is created again on each tap and opens on the current hour and
				// minute in 24-hour mode.
				mTimePicker = new TimePickerDialog(main, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						String ora=String.valueOf(selectedHour);
						String minutos=String.valueOf(selectedMinute);						

						// Pads to two digits, so hour 9 and minute 7 become "09:07".
						if(selectedHour>=0 && selectedHour<10){
							ora="0"+ora;
						}
						if(selectedMinute>=0 && selectedMinute<10){
							minutos="0"+minutos;
						}

						orarioET.setText(ora+":"+minutos);
						// The local String ora hides the int field, so the field must be named
						// through orariEturniFragment.this.
						orariEturniFragment.this.ora = selectedHour;
						orariEturniFragment.this.minuto = selectedMinute;

					}
				}, hour, minute, true);//Yes 24 hour time
				mTimePicker.setTitle("Scegli orario");
				mTimePicker.show();

				break;
			case R.id.dataET:			
				dpdFromDate.show();
				break;
			case R.id.cercaButton:
				// The request sends the displayed texts ("dd-MM-yyyy" and "HH:mm"), not the ints.
				// The ints are used only to check that both pickers have been used.
				if(mDay!=-1 && mMonth!=-1 && mYear!=-1 && ora!=-1 && minuto!=-1){
				orario=new JSONObject();
				try {
					orario.accumulate("data_giorno", dataET.getText().toString());
					orario.accumulate("ora_giorno", orarioET.getText().toString());

				} catch (Exception e) {
					e.printStackTrace();
					Utils.popup("Errore","Errore con i valori introdotti", main);
					// The break leaves the switch, so a failed JSON build never opens the results
					// screen.
					break;
				}
				System.out.println(orario.toString());
				main.addFragments("servizi", new elencoFarmaciaFragment(WS.cercaFarmacieAperte,false,orario,false), true, true,null);

				}else{
					Utils.popup("Errore","Tutti i dati sono obbligatori", main);
				}
				break;
			}
		}   
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (container == null) {
            return null;
        }
		else{
			layout=inflater.inflate(R.layout.orario_e_turni, container, false);
			dataET=(EditText)layout.findViewById(R.id.dataET);
			orarioET=(EditText)layout.findViewById(R.id.orarioET);
			cercaButton=(Button)layout.findViewById(R.id.cercaButton);
			inizializzareDatePicker();
			orarioET.setKeyListener(null);			
			orarioET.setOnClickListener(clickListener);
			cercaButton.setOnClickListener(clickListener);
			// Shows banner 3, which onDestroyView clears and hides again.
			main.chiamataBanners(3);

			return layout;	
		}	
	}
	public void onDestroyView(){
		super.onDestroyView();
		
		// banner3 is a static on FreeActivity, so it has to be reset by hand when this view goes
		// away.
		FreeActivity.banner3.setImageBitmap(null);
		FreeActivity.banner3.setVisibility(View.GONE);
		
	}
}
