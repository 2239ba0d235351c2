/*
 * Searches medicines by name on the server and lists the matches. When the keyboard's search
 * action fires with at least four characters, the code builds a multipart form and runs
 * ChiamataPOST against WS.farmaci. The form carries the host's hashcode, tipo_ricerca set to
 * CAT_NOME, and the typed text as idcat. The task shows a loader in the list, posts the form in
 * the background and parses the reply with Gson, then turns the reply's stato into one of three
 * outcomes. On success popolare fills the list, and tapping a row opens RicercaLaMiaMedicina2 with
 * that Item1.
 */
package farma.r.giochi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class RicercaLaMiaMedicina extends Fragment {

	View layout;
	ListView lv;
	EditText ricercaET;
	Activity main;

	public RicercaLaMiaMedicina(Activity main) {

		this.main = main;

	}

	/**
	 * Leaves main null; it is assigned only by the one-argument constructor.
	 */
	public RicercaLaMiaMedicina() {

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

		if (container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.ricerca_lamiamedicina, container,
				false);

		lv = (ListView) layout.findViewById(R.id.listView1);
		ricercaET = (EditText) layout.findViewById(R.id.ricercaET);

		ricercaET.setOnEditorActionListener(actionListener);

		ricercaET.setHint("Inserisci nome");

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-applies azzurro1 on every resume, including when the screen returns from the back
		// stack, so a colour set meanwhile by another fragment on the same host is overwritten.
		if (main instanceof FreeActivity) {

			((FreeActivity) main).setTitoloSfondo(R.color.azzurro1);
		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
	};

	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean consumed = false;
			// Any other editor action returns false, leaving it to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				Utils.chiudereKeyboard(main);

				// Counts raw characters, including spaces. For example, "asp" (3) only shows the
				// popup and sends nothing, while "aspi" (4) sends a request.
				if (ricercaET.getText().length() < 4) {

					Utils.popup("Numero caratteri",
							"Inserire una ricerca di almeno 4 caratteri", main);
				} else {

					MultipartEntity entity = new MultipartEntity();
					Charset charset = Charset.forName("UTF-8");

					// If building a part throws, the exception is only printed and the request is
					// still sent with whatever parts were added before the failure.
					try {

						if (main instanceof FreeActivity) {
							entity.addPart(
									"hashcode",
									new StringBody(
											FreeActivity.risposta
													.getHashCode(), charset));
						} else {

							entity.addPart(
									"hashcode",
									new StringBody(
											PremiumActivity.risposta
													.getHashCode(), charset));
						}

						entity.addPart("tipo_ricerca", new StringBody(
								LaMiaMedicinaFragment.CAT_NOME, charset));
						entity.addPart("idcat", new StringBody(ricercaET
								.getText().toString(), charset));

					} catch (Exception e) {

						e.printStackTrace();
					}

					// A new task is made for each search because an AsyncTask instance can be
					// executed only once.
					ChiamataPOST chiamata = new ChiamataPOST(entity);
					chiamata.execute(WS.farmaci);

					consumed = true;
				}
			}
			return consumed;
		}
	};

	/**
	 * Runs the POST off the main thread. It keeps the parsed reply in json so that dopoWS, on the
	 * main thread, can read its results and messages after doInBackground returns.
	 */
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> {

		public HttpPost httppost;
		MultipartEntity entity;
		Item1.Item1JSON json;

		public ChiamataPOST(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Replaces whatever the list showed with a loader while the request runs; every
			// outcome later replaces or clears this adapter except the connection-error popup.
			lv.setAdapter(new LoaderListView(main));

		}

		@Override
		protected Boolean doInBackground(String... sUrl) {

			// Only sUrl[0] is posted; any further URLs are just printed.
			for (int y = 0; y < sUrl.length; y++) {
				System.out.println(sUrl[y]);
			}
			HttpClient httpclient = new DefaultHttpClient();
			Boolean app = null;

			try {

				httppost = new HttpPost(sUrl[0]);
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity resEntity_ = response.getEntity();

				Gson gson = new Gson();

				InputStream is = resEntity_.getContent();
				Reader reader = new InputStreamReader(is);
				json = gson.fromJson(reader, Item1.Item1JSON.class);
				reader.close();
				httpclient.getConnectionManager().shutdown();

				// The reply's stato becomes the task result. Any exception, whether from the
				// network, the stream or a reply that yields no object, leaves the result null.
				app = json.getStato();

			} catch (Exception e) {
				app = null;
				e.printStackTrace();
			}

			return app;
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

			// null means no usable reply, true means results arrived, and false carries a server
			// description.
			if (result == null) {
				Utils.popup("Connessione assente",
						"Verificare lo stato della connessione e riprovare in seguito",
						main);

			} else {
				if (result) {

					popolare(json.getResults());

				} else {
					// When statohashcode is false the description goes to popupFinish; otherwise
					// it goes to a plain popup and the loader is cleared from the list.
					if (json.getStatohashcode() == false) {
						Utils.popupFinish(json.getDescrizione(), main);
					} else {
						Utils.popup(null, json.getDescrizione(), main);
						lv.setAdapter(null);
					}

				}
			}

		}
	}

	/**
	 * results is final so the row listener can index into it. The tapped position arg2 picks the
	 * Item1 directly, so the adapter's getItem is never used.
	 */
	public void popolare(final ArrayList<Item1> results) {

		lv.setAdapter(null);

		lv.setAdapter(new CatFarmaciAdapter(results));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (main instanceof PremiumActivity) {

					((PremiumActivity) main).addFragments(
							PremiumActivity.currentSelectedTab,
							new RicercaLaMiaMedicina2(main, results.get(arg2)),
							true, true, null);
				} else {

					((FreeActivity) main).addFragments(
							FreeActivity.currentSelectedTab,
							new RicercaLaMiaMedicina2(main, results.get(arg2)),
							true, true, null);
				}

			}
		});

	}

	public class CatFarmaciAdapter extends BaseAdapter {

		public CatFarmaciAdapter(ArrayList<Item1> lista) {

			this.lista = lista;
		}

		/**
		 * Field initializers run before the constructor body, so this empty list is always
		 * replaced by the constructor argument.
		 */
		ArrayList<Item1> lista = new ArrayList<Item1>();

		class ViewHolderItem {

			TextView textView1;
		}

		@Override
		public int getCount() {
			return lista.size();
		}

		/**
		 * Returns null and 0 for every row; callers take items from the list passed in instead.
		 */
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

			Item1 item = lista.get(position);

			ViewHolderItem viewHolder;

			// A recycled row already carries its ViewHolderItem in its tag, so inflating and the
			// findViewById lookup happen only for new rows.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) main
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.item_gioco2, parent,
						false);

				viewHolder = new ViewHolderItem();

				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);

				convertView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			viewHolder.textView1.setText(item.getNome());

			return convertView;
		}

	}

}
