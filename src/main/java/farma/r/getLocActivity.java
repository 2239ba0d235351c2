/*
 * Turns a typed address into coordinates before the free area opens. The address goes into a GET
 * to the URL built by WS.getCoordinates. The reply is parsed as JSON, and the latitude and
 * longitude of its first result are read. On success this screen finishes and FreeActivity starts
 * with the coordinates plus the Risposta and email that this activity received in its own intent.
 * An empty field, a failed request or an address with no result each ends in a popup instead.
 */
package farma.r;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;

import farma.r.free.FreeActivity;
import farma.r.resources.Utils;
import farma.r.var.Risposta;
import farma.r.var.WS;

import org.json.JSONException;
import org.json.JSONObject;

public class getLocActivity extends Activity {

	EditText posizioneET;
	ImageView inserisciPosizioneIV;
	String email;
	Risposta risposta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.inseriscilatuaposizionefragment);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// email is read only when a risposta is present; otherwise both stay null and are
			// forwarded as null.
			if (extras.containsKey("risposta")) {
				risposta = (Risposta) extras.get("risposta");
				email = extras.getString("email");
			}

		}

		inserisciPosizioneIV = (ImageView) findViewById(R.id.inserisciPosizioneIV);
		posizioneET = (EditText) findViewById(R.id.posizioneET);

		inserisciPosizioneIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty field stops here with a popup and no request is made.
				if (posizioneET.getText().toString().length() == 0) {
					Utils.popup("Campo obbligatorio", "Inserire l'indirizzo nel campo relativo. L'indirizzo deve contenere anche il nome della città", getLocActivity.this);
				} else {
					new getCoordinates().execute(WS.getCoordinates(posizioneET.getText().toString()));
				}
			}
		});

	}

	class getCoordinates extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog pd;
		JSONObject result;
		Double lat, lon;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getLocActivity.this);
			pd.setMessage("Verifica...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);

			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling aborts Utils.request1 when it is set and cancels the task, so
					// onPostExecute is skipped.
					if (Utils.request1 != null) {
						Utils.request1.abort();
					}
					cancel(true);
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected void onCancelled() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			System.out.println(params[0]);

			// Any reply that cannot be parsed into a JSONObject makes the task return null, and
			// onPostExecute then reports a missing connection.
			String chiamata = Utils.GET(params[0], 30 * 1000);

			try {
				result = new JSONObject(chiamata);
			} catch (Exception e) {
				// lat and lon are zeroed on each failure path, but they are read only after a
				// successful lookup.
				lat = 0.0;
				lon = 0.0;
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The spinner is dismissed first, whatever the outcome.
			Utils.dismiss(pd, getLocActivity.this);

			if (result == null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", getLocActivity.this);
			} else {
				try {
					// Only the first result is used. An empty results array or a missing field
					// throws, and the user is told that the address was not found.
					lat = result.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					lon = result.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				
				} catch (JSONException e) {
					e.printStackTrace();
					lat = 0.0;
					lon = 0.0;
					Utils.popup("Indirizzo non trovato", "Verificare l'indirizzo inserito e riprovare", getLocActivity.this);
					return;
				}

				// The coordinates travel as the locationlat and locationlon extras, alongside the
				// values this screen was started with.
				Intent intent = new Intent(getLocActivity.this, FreeActivity.class);
				intent.putExtra("risposta", risposta);
				intent.putExtra("email", email);
				intent.putExtra("locationlat", lat);
				intent.putExtra("locationlon", lon);

				// Finishing before FreeActivity starts takes this form off the back stack, so
				// going back does not return to it.
				finish();

				startActivity(intent);

			}
		}

		protected void onProgressUpdate(String... progress) {

		}

	}

}
