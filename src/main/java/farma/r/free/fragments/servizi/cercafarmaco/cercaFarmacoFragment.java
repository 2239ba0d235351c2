/*
 * Builds and sends a drug search request for the current user and location, then reports the
 * outcome in a dialog. Creating the view inflates the form, wires the search button to the shared
 * click listener and requests banners 1 and 3; banner3 is hidden again when the view is destroyed.
 * A click assembles a UTF-8 multipart form from FreeActivity's hashcode, the last known latitude
 * and longitude, and the typed text, then runs ChiamataPOST against WS.cercaFarmaco. The task
 * shows a cancelable spinner, posts on a background thread, parses the JSON into a
 * CategoriaRisposta and returns true, false or null. dopoWS turns that value into one of four
 * dialogs.
 */
package farma.r.free.fragments.servizi.cercafarmaco;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.Utils;
import farma.r.var.CategoriaRisposta;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class cercaFarmacoFragment extends BaseFreeFragment {
	
	View layout;
	Button cercaBottone;
	EditText farmacoET;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// With no parent container no view is built, so layout, farmacoET and cercaBottone stay
		// unset.
		if(container==null) 
			return null;
		layout = inflater.inflate(R.layout.free_cerca_farmaco, container, false);
		
		farmacoET = (EditText) layout.findViewById(R.id.farmacoET);
		
		
		cercaBottone = (Button) layout.findViewById(R.id.cercaBottone);
		cercaBottone.setOnClickListener(clickListener);

			main.chiamataBanners(1);
		main.chiamataBanners(3);
	
		
		return layout;
	} 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// banner3 is a static view on FreeActivity, so it is cleared and hidden here; otherwise it
		// stays visible after this screen is gone.
		FreeActivity.banner3.setImageBitmap(null);
		FreeActivity.banner3.setVisibility(View.GONE);
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MultipartEntity entity;
			Charset cs;
			ChiamataPOST chiamata;
			// One listener serves several buttons, so the case is chosen by the clicked view's id.
			switch(v.getId()) {
			case R.id.cercaBottone:
				entity = new MultipartEntity();
				cs = Charset.forName("UTF-8");
				// Any exception while building parts is only printed, and the request still goes
				// out with whatever parts were added before the failure. For example, if reading
				// the location throws, only hashcode is sent.
				try {
					entity.addPart("hashcode",new StringBody((FreeActivity.risposta.getHashCode()), cs));
				
					entity.addPart("lat", new StringBody(String.valueOf(FreeActivity.ultima.getLatitude()), cs));
					entity.addPart("lng",new StringBody(String.valueOf(FreeActivity.ultima.getLongitude()), cs));
					entity.addPart("farmaco",new StringBody(farmacoET.getText().toString(), cs));
					
					System.out.println(FreeActivity.risposta.getHashCode());
					System.out.println(FreeActivity.ultima.getLatitude());
					System.out.println(FreeActivity.ultima.getLongitude());
					System.out.println(farmacoET.getText().toString());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An AsyncTask instance can run only once, so every click creates a new task.
				chiamata = new ChiamataPOST(entity);
				chiamata.execute(new String[] {WS.cercaFarmaco});
				break;
			case R.id.risposteBottone:
				entity = new MultipartEntity();
				cs = Charset.forName("UTF-8");
				try {
					entity.addPart("hashcode",new StringBody((FreeActivity.risposta.getHashCode()), cs));
					
					System.out.println(FreeActivity.risposta.getHashCode());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			
		}
	};
	
	
	/**
	 * Contract of doInBackground: null means the request or parsing failed, and true or false is
	 * the server's status. onPostExecute passes it to dopoWS on the UI thread.
	 */
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> {


		
		MultipartEntity entity;
		CategoriaRisposta risposta;
		int position;
		/**
		 * httppost is public so the dialog's cancel listener can abort it. It is assigned on the
		 * worker thread, so a cancel that comes before the assignment skips the abort and only
		 * cancels the task.
		 */
		public HttpPost httppost;
		public ChiamataPOST(MultipartEntity me) {
			entity = me;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(main);
			pd.setMessage("Avviando ricerca...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back key cancels the search but a touch outside does not. Once the task is
			// cancelled, AsyncTask calls onCancelled instead of onPostExecute, and onCancelled
			// here does nothing, so no result dialog appears.
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (httppost != null) {
						httppost.abort();
					}
					ChiamataPOST.this.cancel(true);
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}

		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// The spinner is dismissed before any result dialog is shown.
			Utils.dismiss(pd, main);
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
				// Only params[0] is used as the endpoint; the loop above just prints every
				// parameter.
				httppost = new HttpPost(params[0]);

				httppost.setEntity(entity);
				HttpResponse response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				Gson gson = new Gson();
				InputStream is= entity.getContent();
				InputStreamReader isr = new InputStreamReader(is);
				// The reader has no explicit charset, so the body is decoded with the platform
				// default.
				risposta = gson.fromJson(isr, CategoriaRisposta.class);
				
				stato = risposta.getStatus();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure risposta is replaced with an empty object so it is never null
				// afterwards, and the null stato tells dopoWS that there was no connection.
				risposta = new CategoriaRisposta();
				stato = null;
			}
			// Runs on both the success and the failure path, so the client's connections are
			// always released.
			client.getConnectionManager().shutdown();
			return stato;
		}
		
		/**
		 * Maps the result: null gives a connection-error popup; true gives the success popup,
		 * whose button leaves the screen; false with getStatohashcode false passes the server
		 * description to popupFinish; false with it true shows the daily-limit message.
		 */
		public void dopoWS(Boolean result) {
			if(result==null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", main);
				
			}
			else if(result) {
				popup("Ricerca", "Richiesta inviata con successo", main);
			}
			else {
				if(!risposta.getStatohashcode())
					Utils.popupFinish(risposta.getDescrizione(), main);
				else {
					Utils.popup(null, "Hai già eseguito il massimo delle ricerche giornaliere consentite", main);
				}
			}
		}
		
		
	}
	
	/**
	 * Shared with ChiamataPOST, which creates and shows it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	ProgressDialog pd;
	/**
	 * The dialog cannot be cancelled, so "Chiudi" is the only way to close it, and that also calls
	 * main.onBackPressed. A null title leaves no title, and a null message becomes an empty one.
	 */
	public void popup(String titolo, String messaggio, Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		if (titolo != null)
			alert.setTitle(titolo);
	
		if (messaggio != null)
			alert.setMessage(messaggio);
		else
			alert.setMessage("");
		
		alert.setCancelable(false);

		alert.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
				main.onBackPressed();
			}
		});
		alert.show();
	}


}
