/*
 * Shows the list of drug-search responses and opens the pharmacies of the one the user taps. The
 * list either comes through the constructor or, when it is null, is fetched on every resume by
 * posting the user's hashcode to WS.risposteFarmaco. ChiamataPOSTRisposte puts a loader adapter on
 * the list while the request runs, parses a FarmacoRispostaJSON, and in dopoWS either fills the
 * list with popolare or clears it. A tap pushes an elencoFarmaciaFragment built from the chosen
 * response's Farmacia list.
 */
package farma.r.free.fragments.servizi.cercafarmaco;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import farma.r.free.fragments.servizi.elencofarmacie.elencoFarmaciaFragment;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Farmacia;
import farma.r.var.FarmacoRisposta;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class risposteFarmacoFragment extends BaseFreeFragment {
	
	/**
	 * Passing a list skips the network call in onResume. The no-argument constructor leaves
	 * risposta null, so the screen fetches instead.
	 */
	public risposteFarmacoFragment(ArrayList<FarmacoRisposta> risposta) {
		this.risposta = risposta;
	}
	public risposteFarmacoFragment() {
	}
	
	View layout;
	ArrayList <FarmacoRisposta> risposta;
	ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//inflate the right fragment //
		if(container==null) {
			return null;
		}
		layout = inflater.inflate(R.layout.risposte, container, false);
		// lv must be set here before onResume or the task use it; onResume runs after
		// onCreateView, so the order holds.
		lv = (ListView) layout.findViewById(R.id.listView1);
		
		
		return layout;
	} 

	
	@Override
	public void onResume() {
		super.onResume();
		// Fetched results go straight to popolare and are never stored in risposta, so while it is
		// null every resume posts again.
		if(risposta == null) { 
			MultipartEntity entity = new MultipartEntity();
			Charset cs = Charset.forName("UTF-8");
			try {
				entity.addPart("hashcode",new StringBody((FreeActivity.risposta.getHashCode()), cs));
				
				System.out.println(FreeActivity.risposta.getHashCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChiamataPOSTRisposte chiamata = new ChiamataPOSTRisposte(entity);
			chiamata.execute(new String[] {WS.risposteFarmaco});
			
		}
		else popolare(risposta);
	}
	
	public void popolare(ArrayList <FarmacoRisposta> risposta) {
		// The old adapter is removed first, then the new one is set over the given list. The
		// parameter shadows the field, so the click listener reads the list passed in.
		lv.setAdapter(null);
		lv.setAdapter(new FarmaciAdapter(risposta));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row n of the adapter is element n of the same list, so position picks the tapped
				// response directly.
				ArrayList <Farmacia> farmacieRisposta = risposta.get(position).getFarmacie();
				System.out.println("farmacie: "+risposta.get(position).getFarmacie().size());
				main.addFragments("servizi", new elencoFarmaciaFragment(farmacieRisposta, false, false), true, true, null);
			}
		});
	}
	
	public class FarmaciAdapter extends BaseAdapter {


		ArrayList <FarmacoRisposta> farmaci;
		

		public FarmaciAdapter(ArrayList <FarmacoRisposta> list) {
			farmaci = list;
		}

		@Override
		public int getCount() {
			return farmaci.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders, so the click handler works from position
			// and not from them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolderItem holder;
			// ViewHolder pattern: a row is inflated only when there is no recycled view, and its
			// TextView is cached in the tag so recycled rows just get new text.
			final FarmacoRisposta farm = farmaci.get(position);
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.item1, parent, false);
				holder = new ViewHolderItem();

				holder.textView1 = (TextView) view.findViewById(R.id.textView1);

				view.setTag(holder);

			}
			else {
				holder = (ViewHolderItem) view.getTag();
			}
			
			holder.textView1.setText(farm.getFarmaco());

			return view;
		}


	}
	
	class ViewHolderItem{
		TextView textView1;
	}
	
	public class ChiamataPOSTRisposte extends AsyncTask<String, Void, Boolean> {

		MultipartEntity entity;
		/**
		 * Kept as a field so dopoWS on the UI thread can read what doInBackground parsed.
		 */
		FarmacoRisposta.FarmacoRispostaJSON json;
		ProgressDialog pd;
		public HttpPost httppost;
		public ChiamataPOSTRisposte(MultipartEntity me) {
			entity = me;
			System.out.println("CHIAMATAPOSTRISPOSTE");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loader adapter shows a loading state until dopoWS replaces it with results or
			// sets the adapter to null.
			lv.setAdapter(new LoaderListView(main));
			
			
			
		}

		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onPostExecute(final Boolean result) {
			dopoWS(result);
		}

		@Override
		protected void onCancelled() {
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			for(int i=0; i<params.length; i++)
				System.out.println(params[i]);
			
			HttpClient client = new DefaultHttpClient();

			Boolean stato;

			try {
				httppost = new HttpPost(params[0]);
				
				httppost.setEntity(entity);
				HttpResponse response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				Gson gson = new Gson();
				InputStream is= entity.getContent();
				InputStreamReader isr = new InputStreamReader(is);
				json = gson.fromJson(isr, FarmacoRisposta.FarmacoRispostaJSON.class);
				Log.i("JSON", gson.toJson(json));
				stato = json.getStato();
			} catch (Exception e) {
				e.printStackTrace();
				// json is not replaced on failure, but the null branch of dopoWS never reads it.
				stato = null;
			}
			client.getConnectionManager().shutdown();
			return stato;
		}
		
		/**
		 * null shows the connection popup and empties the list; true shows json.getFarmaci();
		 * false with getStatohashcode false goes to popupFinish; otherwise the list is just
		 * emptied.
		 */
		public void dopoWS(Boolean result) {
			if(result==null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", main);
				lv.setAdapter(null);
			}
			else if(result) {
				popolare(json.getFarmaci());
			}
			else {
				if(!json.getStatohashcode())
					Utils.popupFinish(json.getDescrizione(), main);
				else {
					lv.setAdapter(null);
				}
			}
		}


	}

}
