/*
 * Downloads the list of service sectors from a web service and shows them as icon rows. Tapping a
 * row opens the pharmacy list filtered by that sector's id. onResume sends a multipart POST
 * carrying the session hashcode, but only while the servizi list is still empty. ChiamataPOST runs
 * it in the background: it shows a loading adapter first, parses the JSON reply with Gson, then
 * stores and shows the result or reports an error. After that, the cached list is simply shown
 * again on later resumes.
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
import farma.r.var.Servizio;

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

public class serviziSettoreFragment extends BaseFreeFragment{
	View layout;
	ListView lv;
	/**
	 * Empty until a successful reply. It is then replaced by the list parsed from the server, and
	 * both the adapter and the click listener read from it.
	 */
	ArrayList<Servizio> servizi=new ArrayList<Servizio>();	

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (container == null) {
            return null;
        }
		else{
			layout=inflater.inflate(R.layout.free_elenco_servizi, container, false);
			lv=(ListView)layout.findViewById(R.id.listView1);
			
			
			main.chiamataBanners(3);
			
			return layout;		
		}
	}
	public void onDestroyView(){
		super.onDestroyView();
		
		FreeActivity.banner3.setImageBitmap(null);
		FreeActivity.banner3.setVisibility(View.GONE);
		
	}
	public void onResume(){
		super.onResume();
		// An empty list, whether after a failed call or an empty reply, starts a new request on
		// the next resume.
		if(servizi.size()==0){
			MultipartEntity reqEntity = new MultipartEntity();
			Charset chars = Charset.forName("UTF-8");
			// add params
			try {

				// If adding the hashcode part fails, the error is printed and the request is still
				// sent without it.
				reqEntity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(), chars));
			} catch (Exception e) {
				e.printStackTrace();
			}

			ChiamataPOST chiamata = new ChiamataPOST(reqEntity);

			chiamata.execute(WS.serviziPerSettore);
		}else{
			popolare(servizi);
		}
	}
	
	public void popolare(ArrayList<Servizio> lista){
		// Clearing the adapter first makes the list drop its current rows, including the loader
		// rows put there by onPreExecute, before the new adapter is set.
		lv.setAdapter(null);
		lv.setAdapter(new ListaServiziAdapter(lista));		
		lv.setOnItemClickListener(itemClickListener);
	}
	
	public class ListaServiziAdapter extends BaseAdapter {

		ArrayList<Servizio> listaServizi=new ArrayList<Servizio>();

		public ListaServiziAdapter(ArrayList<Servizio> items) {
			listaServizi = items;
		}
		@Override
		public int getCount() {
			return listaServizi.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderItem viewHolder;
			Servizio servizio=listaServizi.get(position);

			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_servizi2, parent,false);

				viewHolder = new ViewHolderItem();

				viewHolder.pb = (ProgressBar)convertView.findViewById(R.id.progressBar1);
				viewHolder.immaginePromo = (ImageView) convertView.findViewById(R.id.immagineServizio);

				convertView.setTag(viewHolder);	
			}else{
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			// The image is requested on every bind because rows are recycled. The row's progress
			// bar is handed to ImageLoadingListener1 together with the ImageView.
			FreeActivity.imageLoader.displayImage(servizio.getIcona(), viewHolder.immaginePromo, FreeActivity.ILoptions, new ImageLoadingListener1(viewHolder.immaginePromo,viewHolder.pb));

			return convertView;
		} 

		class ViewHolderItem {
			ProgressBar pb;

			ImageView immaginePromo;			

		}
	}
	AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener(){

		// arg2 indexes servizi directly. This matches the rows shown because popolare is always
		// given that same list.
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			//dipende dal singolo servizio
			main.addFragments("servizi", new elencoFarmaciaFragment(WS.settore,true,servizi.get(arg2).getId()), true, true,null);
			System.out.println(servizi.get(arg2).getId());
		}
	};

	/**
	 * The Boolean result has three states: null means a network or parse failure, true means a
	 * good reply with data, and false means the server refused the request. dopoWS handles each
	 * state.
	 */
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean>{
		Servizio.ServizioJSON risposta;
		MultipartEntity entity;
		public HttpPost httppost;
		public ChiamataPOST(MultipartEntity reqEntity){
			entity=reqEntity;
		}

		protected void onPreExecute(){
			super.onPreExecute();
			// Runs on the UI thread before doInBackground and puts loading rows in the list until
			// the reply comes in.
			lv.setAdapter(new LoaderListView(main));
		}

		protected void onProgressUpdate(String... aurl) {
		}


		@Override
		protected void onPostExecute(Boolean result){
			dopoWS(result);
		}
		protected void onCancelled(){

		}
		@Override
		protected Boolean doInBackground(String... urls) {
			Boolean stato;
			for(int i=0;i<urls.length;i++){
				System.out.println(urls[i]);
			}

			HttpClient httpclient = new DefaultHttpClient();

			try{
				httppost = new HttpPost(urls[0]);

				httppost.setEntity(entity);
				HttpResponse resp=httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();

				//json
				Gson gson=new Gson();
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);
				// The body is read straight from the response stream into Servizio.ServizioJSON.
				// Any exception from the request, the stream or the parsing leads to stato = null.
				risposta=gson.fromJson(reader,Servizio.ServizioJSON.class);
				stato=risposta.getStato();


			} catch (Exception e) {
				e.printStackTrace();
				stato=null;			 
			} 
			// Shut down on both the success and the failure path, because a new DefaultHttpClient
			// is created for every call.
			httpclient.getConnectionManager().shutdown();
			return stato;
		}       

		/**
		 * Called from onPostExecute, so it runs on the UI thread and can change lv and show
		 * dialogs.
		 */
		public void dopoWS(Boolean result) {

			if(result==null){   	
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito",main);
				lv.setAdapter(null);

			}else if(result){
				//connesso con la pagina
				servizi=risposta.getServizi();
				popolare(servizi);

			}else{
				// A false hashcode status goes to popupFinish with the server's description. Any
				// other refusal shows the description and leaves the list empty.
				if(!risposta.getStatohashcode()){
					Utils.popupFinish(risposta.getDescrizione(), main);
				}else{
					Utils.popup(null, risposta.getDescrizione(),main);
					lv.setAdapter(null);
				}
			}
		}

	}
}
