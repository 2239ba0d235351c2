/*
 * Fetches a list of StranoMaVero entries from WS.stranoMaVero and shows each one as a row holding
 * its title and text. onResume reuses items that are already loaded. Otherwise it posts the
 * hashcode from either FreeActivity.risposta or PremiumActivity.risposta as a UTF-8 multipart
 * field and runs ChiamataPOSTadd. That task shows a loader, parses the JSON reply with Gson off
 * the UI thread, and on success stores the items and rebinds the list. The host activity is held
 * in a static field set by the constructor and is used by the adapter, the task and the popups.
 */
package farma.r.giochi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.StranoMaVero;
import farma.r.var.WS;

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

public class StranoMaVeroGiocoFragment extends Fragment {

	View layout;
	ListView lv;
	ArrayList<StranoMaVero> items = new ArrayList<StranoMaVero>();
	/**
	 * Static, so every instance shares it and the most recently constructed fragment's activity
	 * replaces any earlier one.
	 */
	public static Activity main;

	public StranoMaVeroGiocoFragment(Activity main) {
		StranoMaVeroGiocoFragment.main = main;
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		layout = inflater.inflate(R.layout.gioco_stranomavero, container, false);
		lv = (ListView) layout.findViewById(R.id.listView1);

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-empty list means an earlier load succeeded. If the server returns an empty list,
		// size stays 0 and the request is sent again on every resume.
		if (items.size() > 0) {
			popolare(items);
		} else {
			MultipartEntity multipart = new MultipartEntity();
			Charset charset = Charset.forName("UTF-8");
			try {

				if (main instanceof FreeActivity) {
					multipart.addPart("hashcode", new StringBody(
							FreeActivity.risposta.getHashCode(), charset));
				} else {
					multipart.addPart("hashcode", new StringBody(
							PremiumActivity.risposta.getHashCode(), charset));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The endpoint URL becomes params[0] in doInBackground.
			new ChiamataPOSTadd(multipart).execute(WS.stranoMaVero);
		}
	}

	public void popolare(ArrayList<StranoMaVero> lista) {
		lv.setAdapter(null);
		lv.setAdapter(new StranoMaVeroAdapter(lista));
	}

	public class StranoMaVeroAdapter extends BaseAdapter {

		ArrayList<StranoMaVero> lista = new ArrayList<StranoMaVero>();

		public StranoMaVeroAdapter(ArrayList<StranoMaVero> myList) {
			lista = myList;
		}

		@Override
		public int getCount() {
			return lista.size();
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

			StranoMaVero rItem = lista.get(position);
			ViewHolderItem viewHolder;

			// A row is inflated only when none is recycled, and both TextViews are cached in the
			// tag for reuse.
			if (convertView == null) {

				LayoutInflater vi;
				vi = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_gioco_stranomavero,
						parent, false);

				viewHolder = new ViewHolderItem();
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				viewHolder.textView2 = (TextView) convertView
						.findViewById(R.id.textView2);

				convertView.setTag(viewHolder);
			} else {
				// recover holder
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			viewHolder.textView1.setText(rItem.getTitolo());
			viewHolder.textView2.setText(rItem.getTesto());

			return convertView;
		}

		class ViewHolderItem {
			TextView textView1;
			TextView textView2;
		}
	}
	
	public class ChiamataPOSTadd extends AsyncTask<String, Void, Boolean> {

		public HttpPost httppost;
		MultipartEntity entity;

		StranoMaVero.StranoMaVeroJSON item;

		public ChiamataPOSTadd(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lv.setAdapter(new LoaderListView(main));
		}

		@Override
		protected Boolean doInBackground(String... params) {

			for (int i = 0; i < params.length; i++) {
				System.out.println(params[i]);
			}

			HttpClient httpclient = new DefaultHttpClient();
			Boolean stato = null;

			try {

				httppost = new HttpPost(params[0]);

				httppost.setEntity(entity);

				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();

				Gson gson = new Gson();

				InputStream is = ent.getContent();
				// Gson reads straight from the response stream without first building a string;
				// the reader is closed and the connection manager shut down after parsing.
				Reader reader = new InputStreamReader(is);

				item = gson.fromJson(reader, StranoMaVero.StranoMaVeroJSON.class);
				reader.close();
				httpclient.getConnectionManager().shutdown();

				// Any exception above leaves stato null, and dopoWS reports that as a connection
				// failure.
				stato = item.getStato();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return stato;

		}

		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the host activity is gone or finishing, dopoWS is skipped, so no popup or list
			// update reaches a closing activity.
			if (main != null && !main.isFinishing()) {
				dopoWS(result);
			}
		}

		@Override
		protected void onCancelled() {

		}

		public void dopoWS(Boolean result) {

			// Null shows the connection popup, true installs the returned items, and false shows
			// the server's description through popupFinish or popup depending on
			// getStatohashcode().
			if (result == null) {
				Utils.popup("Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);
			} else if (result) {

				// Storing the items makes the next onResume rebind from them instead of sending
				// the request again.
				items = item.getStranoMaVero();
				popolare(items);
			} else {
				if (!item.getStatohashcode()) {
					Utils.popupFinish(item.getDescrizione(), main);
				} else {
					Utils.popup(null, item.getDescrizione(), main);
				}

			}
		}
	}

}
