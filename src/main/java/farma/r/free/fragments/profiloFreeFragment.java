/*
 * Shows and edits the signed-in user's profile through two multipart POST requests, each carrying
 * the session hashcode from FreeActivity.risposta. Building the view sends the load request; on
 * success the fields are filled and the remote photo goes through the shared image loader. A new
 * photo comes from the context menu on the update button: either the camera writes a temp file
 * that CropImage then crops and the loader reads back, or the gallery result's "data" bitmap is
 * used. Either way the chosen image ends up in the bitmap field. The confirm button validates the
 * passwords and sends the fields, plus that bitmap when set, to the update endpoint, whose reply
 * may replace the stored hashcode.
 */
package farma.r.free.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.janmuller.android.simplecropimage.CropImage;

import farma.r.MainActivity;
import farma.r.R;
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.Utils;
import farma.r.var.Profilo;
import farma.r.var.Risposta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class profiloFreeFragment extends BaseFreeFragment {
	/**
	 * Request code for the CropImage activity, kept apart from 2 (camera) and 4 (gallery) so
	 * onActivityResult can route each result.
	 */
	int REQUEST_CROP_IMAGE=12;
	View layout;
	/**
	 * Name of the file on external storage that the camera writes to and CropImage reads; the same
	 * path is rebuilt on every use.
	 */
	String TEMP_PHOTO_FILE = "temp2.jpg";
	/**
	 * Image to upload on confirm; stays null until a gallery pick or a finished image load sets
	 * it, and then no photo part is sent.
	 */
	Bitmap bitmap=null;
	Profilo profilo = null;
	ImageView immagineProfilo;
	Button aggiornaButton,disconettiButton,confermaBottone;
	EditText nomeET,cognomeET,capET,passwordET,ripetiPasswordET,nicknameET;
	TextView emailTV;
	ProgressBar progressBar1;
	LinearLayout l1;
	/**
	 * Handles the update-photo, logout and confirm buttons, told apart by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.aggiornaButton:
				// Opens the context menu registered in onCreateView; the photo source is then
				// chosen in onContextItemSelected.
				main.openContextMenu(v);
				break;

			case R.id.disconettiButton:
				// Relaunches MainActivity as the only task with a "reset" extra, after dropping
				// any active Facebook session token.
				Intent homeIntent = new Intent(main, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                // Closing all the Activities
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
                homeIntent.putExtra("reset", true);
                if (Session.getActiveSession()!=null)
                	Session.getActiveSession().closeAndClearTokenInformation();
                main.startActivity(homeIntent); 
				break;
				
			case R.id.confermaBottone:
				// Passwords are checked only when at least one field has text, so leaving both
				// empty keeps the current password and sends an empty "password" part.
				if (ripetiPasswordET.getText().toString().length()>0 || passwordET.getText().toString().length()>0) {
					// Both must reach 6 characters and match: "abc" with "" fails here, while
					// "secret1" with "secret2" passes this test and fails the equality test below.
					if (ripetiPasswordET.getText().toString().length()<6 || passwordET.getText().toString().length()<6) {
						Utils.popup("Errore","La password deve avere almeno 6 caratteri",main);
						break;
					}
					else if (!passwordET.getText().toString().equals(ripetiPasswordET.getText().toString())) {
						Utils.popup("Password", "Le password non sono uguali",main);
						break;
					}
				}

				
				// The form is built on the UI thread and sent by ChiamataPOSTadd; an exception
				// while adding parts is only printed, so the request still goes out with whatever
				// parts were added.
				MultipartEntity formEntity =  new MultipartEntity();
				Charset charset = Charset.forName("UTF-8");
				try {
					formEntity.addPart("nome", new StringBody(nomeET.getText().toString(),charset));
					formEntity.addPart("cognome", new StringBody(cognomeET.getText().toString(),charset));
					formEntity.addPart("cap", new StringBody(capET.getText().toString(),charset));
					formEntity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(),charset));
					formEntity.addPart("nickname", new StringBody(nicknameET.getText().toString(),charset));
					formEntity.addPart("password", new StringBody(passwordET.getText().toString(),charset));
					
					// The photo is first written to external storage by saveImage, then compressed
					// again as JPEG quality 90 into memory and attached under "foto_profilo".
					if (bitmap!=null){
						saveImage(bitmap, main);
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
						byte[] data = bao.toByteArray();
						ByteArrayBody ba = new ByteArrayBody(data, "image/jpeg", "file");
						formEntity.addPart("foto_profilo", ba);
						System.out.println("INVIANDO FOTO");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The URL goes in as params[0] of doInBackground.
				new ChiamataPOSTadd(formEntity).execute(new String[] {WS.aggiornaProfilo});
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Writes the bitmap as a JPEG at quality 90 into a folder named after the package on external
	 * storage, and returns the file even when the write threw.
	 */
	File saveImage(Bitmap myBitmap,Context context) {
		File file;
		File myDir = new File(Environment.getExternalStorageDirectory(),context.getPackageName());
		if (!myDir.exists()) {
			myDir.mkdir();
		}

		// The name comes from the bitmap's hashCode, so saving the same Bitmap object again
		// replaces the earlier file.
		String fname =  Integer.toString(myBitmap.hashCode())+".jpg";
		file = new File (myDir, fname);
		if (file.exists()) file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	

	/**
	 * Returns the shared temp file, creating it if needed, or null when external storage is not
	 * mounted.
	 */
	private File getTempFile() {
		if (isSDCARDMounted()) {

			File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			System.out.println("CREADA CREADA CREADA CREADA CREADA CREADA CREADA CREADA ");
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return f;
		} else {
			return null;
		}
	}

	/**
	 * Passes getTempFile() straight to Uri.fromFile, so it depends on external storage being
	 * mounted.
	 */
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());  
	}

	private boolean isSDCARDMounted(){
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	//method sull'objecte  menù 
	public void farefoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera saves its full image to the temp file instead of returning it in the result
		// intent; onActivityResult then hands that path to CropImage.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		main.startActivityForResult(intent, 2);
	}

	/**
	 * Asks the picker for a square crop, and the result for request code 4 is read from its "data"
	 * extra.
	 */
	public void gallery(){
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		main.startActivityForResult(intent, 4);
	}
	/**
	 * Resolves a content Uri to a file path through the MediaStore DATA column, using the Uri's
	 * own path when the query returns no cursor and returning null for a null Uri.
	 */
	public String getPath(Uri uri) {
		String selectedImagePath=null;
		if (uri!=null){
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = main.managedQuery(uri, projection, null, null, null);
			if(cursor!=null){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				selectedImagePath = cursor.getString(column_index);
			}else selectedImagePath=uri.getPath();
		}
		return selectedImagePath;
	}

	/**
	 * Routes results by request code: 2 starts the crop, REQUEST_CROP_IMAGE loads the cropped temp
	 * file, and 4 takes the gallery bitmap.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+" "+resultCode);
        // The crop is started only after a successful capture, and reads the same temp file the
        // camera wrote.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
        	Intent intent = new Intent(main, CropImage.class);
            intent.putExtra("image-path", getTempUri().getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            main.startActivityForResult(intent, REQUEST_CROP_IMAGE);
        }
        
        // This branch does not check resultCode; the temp file is loaded through
        // imageLoadingListener, which sets the bitmap field once loading completes.
        if (requestCode==REQUEST_CROP_IMAGE){
			immagineProfilo.setImageBitmap(null);
			System.out.println("hola k ase");
			FreeActivity.imageLoader.displayImage("file://"+getTempUri().getPath(),
					immagineProfilo,imageLoadingListener );
        }
        
		// A failure to read the "data" extra is only printed, and the image view then shows
		// whatever bitmap holds.
		if (requestCode==4){
			// The following is for convert data to bitmap
			try {
				bitmap =(Bitmap) data.getExtras().get("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
			immagineProfilo.setImageBitmap(bitmap);
		}
	}

	/**
	 * Set to true only when an image load completes; every start, failure or cancel resets it to
	 * null.
	 */
	Boolean fotoScelta = null;
	/**
	 * While a load runs, the photo and layout l1 are hidden and the progress bar shown; every
	 * outcome restores that layout.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			fotoScelta = null;
			immagineProfilo.setVisibility(View.INVISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
			l1.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			fotoScelta = null;
			immagineProfilo.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.INVISIBLE);
			l1.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			fotoScelta = true;
			immagineProfilo.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.INVISIBLE);
			l1.setVisibility(View.VISIBLE);
			// The temp file is deleted once loaded, because the bitmap now holds the image that
			// confirm will upload.
			getTempFile().delete();
			bitmap = loadedImage;
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			fotoScelta = null;
			immagineProfilo.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.INVISIBLE);
			l1.setVisibility(View.VISIBLE);
		}
	};
	Uri uriImmagine = null;

	/**
	 * Sets the header labels for this screen and clears the right container; onDestroyView
	 * restores the labels.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FreeActivity.texto1.setText("PROFILO");
		FreeActivity.texto2.setText("UTENTE");
		svuotareContainerDestro();
	}

	/**
	 * The first two menu items start the camera or the gallery; the third only closes the menu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId())
		{
		case R.id.CtxLblOpc1:
			farefoto();
			break;
		case R.id.CtxLblOpc2:
			gallery();
			break;
		case R.id.CtxLblOpc3:
			main.closeContextMenu();
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Aggiorna immagine");
		MenuInflater inflater = main.getMenuInflater();
		// The photo menu is added only for the update button, though the header title is set for
		// any view.
		if ( v.getId() == R.id.aggiornaButton) 
			inflater.inflate(R.menu.cambiaimmagine, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is built and the profile load below is not sent.
		if (container == null) {
	        return null;
	    }
		Log.e("View","onCreateView Created!!");
		layout = inflater.inflate(R.layout.freeprofilo, container, false);
		
		
		immagineProfilo = (ImageView) layout.findViewById(R.id.immagineProfilo);
		
		aggiornaButton = (Button) layout.findViewById(R.id.aggiornaButton);
		disconettiButton =  (Button) layout.findViewById(R.id.disconettiButton);
		confermaBottone  = (Button) layout.findViewById(R.id.confermaBottone);
		
		confermaBottone.setOnClickListener(clickListener);
		disconettiButton.setOnClickListener(clickListener);
		aggiornaButton.setOnClickListener(clickListener);
		registerForContextMenu(aggiornaButton);

		nomeET = (EditText) layout.findViewById(R.id.nomeET);
		cognomeET = (EditText) layout.findViewById(R.id.cognomeET);
		capET = (EditText) layout.findViewById(R.id.capET);
		passwordET = (EditText) layout.findViewById(R.id.passwordET);
		ripetiPasswordET = (EditText) layout.findViewById(R.id.ripetiPasswordET);
		nicknameET = (EditText) layout.findViewById(R.id.nicknameET);
		emailTV = (TextView) layout.findViewById(R.id.emailTV);
		
		progressBar1 = (ProgressBar) layout.findViewById(R.id.progressBar1);
		l1 = (LinearLayout) layout.findViewById(R.id.l1);
		// The load request carries only the session hashcode, and its response fills the form in
		// ChiamataPOSTgetProfilo.dopoWS.
		MultipartEntity entity =  new MultipartEntity();
		Charset charset = Charset.forName("UTF-8");
		try {
			entity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(),charset));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new ChiamataPOSTgetProfilo(entity).execute(new String[] {WS.profilo});
		return layout;
	}
	/**
	 * Clears the right container and restores the default header labels set before onAttach
	 * changed them.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		svuotareContainerDestro();
		FreeActivity.texto1.setText("FARMA");
		FreeActivity.texto2.setText("ADVISOR");
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Sends the update form on a background thread and shows a cancellable spinner until the reply
	 * is handled in dopoWS.
	 */
	public class ChiamataPOSTadd extends AsyncTask<String, Void, Boolean> {
		ProgressDialog pd;
		public HttpPost httppost;
		Boolean messageIntrodotto = false;
		MultipartEntity entity;
		public ChiamataPOSTadd(MultipartEntity entity) {
			this.entity=entity;
		}
		Risposta risposta = new Risposta();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(main);
			pd.setMessage("Aggiornando profilo...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER );
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling aborts the running POST, cancels the task and triggers the activity's
			// back action.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (httppost!=null) httppost.abort();
					cancel(true);
					main.onBackPressed();
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected void onCancelled() {
		}

		/**
		 * Returns the reply's status, or null when any network or parsing exception occurs; dopoWS
		 * treats null as no connection.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			

			for (int i=0;i<params.length;i++)
				System.out.println(params[i]);
			
			HttpClient httpclient = new DefaultHttpClient();
			try {
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				Gson gson = new Gson();
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);
				risposta = gson.fromJson(reader,Risposta.class);
				return risposta.getStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Utils.dismiss(pd,main);
			dopoWS(result);
		}
		
		protected void onProgressUpdate(String... values) {
		}

		/**
		 * A false status with statohashcode false goes to popupFinish, while a false status with a
		 * valid hashcode only shows the server's description.
		 */
		public void dopoWS(Boolean result){
			if (result==null)	Utils.popup("Connessione assente","Verificare lo stato della connessione e riprovare in seguito",main);
			else 	if (!result){
				if (!risposta.getStatohashcode())
					Utils.popupFinish(risposta.getDescrizione(),main);
				else Utils.popup(null, risposta.getDescrizione(), main);
			}else {
				Utils.popup("Profilo aggiornato", "Profilo aggiornato con successo", main);
				// After a successful update, the session hashcode is replaced with the one in the
				// reply so later requests use it.
				FreeActivity.risposta.setHashCode(risposta.getHashCode());
				Utils.chiudereKeyboard(main);
			}
			
		}
	}
	/**
	 * Loads the profile for the current hashcode and keeps the parsed reply in the fragment's
	 * profilo field for dopoWS and popolareProfilo.
	 */
	public class ChiamataPOSTgetProfilo extends AsyncTask<String, Void, Boolean> {
		ProgressDialog pd;
		public HttpPost httppost;
		Boolean messageIntrodotto = false;
		int position;
		MultipartEntity entity;
		public ChiamataPOSTgetProfilo(MultipartEntity entity) {
			this.entity = entity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(main);
			pd.setMessage("Caricando profilo...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER );
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (httppost!=null) httppost.abort();
					cancel(true);
					main.onBackPressed();
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			

			for (int i=0;i<params.length;i++)
				System.out.println(params[i]);
			
			HttpClient httpclient = new DefaultHttpClient();
			try {
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				Gson gson = new Gson();
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);
				// The parsed reply replaces the fragment's profilo field on this background
				// thread, and dopoWS reads it on the UI thread.
				profilo = gson.fromJson(reader,Profilo.class);
				return profilo.getStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Utils.dismiss(pd,main);
			dopoWS(result);
		}
		
		protected void onProgressUpdate(String... values) {
		}

		/**
		 * Uses the same mapping as the update task: null means no connection, and false is split
		 * by statohashcode.
		 */
		public void dopoWS(Boolean result){
			if (result==null)	Utils.popup("Connessione assente","Verificare lo stato della connessione e riprovare in seguito",main);
			else if (!result){
				if (!profilo.getStatohashcode())
					Utils.popupFinish(profilo.getDescrizione(),main);
				else Utils.popup(null, profilo.getDescrizione(), main);
			}else {
				popolareProfilo(profilo);
				// The remote photo goes through the same listener as a cropped photo, so a
				// successful load also puts it into bitmap and deletes the temp file.
				FreeActivity.imageLoader.displayImage(profilo.getFoto(),
						immagineProfilo,imageLoadingListener );
			}
		}
	}
	
	/**
	 * The email comes from FreeActivity.email rather than the reply and is shown read-only, while
	 * the other fields can be edited and sent back on confirm.
	 */
	public void popolareProfilo(Profilo profilo) {
		nomeET.setText(profilo.getNome());
		cognomeET.setText(profilo.getCognome());
		capET.setText(profilo.getCap());
		emailTV.setText(FreeActivity.email);
		nicknameET.setText(profilo.getNickname());
	}
}
