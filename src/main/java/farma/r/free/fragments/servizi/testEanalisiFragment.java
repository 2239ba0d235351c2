/*
 * Shows the available tests and analyses as a list of icons and opens the pharmacies that offer
 * the one the user taps. The tests field works as a cache: onResume posts the user's hashcode to
 * WS.testEanalisi only while it is empty, and otherwise refills the list from it. ChiamataPOST
 * shows a loader adapter during the request, parses a Test.TestRisposta, and in dopoWS either
 * stores and shows the results or resets the cache and clears the list. Banners 1 and 3 are
 * requested when the view is created, and banner3 is hidden when it is destroyed.
 */
package farma.r.free.fragments.servizi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.free.fragments.servizi.elencofarmacie.elencoFarmaciaFragment;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.ImageLoadingListener1;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Test;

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

public class testEanalisiFragment extends BaseFreeFragment {
	
	View layout;
	ListView lv;
	/**
	 * Starts empty so that the first onResume fetches. Every failure path in dopoWS resets it to a
	 * new empty list, so the next resume tries again.
	 */
	ArrayList <Test> tests = new ArrayList <Test>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//inflate the right fragment //
		if(container==null) {
			return null;
		}
		layout = inflater.inflate(R.layout.test_e_analisi, container, false);
		lv = (ListView) layout.findViewById(R.id.listView1);

			main.chiamataBanners(1);
		main.chiamataBanners(3);

		return layout;
	} 

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FreeActivity.banner3.setImageBitmap(null);
		FreeActivity.banner3.setVisibility(View.GONE);
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(tests.size()==0) {	
			MultipartEntity entity = new MultipartEntity();
			Charset cs = Charset.forName("UTF-8");
			try {
				// Errors are only printed; the request is sent even without the hashcode part.
				entity.addPart("hashcode",new StringBody((FreeActivity.risposta.getHashCode()), cs));	

			} catch (Exception e) {
				e.printStackTrace();
			}
			new ChiamataPOST(entity).execute(WS.testEanalisi);
		}
		else popolare(tests);
	}
	
	
	
	/*
	 * Popolare lista
	 */
	public void popolare(ArrayList <Test> list) {
		
		
		lv.setAdapter(null);
		lv.setAdapter(new testEanalisiAdapter(list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				

				// Reads the tests field, not the list parameter. Both callers pass tests, so the
				// position matches the row that was tapped.
				main.addFragments("servizi", new elencoFarmaciaFragment(WS.farmaciaDeterminatoTest, true, tests.get(position).getId()), true, true, null);
			}
		});

	}
	
	/**
	 * A static nested class has no enclosing instance, so it reaches the activity through the
	 * class-level field testEanalisiFragment.main.
	 */
	public static class testEanalisiAdapter extends BaseAdapter {

		ArrayList <Test> tests;


		public testEanalisiAdapter(
				ArrayList <Test> list) {
			tests = list;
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
			View view = convertView;
			ViewHolderItem holder;
			final Test test = tests.get(position);
			// A row is inflated and its ImageView and ProgressBar are cached only when there is no
			// recycled view.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) testEanalisiFragment.main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.item_servizi2, parent, false);
				holder = new ViewHolderItem();

				holder.immagineServizio = (ImageView) view.findViewById(R.id.immagineServizio);
				holder.progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);

				view.setTag(holder);

			} else {
				holder = (ViewHolderItem) view.getTag();
			}


			// Called on every getView, so a recycled row is loaded with the icon URL of its new
			// position. The listener is given both the image view and the row's progress bar.
			FreeActivity.imageLoader.displayImage(test.getIcona(), holder.immagineServizio, FreeActivity.ILoptions, new ImageLoadingListener1(holder.immagineServizio, holder.progressBar1));

			return view;
		}


		class ViewHolderItem{
			ImageView immagineServizio;
			ProgressBar progressBar1;

		}

	}
	
	
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> {


		MultipartEntity entity;
		Test.TestRisposta risposta;
		public HttpPost httppost;
		public ChiamataPOST(MultipartEntity me) {
			entity = me;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears any previous list, then shows the loader adapter until dopoWS sets the
			// outcome.
			lv.setAdapter(null);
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
				risposta = gson.fromJson(isr, Test.TestRisposta.class);

				stato = risposta.getStatus();
			} catch (Exception e) {
				e.printStackTrace();
				stato = null;
				// Keeps risposta non-null after a failure; the null stato is what dopoWS checks.
				risposta = new Test.TestRisposta();
				
			}
			client.getConnectionManager().shutdown();
			return stato;
		}
		
		/**
		 * null shows the connection popup and resets; false with getStatohashcode false goes to
		 * popupFinish; false otherwise shows the server description and resets; true stores
		 * getResults() in tests and shows them, so later resumes skip the request.
		 */
		public void dopoWS(Boolean result) {
			if(result==null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", main);
				tests = new ArrayList <Test> ();
				lv.setAdapter(null);
			
			}
			else if(!result) {
				if(!risposta.getStatohashcode()) {
					Utils.popupFinish(risposta.getDescrizione(), main);
				}
				else {
					Utils.popup(null, risposta.getDescrizione(), main);
					tests = new ArrayList <Test> ();
					lv.setAdapter(null);
					
				}
			}
			else {
				tests = risposta.getResults();
				popolare(tests);
			}
		}
		
		
	}
}
