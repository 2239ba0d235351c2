/*
 * Shows a list of categories fetched from a web service and, when one is tapped, requests that
 * category's contents and opens a SceltaCategoriaLaMiaMedicinaFragment with them. onResume posts
 * the user's hashcode to one of two endpoints chosen by param, unless results already holds data,
 * in which case it only rebinds the list. ChiamataPOST stores the parsed list in results and calls
 * popolare, which binds CatFarmaciAdapter and installs the click handler that starts
 * ChiamataPOSTcat. Both tasks read the server's stato: null means the request or parsing failed,
 * and false shows the server's description, routed to Utils.popupFinish when getStatohashcode is
 * false.
 */
package farma.r.giochi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Item1;

import java.io.BufferedReader;
import java.io.IOException;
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

public class CategoriaLaMiaMedicina extends Fragment {
	/**
	 * Cached category list; onResume fetches only while it is empty, so a filled list survives
	 * returning to the fragment without a new request.
	 */
	ArrayList<Item1> results = new ArrayList<Item1>();
	View layout;
	ListView lv;
	/**
	 * Host activity; every branch treats anything that is not a PremiumActivity as a FreeActivity
	 * and casts accordingly.
	 */
	Activity main;
	/**
	 * Chooses the list endpoint in onResume and is also sent as tipo_ricerca when a category is
	 * tapped.
	 */
	String param;

	public CategoriaLaMiaMedicina(Activity main, String param) {
		super();
		this.main = main;
		this.param = param;
	}
	
	public CategoriaLaMiaMedicina() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Updates the host's bar before the view exists; the free host also gets the azzurro1
		// title background.
		if (main instanceof PremiumActivity)
			((PremiumActivity) main).checkBar("giochi/utility");
		else {
			FreeActivity.checkBar();
			((FreeActivity) main).setTitoloSfondo(R.color.azzurro1);
		}
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container nothing is inflated and lv stays null.
		if (container == null)
			return null;
		layout = inflater.inflate(R.layout.categoria_lamiamedicina, container,
				false);
		lv = (ListView) layout.findViewById(R.id.listView1);

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume, not just in onCreate, so the free host's title colour is
		// restored when this fragment comes back into view.
		if (main instanceof FreeActivity)
			((FreeActivity) main).setTitoloSfondo(R.color.azzurro1);
		if (results.size() == 0) {
			MultipartEntity entity = new MultipartEntity();
			Charset utf8 = Charset.forName("UTF-8");
			// If building the hashcode part throws, the error is only logged and the request is
			// still sent without that part.
			try {
				if (main instanceof FreeActivity)
					entity.addPart("hashcode", new StringBody(
							FreeActivity.risposta.getHashCode(), utf8));
				else
					entity.addPart("hashcode", new StringBody(
							PremiumActivity.risposta.getHashCode(), utf8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String URL;
			// Matching ignores case, so "Principio" also selects the active-ingredient endpoint;
			// any other value selects WS.catFarmaci.
			if (param.equalsIgnoreCase("principio"))
				URL = WS.catPrincipioAttivo;
			else
				URL = WS.catFarmaci;
			new ChiamataPOST(entity).execute(URL);
		} else
			popolare(results);
	}

	/**
	 * Reads the stream line by line and re-adds "\n" after each one, so "a\nb" comes back as
	 * "a\nb\n"; an IOException returns whatever was read so far, and the stream is closed in every
	 * case.
	 */
	private String convertStreamToString(InputStream is) {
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
	 * Loads the category list itself into lv, showing a loader row instead of a dialog.
	 */
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> {
		Item1.Item1JSON json;
		MultipartEntity entity;
		public HttpPost httppost;

		public ChiamataPOST(MultipartEntity entity) {
			super();
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so the loader adapter is visible until
			// popolare replaces it.
			lv.setAdapter(new LoaderListView(main));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			for (int i = 0; i < params.length; i++)
				System.out.println(params[i]);
			HttpClient httpclient = new DefaultHttpClient();
			// Stays null if any step throws, including a null json from an empty body, and null is
			// what dopoWS treats as a missing connection.
			Boolean stato = null;
			try {
				httppost = new HttpPost(params[0]);
				httppost.setEntity(this.entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				Gson gson = new Gson();
				InputStream is = ent.getContent();
				
				Reader reader = new InputStreamReader(is);
				json = gson.fromJson(reader, Item1.Item1JSON.class);
				reader.close();
				// Only reached when the read succeeded; on an exception the client is not shut
				// down here.
				httpclient.getConnectionManager().shutdown();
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

		/**
		 * Runs on the UI thread with doInBackground's result: null shows the connection popup,
		 * true shows the list, false shows the server's description.
		 */
		public void dopoWS(Boolean result) {
			if (result == null)
				Utils.popup("Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);
			else {
				if (result) {
					// Storing the list makes later onResume calls rebind it instead of fetching
					// again.
					results = json.getResults();
					popolare(results);
				} else {
					if (!json.getStatohashcode())
						Utils.popupFinish(json.getDescrizione(), main);
					else
						Utils.popup(null, json.getDescrizione(), main);
				}
			}
		}

	}
	
	/**
	 * Fetches the contents of one tapped category behind a cancellable progress dialog and opens
	 * them in a new fragment.
	 */
	public class ChiamataPOSTcat extends AsyncTask<String, Void, Boolean> {
		Item1.Item1JSON json;
		MultipartEntity entity;
		public HttpPost httppost;
		ProgressDialog pd;

		public ChiamataPOSTcat(MultipartEntity entity) {
			super();
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(main);
			pd.setMessage("Caricando...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling aborts the in-flight post so httpclient.execute fails in the background,
			// and cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
			// dopoWS is skipped.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (httppost != null)
						httppost.abort();
					cancel(true);
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			for (int i = 0; i < params.length; i++)
				System.out.println(params[i]);
			HttpClient httpclient = new DefaultHttpClient();
			Boolean stato = null;
			try {
				httppost = new HttpPost(params[0]);
				httppost.setEntity(this.entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				Gson gson = new Gson();
				InputStream is = ent.getContent();
				// The whole body is buffered into a string before Gson parses it.
				String result = convertStreamToString(is);
				json = gson.fromJson(result, Item1.Item1JSON.class);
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
			// The dialog is dismissed before any popup or fragment change that dopoWS may trigger.
			Utils.dismiss(pd, main);
			dopoWS(result);
		}

		@Override
		protected void onCancelled() {

		}

		public void dopoWS(Boolean result) {
			System.out.println("wewewewewewe");
			if (result == null)
				Utils.popup("Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);
			else {
				if (result) {
					// The new fragment is added to the host's currently selected tab, with the
					// same flags for both host types.
					if (main instanceof PremiumActivity)
						((PremiumActivity) main).addFragments(
								PremiumActivity.currentSelectedTab,
								new SceltaCategoriaLaMiaMedicinaFragment(main,
										json.getResults()), true, true, null);
					else
						((FreeActivity) main).addFragments(
								FreeActivity.currentSelectedTab,
								new SceltaCategoriaLaMiaMedicinaFragment(main,
										json.getResults()), true, true, null);
				} else {
					if (!json.getStatohashcode())
						Utils.popupFinish(json.getDescrizione(), main);
					else
						Utils.popup(null, json.getDescrizione(), main);
				}
			}
		}

	}

	public CategoriaLaMiaMedicina(ArrayList<Item1> results) {
		super();
		this.results = results;
	}

	/**
	 * The click handler reads from the results parameter, so position indexes the same list the
	 * adapter shows.
	 */
	public void popolare(ArrayList<Item1> results) {
		lv.setAdapter(null);
		lv.setAdapter(new CatFarmaciAdapter(results));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MultipartEntity entity = new MultipartEntity();
				Charset utf8 = Charset.forName("UTF-8");
				try {
					if (main instanceof FreeActivity)
						entity.addPart("hashcode", new StringBody(
								FreeActivity.risposta.getHashCode(), utf8));
					else
						entity.addPart("hashcode", new StringBody(
								PremiumActivity.risposta.getHashCode(), utf8));
					// Concatenating with "" turns the id into the string the StringBody needs.
					entity.addPart("idcat", new StringBody(results.get(position).getId()+"",utf8));
					entity.addPart("tipo_ricerca", new StringBody(param,utf8));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String URL = WS.farmaci;
				ChiamataPOSTcat chiamata = new ChiamataPOSTcat(entity);
				chiamata.execute(URL);
			}
		});
	}

	/**
	 * getItem and getItemId return placeholders, so callers must read rows from the list, as the
	 * click handler does.
	 */
	public class CatFarmaciAdapter extends BaseAdapter {
		ArrayList<Item1> lista = new ArrayList<Item1>();

		public CatFarmaciAdapter(ArrayList<Item1> results) {
			this.lista = results;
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
			Item1 item = lista.get(position);
			ViewHolderItem viewHolder;
			// A fresh row is inflated only when there is no recycled view; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_gioco2, parent,
						false);
				viewHolder = new ViewHolderItem();
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolderItem) convertView.getTag();
			
			viewHolder.textView1.setText(item.getNome());
			return convertView;
		}

		class ViewHolderItem {
			TextView textView1;
		}
	}

}
