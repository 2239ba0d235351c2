/*
 * Shared helpers for the promo tests. phone() and login() build and launch a Device, and post()
 * and get() call the backend over HttpURLConnection, using the base URL in the farma.r.ws system
 * property.
 */
package farma.r.promo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import host.Device;

/** The steps these tests share: logging in, and calls to the backend for set-up and checks. */
class User {

	/** The app launched on a phone with network location at Milan's centre and the Maps app installed. */
	static Device phone() throws Exception {
		Device d = new Device();
		// The offer distances asserted in PromoTest, 2.297 km and 3.309 km, are measured from this
		// point.
		d.location(45.4642, 9.19);
		d.mapsInstalled();
		return d.launch();
	}

	static Device login(String email, String password) throws Exception {
		return phone().login(email, password);
	}

	/** POSTs the form name, value, name, value... to the backend and gives the answer's text. */
	static String post(String endpoint, String... form) throws Exception {
		// Without the farma.r.ws property, the URL becomes "null" plus the endpoint, and new URL
		// throws MalformedURLException because it has no protocol.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("farma.r.ws") + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(get(c), StandardCharsets.UTF_8);
	}

	static byte[] get(String url) throws Exception {
		return get((HttpURLConnection) new URL(url).openConnection());
	}

	private static byte[] get(HttpURLConnection c) throws Exception {
		// getInputStream throws IOException for HTTP error answers, so a failing backend call
		// fails the test.
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
