/*
 * Static helpers used across the app. String and boolean values are kept in two separate
 * SharedPreferences files. HTTP GETs run through DefaultHttpClient, with the latest request held
 * in static fields. The remaining methods show dialogs and toasts, launch dial, mail and view
 * intents, check connectivity and location providers, and handle bitmaps, paths and the keyboard.
 * Each method takes the Context or Activity it needs as a parameter, and reverseGeocode is the
 * only instance method.
 */
package farma.r.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Utils {

	/**
	 * getResponse and getRequest are overwritten on every retrieveStream2 call and shared by all
	 * threads, so they only ever describe the latest request.
	 */
	static HttpResponse getResponse;
	public static HttpGet getRequest;


	/**
	 * Checks connectivity first. With a network but no network location provider it offers the
	 * location settings dialog, and with no network it shows a toast. When both are present it
	 * does nothing.
	 */
	public static void accendereLoc (Context context){
		boolean on = isNetworkAvailable(context);
		boolean other = providerWIFI(context);
		if(on && !other){
			popup(context);
		}
		else if (!on){
			Toast.makeText(context, "Non c'è connessione Internet", Toast.LENGTH_SHORT).show();
		}
	}


	public static void escribir (String nombrevariable, String contenido, Context context){
		// String values live in the "registro" file. commit writes synchronously on the calling
		// thread.
		SharedPreferences datos = context.getSharedPreferences("registro", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = datos.edit();
		edit.putString(nombrevariable, contenido);
		edit.commit();
	}



	/**
	 * Writes data to FarmaR/filename on external storage, creating the folder if needed and
	 * deleting any existing file first. An IOException is printed and not rethrown, so callers
	 * cannot tell that the write failed.
	 */
	public static void writeTextFile(String filename, String data){
		File SDCardRoot = new File (Environment.getExternalStorageDirectory().getAbsolutePath()+"/FarmaR/");
		SDCardRoot.mkdirs();
		File yourFile = new File(SDCardRoot, filename);

		if(yourFile.exists()){
			yourFile.delete();

		}

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(yourFile));
			out.write(data);
			out.close();	
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Booleans go to the separate "ordine" file, so a key written here is not seen by leer, and a
	 * key written by escribir is not seen by leerb.
	 */
	public static void escribirb (String nombrevariable, boolean contenido, Context context){
		SharedPreferences datos = context.getSharedPreferences("ordine", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = datos.edit();
		edit.putBoolean(nombrevariable, contenido);
		edit.commit();
	}

	/**
	 * Returns "" when the key was never stored in "registro".
	 */
	public static String leer (String nombrevariable, Context context){
		SharedPreferences datos = context.getSharedPreferences("registro", Context.MODE_PRIVATE);
		String contenido = datos.getString(nombrevariable, "");
		return contenido;
	}

	/**
	 * Returns false when the key is absent from "ordine".
	 */
	public static boolean leerb (String nombrevariable, Context context){
		SharedPreferences datos = context.getSharedPreferences("ordine", Context.MODE_PRIVATE);
		boolean contenido = datos.getBoolean(nombrevariable, false);
		return contenido;
	}

	/**
	 * Returns the body stream of a 200 response. Any other status, or an exception, gives null,
	 * and on an exception the request is aborted. The caller owns a non-null stream and must close
	 * it; convertInputStreamToString closes it after reading.
	 */
	public static InputStream retrieveStream2(String url) {
		InputStream stream = null;
		getRequest = null;
		getResponse = null;
		DefaultHttpClient client = new DefaultHttpClient();
		getRequest = new HttpGet(url);
		try {
			getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				stream = getResponse.getEntity().getContent();

			}
		} catch (IOException e) {
			getRequest.abort();
		} catch (Exception e) {
			getRequest.abort();
		}


		return stream;
	}


	/**
	 * Resolves a URI to a file path by reading the DATA column of the first row of a managed
	 * query. If the query yields no cursor, the URI's own path is returned, and a null URI gives
	 * null.
	 */
	public static String getPath(Uri uri, Activity main){
		String path=null;

		String[] projection = { MediaStore.Images.Media.DATA };
		if (uri != null) {
			Cursor cursor = main.managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);} else
					path = uri.getPath();
		}
		return path;
	}

	/**
	 * True only when a network is connected and the comma-separated allowed-providers setting
	 * includes the network provider. For example, "gps,network" splits into [gps, network] and
	 * gives true when online. The single & evaluates both sides.
	 */
	public static boolean providerWIFI(Context context)
	{
		List<String> providers = new ArrayList<String>(Arrays.asList(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).split(",")));
		boolean isnet = isNetworkAvailable(context);
		boolean hasprovider = providers.contains(LocationManager.NETWORK_PROVIDER);
		return  (isnet & (hasprovider));

	}

	/**
	 * The positive button opens the system location source settings and shows a long toast asking
	 * the user to allow wireless positioning; "Chiudi" only cancels the dialog.
	 */
	public static void popup(Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle("Localizzazione Internet non consentita.");

		// set positive button: open location settings
		alertDialogBuilder.setPositiveButton("Impostazioni",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				Toast.makeText(context,  "Consenti di poter rilevare la posizione tramite reti wireless e riprova riavviando l'applicazione." , Toast.LENGTH_LONG).show();

			}
		});

		// set negative button: close
		alertDialogBuilder.setNegativeButton("Chiudi",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// cancel the dialog box
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}

	/**
	 * Runs the same provider check as providerWIFI, without the connectivity test. It also prints
	 * the provider list to standard output as JSON.
	 */
	public static boolean locActiva (Activity main){



		List<String> providers = new ArrayList<String>(Arrays.asList(Settings.Secure.getString
				(main.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).
				split(",")));
		String impresion = new Gson().toJson(providers);
		System.out.println(impresion);



		return providers.contains(LocationManager.NETWORK_PROVIDER);
	}


	/**
	 * Only the direct children change state; the group itself keeps its own enabled flag, and
	 * disableRadioGroup mirrors this.
	 */
	public static void enableRadioGroup(RadioGroup group){
		for (int j = 0; j < group.getChildCount(); j++) {
			group.getChildAt(j).setEnabled(true);      
		}
	}

	public static void disableRadioGroup(RadioGroup group){
		for (int j = 0; j < group.getChildCount(); j++) {
			group.getChildAt(j).setEnabled(false);      
		}
	}

	/**
	 * The single "Chiudi" button finishes the activity and then cancels the dialog. A null message
	 * becomes an empty one.
	 */
	public static void popupFinish (String message, final Activity main){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main);
		if (message!=null){
			alertDialogBuilder.setMessage(message);

		}else{
			alertDialogBuilder.setMessage("");
		}
		alertDialogBuilder.setNegativeButton("Chiudi",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id) {
				main.finish();	
				// finish the activity and close the dialog box
				dialog.cancel();			
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Nothing is shown while the activity is finishing. Otherwise the title is optional, a null
	 * message becomes empty, and "Chiudi" only closes the dialog.
	 */
	public static void popup (String title, String message, final Activity main){

		if (!main.isFinishing()){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main);
			if (title!=null){
				alertDialogBuilder.setTitle(title);
			}
			if (message!=null){
				alertDialogBuilder.setMessage(message);
			}else{
				alertDialogBuilder.setMessage("");
			}
			alertDialogBuilder.setNegativeButton("Chiudi",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();}
	}


	/**
	 * Dismisses only a dialog that is showing and whose activity is not finishing; any null
	 * argument makes this a no-op.
	 */
	public static void dismiss (ProgressDialog pd, Activity main){
		if (main != null && !main.isFinishing() && pd !=null && pd.isShowing())
		{pd.dismiss();}
	}
	/**
	 * With no active network, getActiveNetworkInfo returns null and the result is false.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetInfo != null && activeNetInfo.isConnected();
	}


	public static boolean isEmail(String email){
		Pattern pattern;
		boolean val = true;
		String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		pattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
		if( !pattern.matcher(email).matches() )
		{
			val = false;
		}
		return val;
	}



	/**
	 * The mailto URI is built by plain concatenation of address, subject and body, and the system
	 * picks the app that handles it.
	 */
	public static void inviareMail (String emailTo, String subject, String message, final Activity main){
		main.startActivity(new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailTo + "?subject=" + subject+"&body=" +message ))); 
	}

	/**
	 * Asks for confirmation first, then opens the dialer with the number filled in; ACTION_DIAL
	 * does not place the call itself. "No" has no listener, so it only closes the dialog.
	 */
	public static void chiama(final String phone, final Context main){

		final Intent n = new Intent(Intent.ACTION_DIAL);
		n.setData(Uri.parse("tel:" + phone));
		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setTitle("Conferma");	
		TextView textin = new TextView(main);
		textin.setText("Confermi chiamare al " + phone + " ?");
		textin.setGravity(Gravity.CENTER_HORIZONTAL);
		textin.setTextSize(16);
		textin.setPadding(0, 15, 0, 15);
		builder.setView(textin);

		builder.setPositiveButton("Sì",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				main.startActivity(n); 
			}
		});
		builder.setNeutralButton("No", null);
		builder.show();	
	}

	/**
	 * Opens the link in whichever app handles ACTION_VIEW for it, and startActivity throws
	 * ActivityNotFoundException when none does. goTo behaves the same way.
	 */
	public static void goToMap(final String mapLink, final Context context){
		context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapLink)));
		return;
	}



	public static void goTo(final String wikilink, final Context context){
		context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(wikilink)));
		return; 
	}


	/**
	 * Detects the Maps app by its package name; NameNotFoundException means it is not installed.
	 */
	public static boolean isGoogleMapsInstalled(Context context)
	{
		try
		{
			context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}




	/**
	 * Fetches url synchronously, with timeoutI in milliseconds used for both the connection and
	 * the socket read. A 200 body comes back as a string. Any other status closes the content and
	 * throws an IOException, which the catch below only prints, so every failure returns null.
	 */
	public static String GET(String url, int timeoutI){
		String result = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutI);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutI);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpResponse httpResponse = null;
		// The request is kept in the static request1, which is replaced on each call.
		request1 = null;

		request1 = new HttpGet(url);
		try{
			httpResponse = httpclient.execute(request1);
			StatusLine stat = httpResponse.getStatusLine();
			int status = stat.getStatusCode();

			if (status == HttpStatus.SC_OK) {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(ostream);
				ostream.close();
				// ByteArrayOutputStream.toString decodes the bytes with the platform default
				// charset.
				result = ostream.toString();

			}
			else{
				httpResponse.getEntity().getContent().close();
				throw new IOException(stat.getReasonPhrase());
			}
		}
		catch(Exception ex){
			ex.printStackTrace();

		}

		return result;
	}

	public static HttpGet request1;

	/**
	 * Reads line by line and joins the lines without separators, so "a\nb" comes back as "ab". The
	 * stream is closed at the end, but not if reading throws.
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}


	/**
	 * Decodes the drawable and scales it to a square whose side is size dp in pixels. For size 32
	 * on a display of density 2.0, px is 64, giving 64 by 64 whatever the source aspect ratio.
	 */
	public static Bitmap resizeMarker (int drawablename, int size,  Context context){

		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
		Bitmap markericon = BitmapFactory.decodeResource(context.getResources(),	drawablename);
		Bitmap b =  Bitmap.createScaledBitmap(markericon, Math.round(px), Math.round(px), false);
		return b;

	}


	/**
	 * Hides the soft keyboard through the focused view's window token; with no focused view
	 * nothing happens.
	 */
	public static void chiudereKeyboard(final Activity main){
		InputMethodManager iManager = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = main.getCurrentFocus();
		if (view != null) {
			iManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * This is an instance method, so it needs a Utils object. It asks the Geocoder for at most one
	 * address. An IOException yields the no-connection message, and an empty or null result leaves
	 * the return value null.
	 */
	public String reverseGeocode(double lat, double lon, final Context context){
		Geocoder geocoder;
		List<Address> addresses = null;
		geocoder = new Geocoder(context, Locale.getDefault());
		String results = null;
		try {
			addresses = geocoder.getFromLocation(lat, lon, 1);
		} catch (IOException e) {
			e.printStackTrace();
			results = "Non c'è connessione per rilevare l'indirizzo";
		}
		if(addresses != null && addresses.size() > 0){
			String m = "";
			// getMaxAddressLineIndex() is the index of the last line, so it is included
			for (int i=0;i<=addresses.get(0).getMaxAddressLineIndex();i++){
				// Every line ends with a newline, so with a last index of 1 the result is line0,
				// newline, line1, newline.
				m =  m + addresses.get(0).getAddressLine(i)+ "\n";

			}
			results = m;
			// m stays empty only when no lines were appended, for example when
			// getMaxAddressLineIndex returns -1; the fallback message is then used instead.
			if (m.equals("")){
				results = "In questo momento il servizio non puÃ² dare l'indirizzo precisso di questo punto.";
			}

		}
		return results;		
	}


	/**
	 * Skips the toast while the activity is finishing. Any exception from showing it is printed,
	 * not propagated.
	 */
	public static void makeToast(String toast, Activity main){

		if (!main.isFinishing()){
			try{
				Toast.makeText(main, toast, Toast.LENGTH_SHORT).show();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}








}
