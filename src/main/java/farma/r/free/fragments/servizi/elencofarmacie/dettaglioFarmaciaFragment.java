/*
 * Shows one pharmacy's details: name, owner, address, distance from the user's last known
 * location, website, email and a list of its services. One shared click listener handles every
 * tappable view, opening the map, dialing, composing mail or fetching promotions. For promotions,
 * the listener builds a multipart body and runs ChiamataPOSTofferte. Its doInBackground stores the
 * parsed JSON in the task's json field, and dopoWS reads that field on the UI thread to show a
 * popup or push the promo list. onCreateView reads farmacia directly, so it relies on the
 * one-argument constructor having set it.
 */
package farma.r.free.fragments.servizi.elencofarmacie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.free.fragments.promo.elencoPromoCategoria;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.Helper;
import farma.r.resources.Utils;
import farma.r.var.Farmacia;
import farma.r.var.Offerta;
import farma.r.var.Test;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class dettaglioFarmaciaFragment extends BaseFreeFragment {
	View layout;
	Farmacia farmacia;
	ListView lv;
	TextView textView1;
	TextView textView2;
	TextView telefono;
	TextView textView3;
	TextView textView4;
	TextView textView5;
	TextView textView6;
	ImageView markerImmagine;

	Button chiamaBottone;
	Button inviaRichiestaBottone;
	Button promoAttiveBottone;

	public dettaglioFarmaciaFragment() {
		super();
	}

	public dettaglioFarmaciaFragment(Farmacia farmacia) {
		super();
		this.farmacia = farmacia;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Colours the host activity's title area as soon as the fragment is attached, before any
		// view of this fragment exists.
		main.setTitoloSfondo(R.color.azzurro1);
	}

	/**
	 * Clears the old adapter and then installs a new one that keeps a reference to the same list,
	 * without copying it.
	 */
	public void popolare(ArrayList<Test> items) {
		lv.setAdapter(null);
		lv.setAdapter(new testEanalisiAdapter(items));
	}

	/**
	 * One listener serves the marker image, the three buttons, and textView5 and textView6; the
	 * switch on the view id decides the action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.markerImmagine:
				main.addFragments(
						FreeActivity.currentSelectedTab,
						new mappaFragment(farmacia), true, true, null);
				break;
			case R.id.chiamaBottone:
				// With no phone number the user gets a toast and nothing is dialed.
				if (farmacia.getTelefono() != null) {
					Utils.chiama(farmacia.getTelefono(), main);
				} else {
					Utils.makeToast("Telefono non disponibile", main);
				}

				break;
			case R.id.inviaRichiestaBottone:
				// invia mail
				Utils.inviareMail(farmacia.getEmail(), "Informazioni",
						"Scrivi qui la tua richiesta", main);
				break;
			case R.id.promoAttiveBottone:
				// POST, se il JSON torna success allora addFragments

				MultipartEntity multipartContent = new MultipartEntity();
				Charset chars = Charset.forName("UTF-8");
				try {
					multipartContent.addPart("hashcode", new StringBody(
							FreeActivity.risposta.getHashCode(), chars));
					multipartContent.addPart("idcat", new StringBody(String
							.valueOf(farmacia.getId()), chars));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				ChiamataPOSTofferte chiamata = new ChiamataPOSTofferte(
						multipartContent);
				// The endpoint URL reaches doInBackground as params[0].
				chiamata.execute(new String[] { WS.offerteFarmacia });

				break;

			case R.id.textView5:
				if (farmacia.getSitoWeb().startsWith("http://") || farmacia.getSitoWeb().startsWith("https://"))
					Utils.goTo(farmacia.getSitoWeb(), main);
				else if (farmacia.getSitoWeb().length() > 0)
					Utils.goTo("http://" + farmacia.getSitoWeb(), main);
				break;

			case R.id.textView6:
				// Mail is composed only when an address is present, with empty subject and body.
				if (farmacia.getEmail().length() > 0)
					Utils.inviareMail(farmacia.getEmail(), "", "", main);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is inflated and the fragment has no UI.
		if (container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.dettaglio_farmacia, container, false);

		lv = (ListView) layout.findViewById(R.id.listView1);
		Location posizioneFarmacia = new Location(farmacia.getNome());
		posizioneFarmacia.setLatitude(farmacia.getLat().floatValue());
		posizioneFarmacia.setLongitude(farmacia.getLon().floatValue());

		textView1 = (TextView) layout.findViewById(R.id.textView1);
		textView2 = (TextView) layout.findViewById(R.id.textView2);
		textView3 = (TextView) layout.findViewById(R.id.textView3);
		textView4 = (TextView) layout.findViewById(R.id.textView4);
		textView5 = (TextView) layout.findViewById(R.id.textView5);
		textView6 = (TextView) layout.findViewById(R.id.textView6);
		telefono = (TextView) layout.findViewById(R.id.telefono);

		markerImmagine = (ImageView) layout.findViewById(R.id.markerImmagine);
		markerImmagine.setOnClickListener(clickListener);

		chiamaBottone = (Button) layout.findViewById(R.id.chiamaBottone);
		inviaRichiestaBottone = (Button) layout
				.findViewById(R.id.inviaRichiestaBottone);
		promoAttiveBottone = (Button) layout
				.findViewById(R.id.promoAttiveBottone);
		chiamaBottone.setOnClickListener(clickListener);
		inviaRichiestaBottone.setOnClickListener(clickListener);
		promoAttiveBottone.setOnClickListener(clickListener);

		// Distance shows between zero and two decimals in the default locale: 2000 m gives "2" and
		// 1234 m gives "1.23" (or "1,23" in an Italian locale).
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(2);

		// Only latitude and longitude matter for distanceTo; the provider name is just a label.
		// The coordinates pass through float, so they lose some precision.
		Location loc = new Location(farmacia.getNome());
		loc.setLatitude(farmacia.getLat().floatValue());
		loc.setLongitude(farmacia.getLon().floatValue());

		textView1.setText(farmacia.getNomeFarmacia());
		textView2.setText(farmacia.getNome() + " - " + farmacia.getCognome());
		textView3.setText(farmacia.getIndirizzo());
		// distanceTo returns metres, so dividing by 1000 gives km. The reference point is
		// FreeActivity.ultima, the user's last stored location.
		textView4.setText("Distanza "
				+ formatter.format(FreeActivity.ultima.distanceTo(loc) / 1000)
				+ " km");
		textView5.setText(farmacia.getSitoWeb());
		textView6.setText(farmacia.getEmail());

		textView5.setOnClickListener(clickListener);
		textView6.setOnClickListener(clickListener);
		ArrayList<Test> servizi = farmacia.getServizi();
		popolare(servizi);
		Helper.getListViewSize(lv, main);
		return layout;
	}

	/**
	 * Static, so it inflates rows through the static main from BaseFreeFragment. getItem and
	 * getItemId return placeholders, so only getCount and getView drive the list.
	 */
	public static class testEanalisiAdapter extends BaseAdapter {
		ArrayList<Test> tests;

		public testEanalisiAdapter(ArrayList<Test> tests) {
			super();
			this.tests = tests;
		}

		@Override
		public int getCount() {
			return tests.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderItem viewHolder = null;
			// A new row is inflated only when no recycled view is offered. Its holder is stored in
			// the tag so recycled rows skip findViewById.
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) main.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_servizio_singolo,
						parent, false);
				viewHolder = new ViewHolderItem();
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			Test servizio = tests.get(position);
			// Each service is shown as a dash followed by its name.
			viewHolder.textView1.setText("- " + servizio.getNome());
			return convertView;
		}

		class ViewHolderItem {
			TextView textView1;
		}

	}

	/**
	 * The Boolean result has three states: null means no parsed reply, because of a network or
	 * parse failure; true or false is the stato reported by the server.
	 */
	public class ChiamataPOSTofferte extends AsyncTask<String, Void, Boolean> {
		MultipartEntity entity;
		public HttpPost httppost;
		ProgressDialog pd;
		Offerta.OffertaJSON json;

		public ChiamataPOSTofferte(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner can be dismissed with Back but not by touching outside. Cancelling
			// aborts the HTTP request and cancels the task, so onPostExecute is skipped and the
			// empty onCancelled runs instead.
			pd = new ProgressDialog(main);
			pd.setMessage("Caricando offerte...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// httppost is null if the user cancels before doInBackground has created the
					// request.
					if (httppost != null)
						httppost.abort();
					cancel(true);
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before any popup or fragment change that dopoWS triggers.
			Utils.dismiss(pd, main);
			dopoWS(result);
		}

		public void dopoWS(Boolean result) {
			// A null result only ever comes from the exception path in doInBackground, so it is
			// reported as a connection problem.
			if (result == null) {
				Utils.popup(
						"Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);
			} else {
				if (result) {
					// TUTTO OK
					if (json.getOfferte().size() == 0) {
						Utils.popup("Nessuna promo",
								"Nessuna promo attiva per la farmacia selezionata",
								main);
					} else {
						// load offerte
						main.addFragments(
								FreeActivity.currentSelectedTab,
								new elencoPromoCategoria(json.getOfferte()), true, true, null);

					}
				} else {
					// controllo se sono rimasto offline oppure
					// se l'hashcode è scaduta
					if (!json.getStatohashcode()) {

						Utils.popupFinish(json.getDescrizione(), main);
					} else {
						Utils.popup(null, json.getDescrizione(), main);
					}
				}
			}

		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			for (int i = 0; i < params.length; i++) {
				System.out.println(params[i]);
			}
			// Stays null whenever execute, reading or parsing throws, because the catch only
			// prints the trace.
			Boolean result = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				Gson gson = new Gson();
				InputStream inputStream = ent.getContent();
				Reader reader = new InputStreamReader(inputStream);
				// Gson reads the whole response stream; the InputStreamReader decodes it with the
				// platform default charset.
				json = gson.fromJson(reader, Offerta.OffertaJSON.class);
				result = json.getStato();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on both the success and the failure path, because the catch block does not
			// return.
			httpclient.getConnectionManager().shutdown();

			return result;
		}

		protected void onProgressUpdate(String... values) {
		}
	}
}
