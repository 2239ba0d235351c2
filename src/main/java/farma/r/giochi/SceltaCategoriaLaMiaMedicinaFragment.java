/*
 * Shows a list of Item1 entries, each row displaying getNome(), and when a row is tapped opens a
 * RicercaLaMiaMedicina2 fragment for that item on the host activity's current tab. The list comes
 * from the constructor or, after ChiamataPOSTcat runs, from the server's JSON reply. The host
 * activity in main is used for the title bar in onCreate, for inflating rows and for navigation,
 * and is treated as FreeActivity whenever it is not a PremiumActivity. onResume rebinds the list,
 * so it relies on onCreateView having already set lv.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Item1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SceltaCategoriaLaMiaMedicinaFragment extends Fragment {

	View layout;
	ListView lv;

	/**
	 * The adapter and the click listener receive this list by reference; it starts empty and is
	 * replaced by the constructor or by a successful dopoWS.
	 */
	ArrayList<Item1> results = new ArrayList<Item1>();

	Activity main;

	public SceltaCategoriaLaMiaMedicinaFragment() {

	}

	public SceltaCategoriaLaMiaMedicinaFragment(Activity main,
			ArrayList<Item1> results) {
		this.main = main;
		this.results = results;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (main instanceof PremiumActivity) {
			((PremiumActivity) main).checkBar("giochi/utility");
		} else {
			FreeActivity.checkBar();
			((FreeActivity) main).setTitoloSfondo(R.color.azzurro1);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is inflated and lv is not
		// set.
		if (container == null) {
			return null;
		}

		layout = inflater.inflate(R.layout.categoria_lamiamedicina, container,
				false);
		lv = (ListView) layout.findViewById(R.id.listView1);

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on every resume makes the list show whatever results currently holds,
		// including a list set by dopoWS.
		popolare(results);

		if (main instanceof FreeActivity) {
			((FreeActivity) main).setTitoloSfondo(R.color.azzurro1);
		}
	}

	public void popolare(final ArrayList<Item1> results) {
		lv.setAdapter(null);
		lv.setAdapter(new CatFarmaciAdapter(results));

		// The listener captures the results argument, not the field, so tapping row n opens item n
		// of the list that was bound, even if the field is later replaced.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (main instanceof PremiumActivity) {
					((PremiumActivity) main).addFragments(
							PremiumActivity.currentSelectedTab,
							new RicercaLaMiaMedicina2(main, results
									.get(position)), true, true, null);
				} else {
					((FreeActivity) main).addFragments(
							FreeActivity.currentSelectedTab,
							new RicercaLaMiaMedicina2(main, results
									.get(position)), true, true, null);
				}

			}
		});

	}

	public class CatFarmaciAdapter extends BaseAdapter {

		ArrayList<Item1> lista = new ArrayList<Item1>();

		public CatFarmaciAdapter(ArrayList<Item1> results) {
			lista = results;
		}

		@Override
		public int getCount() {
			return lista.size();
		}

		@Override
		public Object getItem(int position) {
			// Lookups do not go through getItem or getItemId; the click listener indexes the bound
			// list by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Item1 sItem = lista.get(position);
			ViewHolderItem viewHolder;

			System.out.println(position);

			// A row is inflated only when there is no recycled view, and its TextView is cached in
			// the tag so reused rows skip findViewById.
			if (convertView == null) {

				LayoutInflater vi;
				vi = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_gioco2, parent, false);

				viewHolder = new ViewHolderItem();
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);

				convertView.setTag(viewHolder);
			} else {
				// recover holder
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			viewHolder.textView1.setText(sItem.getNome());

			return convertView;
		}

		class ViewHolderItem {
			TextView textView1;
		}
	}

	/**
	 * Reads line by line and appends "\n" after each line, so a body "a\nb" becomes "a\nb\n". On a
	 * read error it returns the text gathered so far, and the stream is closed in every case.
	 */
	private String convertStreamToString(java.io.InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * The caller passes the URL as the first execute argument. The task shows a loading list,
	 * posts the entity off the UI thread, parses the reply into json, and hands the status to
	 * dopoWS on the UI thread.
	 */
	public class ChiamataPOSTcat extends AsyncTask<String, Void, Boolean> {

		public HttpPost httppost;
		MultipartEntity entity;

		Item1.Item1JSON json;

		public ChiamataPOSTcat(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loader adapter stays in place until dopoWS rebinds the real list.
			lv.setAdapter(new LoaderListView(main));
		}

		@Override
		protected Boolean doInBackground(String... params) {

			for (int i = 0; i < params.length; i++) {
				System.out.println(params[i]);
			}

			HttpClient httpclient = new DefaultHttpClient();
			// Stays null on any exception, whether from the network or from parsing, and dopoWS
			// treats null as a failed connection.
			Boolean stato = null;

			try {

				// Only params[0] is used as the URL; any further params are just printed.
				httppost = new HttpPost(params[0]);

				httppost.setEntity(entity);

				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();

				Gson gson = new Gson();

				InputStream is = ent.getContent();
				String result = convertStreamToString(is);

				json = gson.fromJson(result, Item1.Item1JSON.class);

				// json is kept in a field so dopoWS can read results or the description after the
				// background step.
				stato = json.getStato();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return stato;

		}

		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			dopoWS(result);
		}

		@Override
		protected void onCancelled() {

		}

		public void dopoWS(Boolean result) {

			// A null result shows the fixed connection popup; true installs the server's results;
			// false shows the server's description.
			if (result == null) {
				Utils.popup("Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);
			} else if (result) {

				results = json.getResults();
				popolare(results);
			} else {
				// If getStatohashcode() is false, the description goes through popupFinish;
				// otherwise it goes through popup with a null title.
				if (!json.getStatohashcode()) {
					Utils.popupFinish(json.getDescrizione(), main);
				} else {
					Utils.popup(null, json.getDescrizione(), main);
				}

			}
		}
	}
}
