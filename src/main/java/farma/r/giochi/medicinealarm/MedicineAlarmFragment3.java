/*
 * Third step of the alarm-creation flow: shows one row per dose from the static
 * MedicineAlarmFragment.farmacoSveglia time list and lets the user pick each time. The list must
 * already hold one string per dose, as MedicineAlarmFragment2 fills it with empty strings, before
 * onCreateView calls popolare. Tapping a row opens a full-screen dialog with a 24-hour TimePicker;
 * confirming writes a zero-padded "HH:MM" string into that slot of the shared list and refreshes
 * the adapter. The confirm button moves on to MedicineAlarmFragment4 only when no slot is empty.
 */
package farma.r.giochi.medicinealarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.Helper;
import farma.r.resources.Utils;

import java.util.ArrayList;

public class MedicineAlarmFragment3 extends Fragment {

	/**
	 * In questo schermo va inserito ogni orario per ogni dose. Questi saranno contenuti nella lista MedicineAlarmFragment.farmacoSveglia.getOrari();
	 * Quando si clicca su una posizione, lancio un popup col clock
	 */

	View layout;
	ListView lv;
	Button confermaBottone;

	public Activity main;

	public MedicineAlarmFragment3(Activity activity) {
		main = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// PremiumActivity hosts get the section string; any other host goes through FreeActivity's
		// static checkBar.
		if (main instanceof PremiumActivity)
			((PremiumActivity) main).checkBar("giochi/utility");
		else
			FreeActivity.checkBar();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist. The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed. Note this is not needed -- we could
			// just run the code below, where we would create and return
			// the view hierarchy; it would just never be used.
			return null;
		}

		layout = inflater.inflate(R.layout.gioco_medicinealarm3, container,
				false);

		confermaBottone = (Button) layout.findViewById(R.id.confermaButton);
		confermaBottone.setOnClickListener(clickListener);

		lv = (ListView) layout.findViewById(R.id.listView1);

		// Popolare
		popolare(MedicineAlarmFragment.farmacoSveglia.getOrari());

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("we");
			switch (v.getId()) {
			case R.id.confermaButton:
				//Controllo che ogni orario sia stato inserito
				for(String o : MedicineAlarmFragment.farmacoSveglia.getOrari()){
					// Any empty string means that dose still has no time, and the click returns
					// before changing fragment. With zero doses the list is empty, so the check
					// passes at once and the flow moves straight on.
					if(o.length()==0){
						Utils.popup("Orario dose", "Per ogni dose devi specificare un orario", main);
						return;
					}
				}
				
				//cambio fragment
				if (main instanceof PremiumActivity)
					((PremiumActivity) main).addFragments(PremiumActivity.currentSelectedTab,
							new MedicineAlarmFragment4(main), true, true, null);
				else
					((FreeActivity) main).addFragments(FreeActivity.currentSelectedTab,
							new MedicineAlarmFragment4(main), true, true, null);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Renders the time strings; each row's ViewHolderItem is stored as the view tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	public class OrarioAdapter extends BaseAdapter {
		ArrayList<String> lista = new ArrayList<String>();

		public OrarioAdapter(ArrayList<String> lista) {
			this.lista = lista;
		}

		@Override
		public int getCount() {
			return lista.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = lista.get(position);

			ViewHolderItem viewHolderItem;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_orariomedicinealarm,
						parent, false);

				viewHolderItem = new ViewHolderItem();
				viewHolderItem.orarioTV = (TextView) convertView
						.findViewById(R.id.orarioTV);
				viewHolderItem.oraTV = (TextView) convertView
						.findViewById(R.id.oraTV);

				convertView.setTag(viewHolderItem);
			} else {
				viewHolderItem = (ViewHolderItem) convertView.getTag();
			}

			// Labels are 1-based: position 0 shows "ORARIO 1", position 2 shows "ORARIO 3".
			viewHolderItem.orarioTV.setText("ORARIO " + String.valueOf(position+1));
			// An empty slot, which is what MedicineAlarmFragment2 puts in for every dose, is shown
			// as the "--:--" placeholder.
			if (item.length() == 0)
				viewHolderItem.oraTV.setText("--:--");
			else
				viewHolderItem.oraTV.setText(item);

			System.out.println(position);
			return convertView;
		}

		class ViewHolderItem {
			TextView orarioTV, oraTV;
		}

	}

	/**
	 * Suppresses the deprecation warnings for TimePicker.getCurrentHour and getCurrentMinute used
	 * in the dialog below.
	 */
	@SuppressWarnings("deprecation")
	private void popolare(ArrayList<String> orari) {
		lv.setAdapter(null);
		// The adapter reads MedicineAlarmFragment.farmacoSveglia.getOrari() directly, so the
		// orari.set in the dialog edits the very list the adapter displays and
		// notifyDataSetChanged is enough to show it.
		lv.setAdapter(new OrarioAdapter(MedicineAlarmFragment.farmacoSveglia.getOrari()));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// custom dialog
				final Dialog dialog = new Dialog(main);
				// A new Dialog is built on each tap, and nothing here sets the picker from the
				// slot's current value.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.popup_mericinealarmfragment);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				Button confermaButton = (Button) dialog
						.findViewById(R.id.confermaButton);
				final TimePicker timePicker1 = (TimePicker) dialog
						.findViewById(R.id.timePicker1);
				timePicker1.setIs24HourView(true);

				// Mostro popup
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				// Copies the window's existing attributes first so that only width and height
				// differ when they are set back.
				lp.copyFrom(window.getAttributes());
				// This makes the dialog take up the full width
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(lp);

				dialog.show();

				View.OnClickListener popupClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.confermaButton:
							// Salvo l'orario
							ArrayList<String> orari = MedicineAlarmFragment.farmacoSveglia.getOrari();
							// String.valueOf adds no leading zero, so both parts are padded below:
							// hour 7 and minute 5 become "07:05", while hour 14 and minute 30 stay
							// "14:30".
							int hour = timePicker1.getCurrentHour();
							String ora = String.valueOf(hour);
							int minute = timePicker1.getCurrentMinute();
							String minuto = String.valueOf(minute);

							if (hour >= 0 && hour < 10)
								ora = "0" + ora;
							if (minute >= 0 && minute < 10)
								minuto = "0" + minuto;

							// Overwrites only the tapped slot; the number of slots set by
							// MedicineAlarmFragment2 never changes here.
							orari.set(position,
									ora + ":" + minuto);

							((OrarioAdapter) lv.getAdapter())
									.notifyDataSetChanged();
							// Run again after each new time, matching the call made when popolare
							// first sets the adapter.
							Helper.getListViewSize(lv, main);
							dialog.dismiss();
							break;

						default:
							break;
						}
					}

				};

				confermaButton.setOnClickListener(popupClickListener);

			}
		});

		Helper.getListViewSize(lv, main);
	}
}
