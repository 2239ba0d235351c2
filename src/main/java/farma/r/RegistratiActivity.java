/*
 * Sign-up screen: the register button checks the privacy checkbox, then posts the typed e-mail and
 * password as a UTF-8 multipart body to WS.registrazione through ChiamataPOSTadd. The task parses
 * the JSON reply into a Risposta on a background thread, and its dopoWS picks a popup from the
 * status. A successful sign-up uses the activity's own popup, whose close button also finishes the
 * screen; failures use Utils.popup and leave the form open for another try. The privacy link opens
 * WS.infoPrivacy via Utils.goTo, and the back image just finishes the activity.
 */
package farma.r;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.UiLifecycleHelper;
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

public class RegistratiActivity extends Activity {

	TextView privacyTV;
	CheckBox checkBox1;
	EditText passwordET;
	EditText emailET;

	public UiLifecycleHelper uiHelper;

	Button registratiButton;

	ImageView indietroBottone;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.indietroBottone:
				RegistratiActivity.this.finish();
				break;
			case R.id.registratiButton:
				// Without the privacy consent no request is sent; only a popup explains why.
				if (!checkBox1.isChecked()) {
					Utils.popup(null, "Per registrarti devi accettare la normativa sulla privacy", RegistratiActivity.this);
				} else {
					MultipartEntity entity = new MultipartEntity();
					Charset chars = Charset.forName("UTF-8");
					try {
						// Parts use the same names as the login form, email_address and password;
						// a failure while building them is printed and the post proceeds
						// regardless.
						entity.addPart("email_address", new StringBody(emailET.getText().toString(), chars));
						entity.addPart("password", new StringBody(passwordET.getText().toString(), chars));
					} catch (Exception e) {
						e.printStackTrace();
					}
					new ChiamataPOSTadd(entity).execute(WS.registrazione);
				}
				break;
			case R.id.privacyTV:
				goPrivacy();
				break;
			default:
				break;
			}
		}
	};

	public void goPrivacy() {
		Utils.goTo(WS.infoPrivacy, RegistratiActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(RegistratiActivity.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.registrati_activity);

		registratiButton = (Button) findViewById(R.id.registratiButton);
		registratiButton.setOnClickListener(clickListener);

		passwordET = (EditText) findViewById(R.id.passwordET);
		emailET = (EditText) findViewById(R.id.emailET);

		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);

		privacyTV = (TextView) findViewById(R.id.privacyTV);
		privacyTV.setOnClickListener(clickListener);

		indietroBottone = (ImageView) findViewById(R.id.indietroBottone);
		indietroBottone.setOnClickListener(clickListener);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}

	public class ChiamataPOSTadd extends AsyncTask<String, Void, Boolean> {
		Risposta risposta = new Risposta();
		public HttpPost httppost;
		ProgressDialog pd;
		MultipartEntity entity;

		public ChiamataPOSTadd(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show progress dialog
			pd = new ProgressDialog(RegistratiActivity.this);
			pd.setMessage("Caricando tutti i Flunny...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling the spinner aborts a running post and cancels the task, so onPostExecute
			// and dopoWS are skipped.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (httppost != null)
						httppost.abort();
					ChiamataPOSTadd.this.cancel(true);
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onCancelled() {

		}

		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected Boolean doInBackground(String... urlbase) {
			for (int i = 0; i < urlbase.length; i++) {
				System.out.println(urlbase[i]);
			}

			// Null unless the full round trip and JSON parse succeed; otherwise the value is the
			// server's own status.
			Boolean status = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {

				// Only the first argument, WS.registrazione, is used as the target.
				httppost = new HttpPost(urlbase[0]);
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity resEntity = response.getEntity();

				// JSON
				Gson gson = new Gson();

				InputStream instream = resEntity.getContent();
				Reader reader = new InputStreamReader(instream);

				risposta = gson.fromJson(reader, Risposta.class);

				status = risposta.getStatus();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Client connections are released whether or not the request succeeded.
			httpclient.getConnectionManager().shutdown();
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismiss progress dialog
			Utils.dismiss(pd, RegistratiActivity.this);
			dopoWS(result);
		}

		public void dopoWS(Boolean result) {

			// Example: with no network, execute throws, status stays null and the no-connection
			// popup appears; a reply with status false shows the server's description instead.
			if (result == null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", RegistratiActivity.this);
			} else if (result) {
				popup("Registrazione", "Registrazione avvenuta con successo", RegistratiActivity.this);
			} else {
				Utils.popup(null, risposta.getDescrizione(), RegistratiActivity.this);
			}
		}
	}

	/**
	 * Unlike Utils.popup, closing this dialog also finishes the activity and returns to the screen
	 * that opened it; a null title is left unset and a null message becomes blank.
	 */
	public void popup(String title, String message, Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		if (title != null)
			alertDialog.setTitle(title);
		if (message != null)
			alertDialog.setMessage(message);
		else
			alertDialog.setMessage("");
		alertDialog.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				RegistratiActivity.this.finish();
			}
		});
		alertDialog.show();
	}
}
