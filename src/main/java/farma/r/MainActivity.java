/*
 * Login screen offering two routes to the same server login: an e-mail/password form and Facebook
 * sign-in. The form button builds a multipart body from the two fields and runs ChiamataPOSTadd
 * against WS.login. A Facebook session that opens reaches onSessionStateChange, which calls
 * request to fetch the user's e-mail and hands it to ChiamataPOSTfb for WS.loginFB. Both tasks
 * parse the JSON reply into a Risposta, route by user type to FreeActivity, getLocActivity or
 * PremiumActivity, and pass the Risposta hash code to DemoActivity.registerId. Saved credentials
 * are prefilled on start unless the launching intent carries reset set to true, which clears them
 * instead.
 */
package farma.r;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.gson.Gson;

import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.CustomTextView;
import farma.r.resources.Utils;
import farma.r.var.Risposta;
import farma.r.var.WS;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	/**
	 * Static and reassigned in every onCreate, so they point at the views of the latest instance;
	 * ChiamataPOSTadd reads them again when the reply arrives, to fill the e-mail extra and the
	 * saved credentials.
	 */
	public static EditText passwordET;
	public static EditText emailET;

	LoginButton authButton;
	/**
	 * Taken from the launching intent's reset extra and false when that extra is absent; when
	 * true, onCreate wipes the stored credentials instead of prefilling them.
	 */
	boolean reset = false;

	// Facebook
	public UiLifecycleHelper uiHelper;
	/**
	 * Handed to UiLifecycleHelper, which invokes it on every Facebook session state change; it
	 * only forwards to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.loginButton:

				// Fields are sent as UTF-8 text parts named email_address and password; if
				// building a part throws, the error is only printed and the request still goes out
				// with whatever parts were added.
				MultipartEntity entity = new MultipartEntity();
				Charset chars = Charset.forName("UTF-8");
				try {
					entity.addPart("email_address", new StringBody(emailET.getText().toString(), chars));
					entity.addPart("password", new StringBody(passwordET.getText().toString(), chars));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The post runs on a background thread; its result is handled in
				// ChiamataPOSTadd.dopoWS back on the UI thread.
				new ChiamataPOSTadd(entity).execute(WS.login);

				break;
			case R.id.registratiButton:
				startActivity(new Intent(MainActivity.this, RegistratiActivity.class));
				break;
			case R.id.ricuperaPasswordTV:
				startActivity(new Intent(MainActivity.this, RicuperoPasswordActivity.class));
				break;
			default:
				break;
			}
		}
	};

	Button loginButton, registratiButton;

	CustomTextView ricuperaPasswordTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		// Window features must be requested before setContentView, otherwise the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(MainActivity.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_main);

		// The helper must see every lifecycle callback (onResume, onPause, onSaveInstanceState,
		// onActivityResult, onDestroy below) to keep the Facebook session in step with the
		// activity.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// Any Facebook session left open is closed and its token cleared, so each visit to this
		// screen starts signed out and a fresh login is needed to reach request.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("reset")) {
				reset = b.getBoolean("reset");
			}
		}

		// Log the signing key hash
		try {
			// Computes the SHA digest of each signing certificate and logs it Base64-encoded under
			// the tag KeyHash:; both lookup failures are swallowed, so nothing is logged in that
			// case.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", "" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {
		}

		// FACEBOOK
		authButton = (LoginButton) findViewById(R.id.authButton);
		// Removes the background colour and compound drawables of the stock login button.
		authButton.setBackgroundColor(Color.parseColor("#00000000"));
		authButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Only the email read permission is requested; request depends on it to obtain the e-mail
		// used as the login key.
		authButton.setReadPermissions(Arrays.asList("email"));

		emailET = (EditText) findViewById(R.id.emailET);

		loginButton = (Button) findViewById(R.id.loginButton);
		passwordET = (EditText) findViewById(R.id.passwordET);
		registratiButton = (Button) findViewById(R.id.registratiButton);

		ricuperaPasswordTV = (CustomTextView) findViewById(R.id.ricuperaPasswordTV);
		ricuperaPasswordTV.setOnClickListener(clickListener);

		// Credentials stored under emailReg and passwordReg by an earlier successful form login
		// are put back into the fields, each skipped when leer returns null; the remember toggle
		// is checked on this path even when nothing was stored.
		if (!reset) {
			// Prefill saved credentials
			String mail = Utils.leer("emailReg", MainActivity.this);
			String pass = Utils.leer("passwordReg", MainActivity.this);
			if (mail != null) {
				emailET.setText(mail);
			}
			if (pass != null) {
				passwordET.setText(pass);
			}

			ToggleButton btn = (ToggleButton) findViewById(R.id.toggleMemorizzaPassword);
			btn.setChecked(true);
		} else {
			// Reset path: unticks the remember toggle, writes null to both stored keys and blanks
			// both fields.
			ToggleButton btn = (ToggleButton) findViewById(R.id.toggleMemorizzaPassword);
			btn.setChecked(false);
			Utils.escribir("emailReg", null, MainActivity.this);
			Utils.escribir("passwordReg", null, MainActivity.this);
			emailET.setText("");
			passwordET.setText("");

		}

		loginButton.setOnClickListener(clickListener);
		registratiButton.setOnClickListener(clickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.emailBug:
			// Sends the text of inviaBug, the last Facebook session, state and exception, through
			// Utils.inviareMail.
			Utils.inviareMail("bugs@mail.example", "Bug Facebook?", inviaBug, MainActivity.this);
			break;
		}
		// Consumes every menu selection, including items not handled above.
		return true;
	}

	/**
	 * Empty until the first Facebook state callback; afterwards it holds session, state and
	 * exception on three lines.
	 */
	String inviaBug = "";

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		Log.v("dbg", "state: " + state);
		Log.v("dbg", "session: " + session);
		Log.v("dbg", "exception: " + exception);

		inviaBug = session + "\n" + state + "\n" + exception;

		// Only the opened state triggers the e-mail lookup; closed states are just logged and any
		// other state does nothing.
		if (state.isOpened()) {
			Log.i("FacebookSDK", "Logged in...");
			/*
			 * Facebook account logged in.
			 */
			request(session);

		} else if (state.isClosed()) {
			Log.i("FacebookSDK", "Logged out...");
		}
	}

	/**
	 * Inverts the remember-password toggle; the View parameter gives it the signature of a layout
	 * click handler.
	 */
	public void cambiaToggle(View view) {
		ToggleButton bt = (ToggleButton) findViewById(R.id.toggleMemorizzaPassword);
		bt.setChecked(!bt.isChecked());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the helper and the active session receive the result so the Facebook login flow can
		// complete and fire the status callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			System.out.println("ouh yeah");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Keeps the soft keyboard hidden whenever the screen returns to the foreground.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);

	}

	/**
	 * Returns false without doing anything unless the session exists and is open; otherwise queues
	 * an asynchronous Graph me request limited to the email field and returns true before the
	 * reply arrives.
	 */
	public Boolean request(final Session session) {
		if (session != null && session.isOpened()) {

			// Join of a one-element array, so the fields parameter is just email.
			String permission = TextUtils.join(",", new String[] { "email" });

			// Fetch the user's e-mail and log in with it
			Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {

					// If the response is successful
					if (session == Session.getActiveSession()) {
						// The reply is used only while this session is still the active one, so a
						// callback for a replaced session is dropped; a null user, as on a failed
						// request, is ignored.
						if (user != null) {
							MultipartEntity entity = new MultipartEntity();
							Charset chars = Charset.forName("UTF-8");
							try {
								entity.addPart("email_address", new StringBody((String) user.getProperty("email"), chars));
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The e-mail is also kept in the task so dopoWS can pass it on to the
							// next screen.
							ChiamataPOSTfb post = new ChiamataPOSTfb(entity, (String) user.getProperty("email"));
							post.execute(WS.loginFB);
						}
					}
				}

			});
			Bundle params = new Bundle();
			params.putString("fields", permission);
			meRequest.setParameters(params);

			Request.executeBatchAsync(meRequest);

			return true;
		}
		return false;
	}

	/**
	 * True only when Utils.locActiva reports location enabled and the network provider has a last
	 * known fix; an exception from the lookup counts as no fix. Example: location enabled but no
	 * cached network fix gives false, which sends the user to getLocActivity.
	 */
	public boolean isAccesaLocalizzazione() {
		boolean gpsActivo = Utils.locActiva(MainActivity.this);
		boolean ultimaLoc = false;

		LocationManager mgr = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);

		try {
			Location loc = new Location("");
			loc = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				ultimaLoc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (gpsActivo && ultimaLoc) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Facebook login call: posts the multipart body to the URL given to execute, parses the reply
	 * into risposta and passes its status to dopoWS.
	 */
	public class ChiamataPOSTfb extends AsyncTask<String, Void, Boolean> {
		/**
		 * Starts as an empty Risposta and is replaced by the parsed reply; dopoWS reads it, so it
		 * is meaningful only after doInBackground has finished.
		 */
		Risposta risposta = new Risposta();
		public HttpPost httppost;
		ProgressDialog pd;
		MultipartEntity entity;
		String email;

		public ChiamataPOSTfb(MultipartEntity entity, String email) {
			this.entity = entity;
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show progress dialog
			pd = new ProgressDialog(MainActivity.this);
			pd.setMessage("Caricando...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling the dialog aborts the HTTP post if it has started and cancels the task; a
			// cancelled AsyncTask skips onPostExecute, so dopoWS never runs for it.
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (httppost != null)
						httppost.abort();
					ChiamataPOSTfb.this.cancel(true);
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

			// Stays null when anything in the try fails (network error, abort, unreadable JSON),
			// which dopoWS reports as a missing connection; true or false comes only from the
			// server's own status.
			Boolean status = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {

				// Only the first URL is used; any others are just printed.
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

			// Shut down on every path, after success or failure, releasing the client's
			// connections.
			httpclient.getConnectionManager().shutdown();
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismiss progress dialog
			Utils.dismiss(pd, MainActivity.this);
			dopoWS(result);
		}

		public void dopoWS(Boolean result) {

			// Three outcomes: null shows the no-connection popup, false shows the server's
			// description, true routes by user type. Example: status true, user type equal to
			// Risposta.UTENTE and location on opens FreeActivity with the Risposta and e-mail as
			// extras.
			if (result == null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", MainActivity.this);
			} else if (result) {

				if (risposta.getTipoUtenteInt() == Risposta.UTENTE) {
					if (isAccesaLocalizzazione()) {
						Intent intent = new Intent(MainActivity.this, FreeActivity.class);
						intent.putExtra("risposta", risposta);
						intent.putExtra("email", email);
						startActivity(intent);

					} else {
						Intent intent = new Intent(MainActivity.this, getLocActivity.class);
						intent.putExtra("risposta", risposta);
						intent.putExtra("email", email);
						startActivity(intent);

					}
					// On the Facebook path the stored form credentials are overwritten with empty
					// values, and only for this user type.
					Utils.escribir("emailReg", "", MainActivity.this);
					Utils.escribir("passwordReg", "", MainActivity.this);
				} else {
					Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
					intent.putExtra("risposta", risposta);
					intent.putExtra("email", email);
					startActivity(intent);
				}
				// The Facebook session is closed after a successful login, so returning to this
				// screen starts signed out.
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				DemoActivity a = new DemoActivity();
				// Registration uses the hash code from the server reply, so it happens only after
				// a successful status.
				a.registerId(MainActivity.this, risposta.getHashCode());

			} else {
				Utils.popup(null, risposta.getDescrizione(), MainActivity.this);
			}
		}
	}

	/**
	 * Form login call with the same request, cancel and error handling as ChiamataPOSTfb, except
	 * that the e-mail passed on is read from emailET when the reply arrives.
	 */
	public class ChiamataPOSTadd extends AsyncTask<String, Void, Boolean> {
		Risposta risposta = new Risposta();
		public HttpPost httppost;
		ProgressDialog pd;
		int position;
		MultipartEntity entity;

		public ChiamataPOSTadd(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show progress dialog
			pd = new ProgressDialog(MainActivity.this);
			pd.setMessage("Caricando...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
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

		@Override
		protected Boolean doInBackground(String... urlbase) {

			for (int i = 0; i < urlbase.length; i++) {
				System.out.println(urlbase[i]);
			}

			Boolean status = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {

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

			httpclient.getConnectionManager().shutdown();
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismiss progress dialog
			Utils.dismiss(pd, MainActivity.this);
			dopoWS(result);
		}

		public void dopoWS(Boolean result) {

			if (result == null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", MainActivity.this);
			} else if (result) {

				if (risposta.getTipoUtenteInt() == Risposta.UTENTE) {
					if (isAccesaLocalizzazione()) {

						Intent intent = new Intent(MainActivity.this, FreeActivity.class);
						intent.putExtra("risposta", risposta);
						intent.putExtra("email", emailET.getText().toString());
						startActivity(intent);

					} else {
						Intent intent = new Intent(MainActivity.this, getLocActivity.class);
						intent.putExtra("risposta", risposta);
						intent.putExtra("email", emailET.getText().toString());
						startActivity(intent);

					}
				} else {
					Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
					intent.putExtra("risposta", risposta);
					intent.putExtra("email", emailET.getText().toString());
					startActivity(intent);

				}
				// Credentials are saved only after the server accepted them: with the toggle on,
				// both typed values are stored for the next prefill; otherwise both keys get empty
				// strings.
				if (((ToggleButton) findViewById(R.id.toggleMemorizzaPassword)).isChecked()) {
					Utils.escribir("emailReg", emailET.getText().toString(), MainActivity.this);
					Utils.escribir("passwordReg", passwordET.getText().toString(), MainActivity.this);
				} else {
					Utils.escribir("emailReg", "", MainActivity.this);
					Utils.escribir("passwordReg", "", MainActivity.this);
				}
				System.out.println("PROVA PUSH REG TIPO UTENTE: " + String.valueOf(risposta.getTipoUtenteInt()));
				DemoActivity a = new DemoActivity();
				a.registerId(MainActivity.this, risposta.getHashCode());
			} else {
				Utils.popup(null, risposta.getDescrizione(), MainActivity.this);
			}
		}

		protected void onProgressUpdate(String... values) {}
	}
}
