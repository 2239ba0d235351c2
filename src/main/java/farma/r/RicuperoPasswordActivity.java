/*
 * Lets a user ask for a password reset by email. A tap on the send button wraps the typed address
 * in a multipart form and posts it on a background task, which shows a cancellable spinner, parses
 * the JSON reply with Gson into a Risposta and hands its status to dopoWS. A null status (a
 * network or parse failure) shows a connection error. Otherwise the reply's description is shown,
 * and on success the activity's own popup also closes the screen. Cancelling the spinner aborts
 * the running POST and cancels the task, so onPostExecute never runs and no result dialog appears.
 */
package farma.r;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bugsense.trace.BugSenseHandler;
import com.google.gson.Gson;

import farma.r.resources.Utils;
import farma.r.var.Risposta;
import farma.r.var.WS;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class RicuperoPasswordActivity extends Activity {

	Button inviaButton;
	EditText emailET;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.inviaButton:

				MultipartEntity entity = new MultipartEntity();
				final Charset charset = Charset.forName("UTF-8");
				try {
					// The address goes in the email_address part as UTF-8 text; if building the
					// part throws, the error is only printed and the request is still sent.
					entity.addPart("email_address", new StringBody(emailET.getText().toString(), charset));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// WS.recuperoPassword arrives as params[0] in doInBackground and is the URL the
				// form is posted to.
				new ChiamataPOSTrecupero(entity).execute(WS.recuperoPassword);

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		// The title bar has to be removed before setContentView, which is why this comes ahead of
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.ricupero_password);

		inviaButton = (Button) findViewById(R.id.inviaButton);
		inviaButton.setOnClickListener(clickListener);

		emailET = (EditText) findViewById(R.id.emailET);

	}

	public class ChiamataPOSTrecupero extends AsyncTask<String, Void, Boolean> {
		/**
		 * Kept as a field so the spinner's cancel listener, running on the UI thread, can abort
		 * the request that doInBackground is executing.
		 */
		public HttpPost httppost;
		MultipartEntity entity;
		int position;
		ProgressDialog pd;
		/**
		 * Starts as an empty Risposta and is replaced by the parsed reply; dopoWS reads its
		 * description only when a status came back.
		 */
		Risposta risposta = new Risposta();

		public ChiamataPOSTrecupero(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(RicuperoPasswordActivity.this);
			pd.setMessage("Inviando password...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);

			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (httppost != null) {
						httppost.abort();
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
		protected Boolean doInBackground(String... params) {

			for (int i = 0; i < params.length; i++) {
				System.out.println(params[i]);
			}
			HttpClient httpclient = new DefaultHttpClient();
			// Null is the failure signal: it stays null when any step below throws, and dopoWS
			// treats it as no connection.
			Boolean status = null;

			try {
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);

				HttpResponse resp = httpclient.execute(httppost);

				HttpEntity ent = resp.getEntity();

				Gson gson = new Gson();
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);

				risposta = gson.fromJson(reader, Risposta.class);

				status = risposta.getStatus();
			
		} catch (Exception e) {
			e.printStackTrace();
			status = null;
		}

		// Reached on both the success and the exception path, so the client's connections are
		// released either way.
		httpclient.getConnectionManager().shutdown();
		return status;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The spinner is dismissed before any result popup is built.
		Utils.dismiss(pd, RicuperoPasswordActivity.this);
		dopoWS(result);
	}
	
	protected void onProgressUpdate(String... progress) {

	}
	
	// da eseguire dopo il WS
		public void dopoWS(Boolean result) {
			if (result == null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", RicuperoPasswordActivity.this);
			} else {
				// Only a true status uses the activity's own popup, whose close button also
				// finishes this screen.
				if (result) {
					popup(null, risposta.getDescrizione(), RicuperoPasswordActivity.this);
				} else {
					Utils.popup(null, risposta.getDescrizione(), RicuperoPasswordActivity.this);
				}
			}

		}
}

/**
 * Builds a dialog with an optional title and a message that is empty when null; its single button,
 * Chiudi, cancels the dialog and then finishes the activity.
 */
public void popup(String titolo, String messaggio, Context context) {// popup
	AlertDialog.Builder errore = new AlertDialog.Builder(context);
	if (titolo != null)
	errore.setTitle(titolo);
	
	if (messaggio != null)
	errore.setMessage(messaggio);
	else errore.setMessage("");
	
	errore.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int arg1) {
			dialog.cancel();
			finish();
		}
	});

	errore.show();
}

/**
 * The View parameter gives the signature that a layout's android:onClick attribute requires; the
 * method simply finishes the activity.
 */
public void finish(View w) {
	finish();
}

}
