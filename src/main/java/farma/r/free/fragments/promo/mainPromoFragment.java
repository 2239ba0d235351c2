/*
 * Shows a list of promotion categories whose first row is always a fixed leaflet entry, built
 * locally in onCreateView, followed by categories that ChiamataPOST fetches from the server on the
 * first resume. Tapping row 0 starts ChiamataPOSTPDF, which posts the account hashcode, reads a
 * PDF url from the JSON reply, downloads the file to external storage while a dialog shows
 * progress, and opens it in a PDF viewer. Tapping any other row opens elencoPromoCategoria for
 * that category's id. listaPromo is shared by the fragment, the adapter and ChiamataPOST, and its
 * size tells onResume whether the server list is already loaded.
 */
package farma.r.free.fragments.promo;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.Downloader;
import farma.r.resources.ImageLoadingListener1;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.CategoriaRisposta;
import farma.r.var.CategoriaRisposta.Categoria;
import farma.r.var.WS;

import java.io.File;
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
import org.json.JSONException;
import org.json.JSONObject;

public class mainPromoFragment extends BaseFreeFragment{


	View layout;
	ListView lv;
	OnItemClickListener itemClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			MultipartEntity requestpacket;
			Charset charset;
			// Row positions match listaPromo indexes. Position 0 is the local leaflet entry with
			// id -1, and server categories start at position 1, so tapping position 3 opens the
			// category at listaPromo.get(3).
			switch (position) {
			case 0:
				// La prima voce e' il depliant statico: scarica il PDF delle promozioni
				requestpacket=new MultipartEntity();
				charset = Charset.forName("UTF-8");
				try {
					requestpacket.addPart("hashcode",  new StringBody(FreeActivity.risposta.getHashCode(), charset));	// Inserisco:	hashcode
				} catch (Exception e) {
					// A failure here is only printed, and the task below is still started with a
					// request that lacks the hashcode part.
					e.printStackTrace();
				}
				new ChiamataPOSTPDF(requestpacket).execute(WS.promoPDF);
				break;

			default:
				main.addFragments(FreeActivity.currentSelectedTab, new elencoPromoCategoria(listaPromo.get(position).getId()), true, true, null);
				break;
			}

		}
	};
	/**
	 * Backing list for the adapter. It is a fragment field, so it outlives view recreation, and
	 * onCreateView adds the leaflet entry only while the list is empty.
	 */
	ArrayList<Categoria> listaPromo=new ArrayList<Categoria>();
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		if(container == null){
			return null;
		}
		layout = inflater.inflate(R.layout.free_elenco_promo, container, false);
		lv=(ListView) layout.findViewById(R.id.listView1);

		// Adding the leaflet only to an empty list keeps it at index 0 and stops it being added
		// twice when the view is rebuilt after coming back from another fragment.
		if(listaPromo.size()==0){
			Categoria c=new Categoria();
			c.setNome("DEPLIANT VITA PLUS OFFERTE DEL MESE");
			c.setIcona(String.valueOf(R.drawable.depliantstatico));
			c.setId(-1);
			listaPromo.add(c);
		}

		return layout;
	}

	@Override
	public void onResume(){
		super.onResume();
		System.out.println("ON RESUME");
		// A size of exactly 1 means only the leaflet entry is present, so the categories are
		// requested. A failed or empty reply leaves the size at 1, and the request is made again
		// on the next resume. Any larger size shows the stored list again without a network call.
		if(listaPromo.size()==1){
			MultipartEntity requestpacket=new MultipartEntity();
			Charset charset = Charset.forName("UTF-8");
			try {
				requestpacket.addPart("hashcode",  new StringBody(FreeActivity.risposta.getHashCode(), charset));	// Inserisco:	hashcode
			} catch (Exception e) {
				e.printStackTrace();
			}

			new ChiamataPOST(requestpacket).execute(WS.categoriePromo);
		}	else {
			lv.setAdapter(null);
			lv.setAdapter(new listaPromoAdapter(listaPromo));
		}
		// The listener is set on every resume because lv is looked up again each time onCreateView
		// inflates a new layout.
		lv.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Adapter over the list it is given, which is the fragment's listaPromo itself, so rows
	 * appended later appear once an adapter is set again. getItem and getItemId are not used for
	 * lookup, because the click listener reads listaPromo by position.
	 */
	public class listaPromoAdapter extends BaseAdapter {

		ArrayList<Categoria> listaPromo= new ArrayList<Categoria>();

		public listaPromoAdapter(ArrayList<Categoria> listaPromo2) {
			listaPromo=listaPromo2;
		}

		@Override
		public int getCount() {
			return listaPromo.size();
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

			Categoria categoria=listaPromo.get(position);
			ViewHolderItem viewHolder;
			// A recycled row reuses the views found on first inflation, which are stored in its
			// tag. The id in the holder is the id of the category the row was first created for.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_promo2, parent, false);
				viewHolder = new ViewHolderItem();
				viewHolder.pb=(ProgressBar) convertView.findViewById(R.id.progressBar1);
				viewHolder.immaginePromo=(ImageView) convertView.findViewById(R.id.immaginePromo);
				viewHolder.id=categoria.getId();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderItem) convertView.getTag();
			}
			// id -1: icona locale salvata come id di risorsa
			if(categoria.getId()==-1){
				viewHolder.immaginePromo.setImageResource(Integer.valueOf(categoria.getIcona()));
			} else {
				// Remote icons load asynchronously through the shared image loader, and
				// ImageLoadingListener1 receives both the image view and that row's progress bar.
				FreeActivity.imageLoader.displayImage(categoria.getIcona(), viewHolder.immaginePromo, FreeActivity.ILoptions, new ImageLoadingListener1(viewHolder.immaginePromo, viewHolder.pb));
			}

			return convertView;
		}}

	class ViewHolderItem {
		ImageView immaginePromo;
		ProgressBar pb;
		int id;
	}

	/* Elenco chiamate REST */
	/* ##################################################################################################################################################### */
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean>{
		/**
		 * Posts the given multipart body to the url passed to execute and parses the JSON reply
		 * into CategoriaRisposta. While it runs, the list shows a LoaderListView adapter in place
		 * of the rows.
		 */
		MultipartEntity requestpacket;
		public HttpPost httppost;
		CategoriaRisposta risposta;

		public ChiamataPOST(MultipartEntity requestpacket){
			this.requestpacket=requestpacket;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lv.setAdapter(new LoaderListView(main));
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Boolean doInBackground(String... parametri) {
			for(int i=0; i<parametri.length;i++){
				System.out.println(parametri[i]);
			}

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			HttpEntity resEntity;

			Boolean stato;

			try{
				httppost = new HttpPost(parametri[0]);
				httppost.setEntity(requestpacket);
				response = httpclient.execute(httppost);
				resEntity = response.getEntity();


				Gson gson = new Gson();

				InputStream is = resEntity.getContent();
				Reader reader = new InputStreamReader(is); 
				risposta=gson.fromJson(reader, CategoriaRisposta.class);
				// stato is the reply's status. Any exception in the request or the parsing sets
				// stato to null and risposta to an empty CategoriaRisposta, and dopoWS reports
				// null as a missing connection.
				stato=risposta.getStatus();
			}catch(Exception e){
				e.printStackTrace();
				risposta=new CategoriaRisposta();
				stato=null;
			}
			return stato;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			dopoWS(result);
		}

		protected void onProgressUpdate(String ... progress) {

		}

		public void dopoWS(Boolean result){
			// There are three outcomes. Null means the request failed. True appends the server
			// categories after the leaflet entry and shows them. False shows the server
			// description, through popupFinish when getStatohashcode is false and through popup
			// otherwise.
			if(result==null){
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", main);
			} 
			else {
				if(result==true){
					for(Categoria c:risposta.getResults()){
						listaPromo.add(c);
					}
					lv.setAdapter(new listaPromoAdapter(listaPromo));

				}else {
					if(!risposta.getStatohashcode())
						Utils.popupFinish(risposta.getDescrizione(), main);

					else{
						Utils.popup(null, risposta.getDescrizione(), main);
					}
				}
			}
		}
	}



	/**
	 * Static task, so it reaches only static members such as main. pd is created in onPreExecute
	 * on the UI thread, before doInBackground runs.
	 */
	public static class ChiamataPOSTPDF extends AsyncTask<String, String, Boolean>{
		MultipartEntity requestpacket;
		public HttpPost httppost;
		JSONObject json;
		Downloader downloader;
		ProgressDialog pd;


		public ChiamataPOSTPDF(MultipartEntity requestpacket){
			this.requestpacket=requestpacket;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd=new ProgressDialog(main);
			pd.setMessage("Scaricando PDF...");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task and aborts the POST if it has been created,
			// so a blocking request returns early. After cancellation AsyncTask calls onCancelled
			// instead of onPostExecute, so dopoWS does not run.
			pd.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					cancel(true);
					if(httppost!=null)
						httppost.abort();
				}
			});
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected Boolean doInBackground(String... parametri) {
			for(int i=0; i<parametri.length;i++){
				System.out.println(parametri[i]);
			}

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			HttpEntity resEntity;
			Boolean stato=null;

			String URL="";
			try{
				httppost = new HttpPost(parametri[0]);
				httppost.setEntity(requestpacket);
				response = httpclient.execute(httppost);
				resEntity = response.getEntity();

				InputStream is = resEntity.getContent();

				// The whole reply is read into a string and kept in json, because dopoWS later
				// reads statohashcode and descrizione from it.
				json = new JSONObject(Utils.convertInputStreamToString(is));
				try{
					// The url is the url field of the first element of results. If it is missing,
					// URL stays empty and the download steps below still run with it.
					URL=json.getJSONArray("results").getJSONObject(0).getString("url");
				}catch(JSONException e){
					URL="";
					e.printStackTrace();
				}

				// Checked after the POST, so a cancel during the request skips the download. The
				// second check skips opening the file when the cancel came during the download.
				if(!isCancelled()){
					try {
						downloader=new Downloader(this);
						String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
						File folder = new File(extStorageDirectory, "FarmaR");
						// The file is deleted and recreated on every run, so each download
						// overwrites the previous PDF.PDF in the FarmaR folder on external
						// storage.
						folder.mkdir();
						File file = new File(folder, "PDF.pdf");
						if(file.exists())
							file.delete();
						try {
							file.createNewFile();
						} catch (IOException e2) {
							e2.printStackTrace();
						}

						// The downloader was given this task and reports its sizes back through
						// publish.
						downloader.DownloadFile(URL, file);
						if(!isCancelled())
							OpenPdf(file);
					} catch(ActivityNotFoundException e){
						// Nessun visualizzatore PDF installato: apre il file online
						e.printStackTrace();
						Utils.goTo(WS.googlePDF(URL), main);
					}
					catch (Exception e) {
						e.printStackTrace();
						// Any other failure during the download returns null, which is shown as a
						// missing connection. stato is read only after the file was opened or the
						// viewer fallback ran.
						return null;
					}

					stato=json.getBoolean("stato");
				}
			}catch(Exception e){
				e.printStackTrace();
				stato=null;
			}
			return stato;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Utils.dismiss(pd, main);
			dopoWS(result);
		}
		@Override
		protected void onProgressUpdate(String ... progress) {
			// progress[0] is the total size and progress[1] the downloaded size, in the order
			// publish sends them. For publish(2000, 50000) the bar gets max 50000 and progress
			// 2000.
			pd.setMax(Integer.valueOf(progress[0]));
			pd.setProgress(Integer.valueOf(progress[1]));
		}

		public void dopoWS(Boolean result){
			if(result==null){
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", main);
			}
			else{
				// Only false needs handling, since true means the PDF step finished and nothing
				// more is shown. statohashcode defaults to true, so a reply without that field
				// shows the description with popup rather than popupFinish.
				if(result==false){
					Boolean statohashcode=true;
					try {
						statohashcode=json.getBoolean("statohashcode");
					} catch (Exception e){
						e.printStackTrace();
					}
					if(statohashcode!=null&statohashcode==false){
						try {

							// If descrizione is missing, each branch falls back to its own fixed
							// message.
							Utils.popupFinish(json.getString("descrizione"), main);
						} catch (JSONException e) {
							Utils.popupFinish("Errore account", main);
							e.printStackTrace();
						}
					}	else {
						try {
							Utils.popup(null, (json).getString("descrizione"), main);
						} catch (JSONException e) {
							Utils.popup("Errore di sistema", "Contattare l'amministratore di sistema e segnalare il problema. Grazie", main);
							e.printStackTrace();
						}
					}
				}
			}



		}
		private void OpenPdf(File file) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			// Uri.fromFile gives a file uri for the downloaded PDF. If no app handles
			// application/pdf, startActivity throws ActivityNotFoundException, and doInBackground
			// catches it.
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/pdf");
			main.startActivity(intent);
		}

		public void publish(int downloadedSize, int totalSize){
			// Called by Downloader with int sizes, which are forwarded as strings to
			// onProgressUpdate. A line is printed only when downloadedSize is an exact multiple of
			// 1000, for example 2000 but not 2048.
			publishProgress(String.valueOf(totalSize), String.valueOf(downloadedSize));
			if(downloadedSize%1000==0)
				System.out.println(downloadedSize);
		}
	}



}
