/*
 * Registers the device for push messages after a login: on a new thread it gets a registration id
 * for SENDER_ID from GoogleCloudMessaging, posts it with the session hashcode as a multipart form
 * to WS.registraDispositivo, and prints the reply.
 */
package farma.r;

import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import farma.r.resources.Utils;
import farma.r.var.WS;

/**
 * Push registration of the device after each login: gets the GCM registration id and sends it,
 * with the session's hashcode, to the backend.
 */
public class DemoActivity {

	static final String SENDER_ID = "farma.r";

	public void registerId(final Context context, final String hashcode) {
		// Both register and the HTTP call block, and Android refuses network work on the main
		// thread, so each call starts a thread of its own.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regid = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("hashcode", new StringBody(hashcode, Charset.forName("UTF-8")));
					entity.addPart("regid", new StringBody(regid, Charset.forName("UTF-8")));
					HttpPost httppost = new HttpPost(WS.registraDispositivo);
					httppost.setEntity(entity);
					System.out.println(Utils.convertInputStreamToString(new DefaultHttpClient().execute(httppost).getEntity().getContent()));
				} catch (Exception e) {
					// Any failure, from registration or from the post, is only printed: the caller
					// is never told and nothing retries.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
