/*
 * Shows a list of news items, introduced by a fixed description line, and opens a detail fragment
 * for the tapped one. On resume, a ChiamataPOST fetches the items with the session hash code only
 * while the cached notizie list is empty; otherwise the cached items are bound again. The task
 * parses the JSON reply with Gson into a three-way Boolean, where null means failure, true success
 * and false refusal, and dopoWS turns each case into a list, a popup, or both.
 */
package farma.r.premium.notizie;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.var.WS;
import farma.r.premium.PremiumActivity;
import farma.r.resources.BasePremiumFragment;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Notizia;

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

public class mainNotizieFragment extends BasePremiumFragment {
	View layout;
	ListView lv;
	TextView testoTV;

	/**
	 * Starts empty so the first resume fetches; replaced by the server list, or by a new empty
	 * list after a failure, which keeps the next resume retrying.
	 */
	ArrayList<Notizia> notizie = new ArrayList<Notizia>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The last two arguments ensure LayoutParams are inflated
		// properly.
		if (container == null) {
			// No container, so there is no view to create
			return null;
		}

		layout = inflater.inflate(R.layout.premium_tab, container, false);

		lv = (ListView) layout.findViewById(R.id.listView1);

		testoTV = (TextView) layout.findViewById(R.id.testoTV);
		// The shared premium_tab layout's text view is made visible here and given this screen's
		// description.
		testoTV.setVisibility(View.VISIBLE);

		testoTV.setText("Elenco aggiornato di notizie medico/farmaceutiche, informazioni relative a fiere e manifestazioni.");

		return layout;

	}

	@Override
	public void onResume() {
		super.onResume();

		// If building the hashcode part throws, the error is only printed and the request goes out
		// without that field.
		if (notizie.size() == 0) {
			MultipartEntity entity = new MultipartEntity();
			Charset charset = Charset.forName("UTF-8");
			try {
				entity.addPart("hashcode",
						new StringBody(PremiumActivity.risposta.getHashCode(), charset));

			} catch (Exception e) {
				e.printStackTrace();
			}

			ChiamataPOST chiamata1 = new ChiamataPOST(entity);
			chiamata1.execute(WS.news);
		} else {
			popolareNotizie(notizie);
		}
	}

	private void popolareNotizie(ArrayList<Notizia> notizie) {

		lv.setAdapter(null);
		// A new adapter is built each time, wrapping the given list directly rather than a copy.
		lv.setAdapter(new NotizieAdapter(notizie));
		lv.setOnItemClickListener(itemClickListener);
	}

	public class NotizieAdapter extends BaseAdapter {
		ArrayList<Notizia> notizie;

		public NotizieAdapter(ArrayList<Notizia> notizie) {
			super();
			this.notizie = notizie;
		}

		@Override
		public int getCount() {
			return notizie.size();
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
			ViewHolderItem viewHolder;
			// Rows are read by position from the adapter's own list, the same one the click
			// listener indexes as long as the field has not been replaced since.
			Notizia notizia = notizie.get(position);

			// inflate new layout and setup view holder in case of convertview
			// == null
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.item1, parent, false);

				viewHolder = new ViewHolderItem();
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);

				convertView.setTag(viewHolder);
			}
			// view already defined, retrieve view holder
			else {
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			viewHolder.textView1.setText(notizia.getTitolo());

			return convertView;
		}
	}

	class ViewHolderItem {
		TextView textView1;
	};

	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> {
		public HttpPost httppost;
		Gson gson;
		Notizia.NotiziaJSON risposta;
		MultipartEntity entity;

		public ChiamataPOST(MultipartEntity entity2) {
			this.entity = entity2;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The loading placeholder stays until dopoWS binds a real or empty list.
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

				httppost = new HttpPost(urls[0]);
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				gson = new Gson();

				Reader reader;

				InputStream input = resEntity.getContent();
				// No charset is given, so the reply is decoded with the platform default charset.
				reader = new InputStreamReader(input);

				risposta = gson.fromJson(reader, Notizia.NotiziaJSON.class);

				ritorno = risposta.getStato();
			} catch (Exception e) {
				e.printStackTrace();
				// After any failure risposta is set to an empty object so it is never left null,
				// and the null result sends dopoWS down the connection-error branch.
				risposta = new Notizia.NotiziaJSON();
				ritorno = null;
			}

			httpclient.getConnectionManager().shutdown();
			return ritorno;
		}

		// Call after doInBackground method
		protected void onPostExecute(Boolean result) {

			dopoWS(result);
		}

		protected void onCancelled() {

		}

		protected void onProgressUpdate(String... progress) {

		}

		public void dopoWS(Boolean result) {

			if (result == null) {

				Utils.popup(
						"Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);

				// An empty list replaces the loading placeholder; being empty, it also makes the
				// next onResume try again.
				notizie = new ArrayList<Notizia>();
				popolareNotizie(notizie);
			} else if (result) {

				notizie = risposta.getNotizie();

				popolareNotizie(notizie);

			} else {

				// When the hash code flag is false the description goes to popupFinish and the
				// list is left unchanged; otherwise a plain popup is shown and the list is
				// emptied.
				if (!risposta.getStatohashcode()) {
					Utils.popupFinish(risposta.getDescrizione(), main);
				} else {

					Utils.popup(null, risposta.getDescrizione(), main);
					notizie = new ArrayList<Notizia>();
					popolareNotizie(notizie);
				}

			}

		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// The tapped item is passed into a new mainNotizieFragment2 and added through
			// main.addFragments under the tag "notizie".
			main.addFragments("notizie", new mainNotizieFragment2(
					notizie.get(position)), true, true, null);
		}
	};

}
