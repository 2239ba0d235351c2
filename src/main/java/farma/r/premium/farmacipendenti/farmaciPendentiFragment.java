/*
 * Shows the premium user's list of pending items and lets them confirm active ones, with each
 * server exchange done as a multipart POST carrying the session hash code. On resume, a
 * ChiamataPOST fetches the list only while the cached farmaciPendenti is empty; otherwise the
 * cached list is bound again. Both AsyncTasks parse the JSON reply with Gson and return a
 * three-way Boolean: null when the request or parsing failed, true on success, false when the
 * server refused. Tapping an active row sends its id through ChiamataPOSTverifica, which on
 * success marks that row inactive in the shared list and asks the shared adapter to redraw.
 */
package farma.r.premium.farmacipendenti;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.var.WS;
import farma.r.premium.PremiumActivity;
import farma.r.resources.BasePremiumFragment;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.FarmacoRisposta;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class farmaciPendentiFragment extends BasePremiumFragment {
	View layout;

	ListView lv;
	/**
	 * Starts empty so the first onResume triggers a fetch; a successful fetch replaces it, and the
	 * click listener and verify task index into it by row position.
	 */
	ArrayList<FarmacoRisposta.FarmacoPendente> farmaciPendenti = new ArrayList<FarmacoRisposta.FarmacoPendente>();

	
	/**
	 * Kept as a field so ChiamataPOSTverifica can call notifyDataSetChanged; it is only set by
	 * popolarePendenti, which also installs the click listener, so a row tap always finds it
	 * assigned.
	 */
	FarmaciPendentiAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The last two arguments ensure LayoutParams are inflated
		// properly.
		if (container == null) {
			// No container, so there is no view to create
			return null;
		}

		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		layout = inflater.inflate(R.layout.premium_farmaci_pendenti,
				container, false);

		lv = (ListView) layout.findViewById(R.id.listView1);

		
		return layout;

	}

	@Override
	public void onResume() {
		super.onResume();

		// An empty list is the only trigger for a network call, so after a successful load,
		// returning to the fragment reuses the cached rows; if the server returned zero items,
		// every resume fetches again.
		if (farmaciPendenti.size() == 0) {

			MultipartEntity entity = new MultipartEntity();
			Charset charset = Charset.forName("UTF-8");
			// If building the part throws, the error is only printed and the request still goes
			// out, without the hashcode field.
			try {
				entity.addPart("hashcode", new StringBody(PremiumActivity.risposta.getHashCode(), charset));

				
			} catch (Exception e) {
				e.printStackTrace();
			}

			ChiamataPOST chiamata1 = new ChiamataPOST(entity);
			chiamata1.execute(WS.pendenti);
		} else {
			popolarePendenti(farmaciPendenti);
		}
	}

	private void popolarePendenti(
			ArrayList<FarmacoRisposta.FarmacoPendente> farmaciPendenti) {
		// Clearing first removes whatever adapter was there, such as the LoaderListView
		// placeholder set in onPreExecute.
		lv.setAdapter(null);
		adapter = new FarmaciPendentiAdapter(farmaciPendenti);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Holds a reference to the list it is given, not a copy, so changes made to that list (like
	 * setAttivo in the verify task) show up after notifyDataSetChanged; rows are addressed by
	 * position because getItem and getItemId carry no data.
	 */
	public class FarmaciPendentiAdapter extends BaseAdapter {
		ArrayList<FarmacoRisposta.FarmacoPendente> farmaciPendenti;

		public FarmaciPendentiAdapter(
				ArrayList<FarmacoRisposta.FarmacoPendente> farmaciPendenti) {
			super();
			this.farmaciPendenti = farmaciPendenti;
		}

		public int getCount() {
			return farmaciPendenti.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderItem viewHolder;

			FarmacoRisposta.FarmacoPendente farmaco = farmaciPendenti.get(position);

			// inflate new layout and setup view holder in case of convertview
			// == null
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.item_farmaco_pendente, parent, false);

				viewHolder = new ViewHolderItem();
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				viewHolder.radioButton1 = (ImageView) convertView
						.findViewById(R.id.radioButton1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			viewHolder.textView1.setText(farmaco.getFarmaco());
			
			// The icon is chosen on every bind because a recycled view may still show the other
			// state; an item switched off by setAttivo(0) shows pendenteno on its next redraw.
			if(farmaco.isAttivo())
			{
				viewHolder.radioButton1.setImageResource(R.drawable.pendentesi);
			}
			else
			{
				viewHolder.radioButton1.setImageResource(R.drawable.pendenteno);
			}

			return convertView;
		}
	}

	class ViewHolderItem {
		TextView textView1;
		ImageView radioButton1;
	};

	/**
	 * Fetches the pending list; the result feeds dopoWS on the UI thread, which fills the list and
	 * the tab badge.
	 */
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> {
		public HttpPost httppost;
		Gson gson;
		FarmacoRisposta.FarmacoPendente.FarmacoPendenteJSON risposta;
		MultipartEntity entity;

		public ChiamataPOST(MultipartEntity entity2) {
			this.entity = entity2;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading placeholder in the list until dopoWS replaces it with the real
			// adapter.
			lv.setAdapter(new LoaderListView(main));
		}

		// Call after onPreExecute method
		protected Boolean doInBackground(String... urls) {

			for (int i = 0; i < urls.length; i++) {
				System.out.println(urls[i]);
			}

			HttpClient httpclient = new DefaultHttpClient();

			Boolean ritorno;
			try {

				// Only the first URL is used; any others are just printed above.
				httppost = new HttpPost(urls[0]);
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				gson = new Gson();

				Reader reader;

				InputStream input = resEntity.getContent();
				// No charset is given, so the reply is decoded with the platform default charset.
				reader = new InputStreamReader(input);

				risposta = gson.fromJson(reader, FarmacoRisposta.FarmacoPendente.FarmacoPendenteJSON.class);

				// getStato yields the Boolean that decides which branch dopoWS takes.
				ritorno = risposta.getStato();
			} catch (Exception e) {
				e.printStackTrace();
				ritorno = null;
			}

			// Runs after both the success and the failure path, releasing the client's
			// connections.
			httpclient.getConnectionManager().shutdown();
			return ritorno;
		}

		// Call after doInBackground method
		protected void onPostExecute(Boolean result) {

			// onPostExecute runs on the UI thread, which is why dopoWS may touch the list and tab
			// widgets.
			dopoWS(result);
		}

		protected void onCancelled() {

		}

		protected void onProgressUpdate(String... progress) {

		}

		public void dopoWS(Boolean result) {

			if (result == null) {

				Utils.popup("Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);
			} else if (result) {

				// Replacing the field, not just the adapter's list, makes later resumes and row
				// taps see the new data.
				farmaciPendenti = risposta.getFarmaciPendenti();

				popolarePendenti(farmaciPendenti);
				
				// Guards getChildAt(0) against an empty tab widget; the first tab's badge shows
				// the count as text, e.g. 3 pending items becomes "3".
				if(main.tabHost.getTabWidget().getChildCount() > 0)
				{
					Button buttonRisposte = (Button) main.tabHost.getTabWidget().getChildAt(0)
							.findViewById(R.id.buttonPendenti);
					buttonRisposte.setText(String.valueOf(farmaciPendenti.size()));
					buttonRisposte.setVisibility(View.VISIBLE);
				}

			} else {

				// A false status is split by the hash code flag: when it is false the description
				// goes to popupFinish, otherwise to an ordinary popup.
				if (!risposta.getStatohashcode()) {
					Utils.popupFinish(risposta.getDescrizione(), main);
				} else {

					Utils.popup(null, risposta.getDescrizione(), main);
				}

			}

		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			
			// Only active items start a verification; taps on inactive rows do nothing.
			if(farmaciPendenti.get(position).isAttivo()) {
				
				MultipartEntity entity = new MultipartEntity();
				Charset charset = Charset.forName("UTF-8");
				try {
					entity.addPart("hashcode", new StringBody(PremiumActivity.risposta.getHashCode(), charset));
					// The item id is sent as its decimal text form.
					entity.addPart("id", new StringBody(String.valueOf(farmaciPendenti.get(position).getId()), charset));

					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The row position travels with the task so the reply updates the same entry.
				ChiamataPOSTverifica chiamata1 = new ChiamataPOSTverifica(entity, position);
				chiamata1.execute(WS.okFarmaco);
				
			}
			
		}
	};
	
	/**
	 * Same request and parsing path as ChiamataPOST, but shows a blocking spinner instead of the
	 * list placeholder and acts on a single row.
	 */
	public class ChiamataPOSTverifica extends AsyncTask<String, Void, Boolean> {
		public HttpPost httppost;
		Gson gson;
		FarmacoRisposta.FarmacoPendente.FarmacoPendenteJSON risposta;
		MultipartEntity entity;
		ProgressDialog pd;
		int position;

		public ChiamataPOSTverifica(MultipartEntity entity2, int position) {
			this.entity = entity2;
			this.position = position;
		}

		protected void onPreExecute() {
			// Start Progress Dialog (Message)
			super.onPreExecute();
			pd = new ProgressDialog(main);
			pd.setMessage("Caricando...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back key may cancel, but touches outside the dialog may not.
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					
					// Aborts Utils.request1 if it is set and cancels this task; a cancelled
					// AsyncTask calls onCancelled instead of onPostExecute, so the row is left
					// unchanged.
					if (Utils.request1 != null) {
						Utils.request1.abort();

					}
					cancel(true);
					
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}
		
		// Call after onPreExecute method
		protected Boolean doInBackground(String... urls) {

			for (int i = 0; i < urls.length; i++) {
				System.out.println(urls[i]);
			}

			HttpClient httpclient = new DefaultHttpClient();

			Boolean ritorno;
			try {

				httppost = new HttpPost(urls[0]);
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				gson = new Gson();

				Reader reader;

				InputStream input = resEntity.getContent();
				reader = new InputStreamReader(input);

				risposta = gson.fromJson(reader, FarmacoRisposta.FarmacoPendente.FarmacoPendenteJSON.class);

				ritorno = risposta.getStato();
			} catch (Exception e) {
				e.printStackTrace();
				ritorno = null;
			}

			httpclient.getConnectionManager().shutdown();
			return ritorno;
		}

		// Call after doInBackground method
		protected void onPostExecute(Boolean result) {

			// The result is handled first and the spinner dismissed afterwards, so the dialog
			// stays up while dopoWS reacts to the reply.
			dopoWS(result);
			Utils.dismiss(pd,main);
		}

		protected void onCancelled() {

		}

		protected void onProgressUpdate(String... progress) {

		}

		public void dopoWS(Boolean result) {

			if (result == null) {

				Utils.popup("Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);
			} else if (result) {

				// Changes the item inside the list the adapter already holds, so
				// notifyDataSetChanged is enough to redraw its icon as inactive and to make
				// further taps on it ignored.
				farmaciPendenti.get(position).setAttivo(0);
				adapter.notifyDataSetChanged();

				Utils.popup("Info",
						risposta.getDescrizione(),
						main);

			} else {

				if (!risposta.getStatohashcode()) {
					Utils.popupFinish(risposta.getDescrizione(), main);
				} else {

					Utils.popup(null, risposta.getDescrizione(), main);
				}

			}

		}
	}

}
