/*
 * Lists saved medicine alarms and starts the flow that creates a new one. Saved alarms are read
 * through Utils as JSON under the "alarme" key into a list of string lists. In each entry every
 * element except the last is a calendar event id, and the last is the text shown in the row.
 * OrariAdapter renders those rows, and each row's delete icon opens a confirmation dialog;
 * confirming removes the entry, rewrites the JSON, then deletes each listed event from the
 * platform calendar provider. The create button pushes MedicineAlarmFragment2 onto the host's
 * current tab, and the static farmacoSveglia carries the new alarm's data across the following
 * fragments.
 */
package farma.r.giochi.medicinealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.Utils;
import farma.r.var.FarmacoSveglia;

import java.util.ArrayList;

public class MedicineAlarmFragment extends Fragment {
	/**
	 * Shared by the whole creation flow: MedicineAlarmFragment2 fills it and
	 * MedicineAlarmFragment3 reads and edits its time list, so it outlives any single fragment
	 * instance.
	 */
	public static FarmacoSveglia farmacoSveglia = new FarmacoSveglia();

	View layout;
	ListView lv;
	Button creaSvegliaBottone;
	/**
	 * This is the same list object that popolare hands to OrariAdapter, so removing from it in
	 * cancellareItem changes what the adapter shows once notifyDataSetChanged runs.
	 */
	ArrayList<ArrayList<String>> alarmeList = new ArrayList<ArrayList<String>>();

	public Activity main;

	public MedicineAlarmFragment(Activity activity) {
		main = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host is either PremiumActivity, which takes a section string, or otherwise
		// FreeActivity's static checkBar is called.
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

		layout = inflater.inflate(R.layout.gioco_medicinealarm, container,
				false);

		lv = (ListView) layout.findViewById(R.id.listView1);
		creaSvegliaBottone = (Button) layout
				.findViewById(R.id.creaSvegliaBottone);

		creaSvegliaBottone.setOnClickListener(clickListener);

		// Controllo che ci sono farmaci salvati
		String alarme = Utils.leer("alarme", main);
		// An empty stored string means nothing was saved, so the list keeps its empty default and
		// no adapter is set.
		if(alarme.length()!=0){
			alarmeList = new Gson().fromJson(alarme, new TypeToken<ArrayList<ArrayList<String>>>(){}.getType());
			popolare(alarmeList);
		}
		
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
			case R.id.creaSvegliaBottone:
				// The else branch casts to FreeActivity, so any host that is not PremiumActivity
				// must be a FreeActivity.
				if (main instanceof PremiumActivity)
					((PremiumActivity) main).addFragments(
							PremiumActivity.currentSelectedTab,
							new MedicineAlarmFragment2(main), true, true, null);
				else
					((FreeActivity) main)
							.addFragments(FreeActivity.currentSelectedTab,
									new MedicineAlarmFragment2(main), true,
									true, null);
				break;

			default:
				break;
			}
		}
	};

	public class OrariAdapter extends BaseAdapter {
		ArrayList<ArrayList<String>> lista = new ArrayList<ArrayList<String>>();

		public OrariAdapter(ArrayList<ArrayList<String>> lista) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ArrayList<String> item = lista.get(position);

			ViewHolderItem viewHolderItem;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_medicinealarm2, parent,
						false);

				viewHolderItem = new ViewHolderItem();
				viewHolderItem.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				viewHolderItem.cancellaIV = (ImageView) convertView
						.findViewById(R.id.cancellaIV);

				convertView.setTag(viewHolderItem);
			} else {
				viewHolderItem = (ViewHolderItem) convertView.getTag();
			}

			// Shows only the last string of the entry; for ["12","13","label"] the row reads
			// label.
			viewHolderItem.textView1.setText(item.get(item.size() - 1));

			// The listener is replaced on every bind, so a recycled row always deletes the
			// position it currently shows rather than the one it was first inflated for.
			viewHolderItem.cancellaIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupCancellareItem(position);
				}
			});

			return convertView;
		}

		class ViewHolderItem {
			TextView textView1;
			ImageView cancellaIV;
		}

	}

	public void popolare(ArrayList<ArrayList<String>> lista) {
		lv.setAdapter(null);
		lv.setAdapter(new OrariAdapter(lista));
	}

	public void popupCancellareItem(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setTitle("Eliminazione");
		builder.setMessage("Vuoi eliminare la sveglia selezionata?");

		builder.setNegativeButton("Annulla",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.setPositiveButton("Elimina",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancellareItem(position);
						dialog.cancel();
					}
				});

		builder.show();
	}

	public void cancellareItem(int position) {
		ArrayList<Integer> entryIds = new ArrayList<Integer>();
		if(alarmeList!=null){
			// Collects every element except the last as an event id; ["12","13","label"] yields
			// ids 12 and 13. A non-numeric element makes Integer.valueOf throw before anything is
			// removed or saved.
			for(int i=0;i<alarmeList.get(position).size()-1;i++){ //-1 perché l'ultimo è il testo mostrato, non un id
				String o = alarmeList.get(position).get(i);
				entryIds.add(Integer.valueOf(o));
			}
			alarmeList.remove(position);
			// The shortened list is saved before any calendar delete runs, so the stored JSON
			// already lacks the entry when the events are removed.
			Utils.escribir("alarme", new Gson().toJson(alarmeList), main);
			for(Integer o : entryIds){
				cancelCalendar(o);
			}
			((OrariAdapter) lv.getAdapter()).notifyDataSetChanged();
		}
	}
	
	private void cancelCalendar(int entryID) {
		Uri eventsUri = Uri.parse("content://com.android.calendar/events");
		Uri eventUri = ContentUris.withAppendedId(eventsUri, entryID);
		main.getContentResolver().delete(eventUri, null, null);
	}
}
