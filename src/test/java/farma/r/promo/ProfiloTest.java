/*
 * Robolectric tests of the profile tab that the promo screen leads to. The first test creates a
 * new account on the backend through User.post, gives it a profile, and logs in with it on a
 * Device. It then checks that the form is filled in, that bad passwords are refused, and that a
 * camera photo comes back cropped. Finally it checks what the update stored on the server, using
 * Device.server and the profile endpoint. The second test uses an account that already exists, for
 * the gallery pick and the logout.
 */
package farma.r.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import farma.r.MainActivity;
import farma.r.free.FreeActivity;
import host.Device;
import host.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

	/** The profile loads; the passwords are checked; a camera photo, cropped, is sent with the update. */
	@Test
	public void profileLoadsAndIsUpdatedWithACameraPhoto() throws Exception {
		Device d = User.phone();
		// The nanoTime in the address gives each run its own account, so repeated runs against the
		// same backend do not reuse one.
		String email = "profilo" + System.nanoTime() + "@example.it";
		User.post("_crea_account.php", "email_address", email, "password", "prima1");
		// The login answer is JSON, and its "hashcode" is the session token that the profile
		// endpoint needs.
		String hashcode = new JSONObject(User.post("_login.php", "email_address", email, "password", "prima1")).getString("hashcode");
		// The profile is set before the app logs in, so the tab has known values to show. The
		// nickname suffix keeps at most five digits: a nanoTime of 123456789012 gives 89012, so
		// the nickname is "ElenaS89012".
		User.post("_profilo.php?action=aggiorna", "hashcode", hashcode, "nome", "Elena", "cognome", "Sala", "cap", "20135", "nickname", "ElenaS" + System.nanoTime() % 100000);
		d.login(email, "prima1");
		d.click("promoIV");
		d.tab("profilo");
		// These assertions expect the form to hold what the server stored, not blanks.
		assertEquals(email, d.text("emailTV"));
		assertEquals("Elena", d.text("nomeET"));
		assertEquals("Sala", d.text("cognomeET"));
		assertEquals("20135", d.text("capET"));
		assertTrue(d.text("nicknameET").startsWith("ElenaS"));

		d.type("cognomeET", "Sala Rossi");
		// "corta" has five characters, one fewer than the six that the expected message asks for.
		d.type("passwordET", "corta");
		d.type("ripetiPasswordET", "corta");
		d.click("confermaBottone");
		assertEquals("La password deve avere almeno 6 caratteri", d.message());
		d.click("Chiudi");
		// Both passwords now have at least six characters but differ, so only the mismatch message
		// can explain a refusal.
		d.type("ripetiPasswordET", "diversa1");
		d.type("passwordET", "seconda2");
		d.click("confermaBottone");
		assertEquals("Le password non sono uguali", d.message());
		d.click("Chiudi");
		// Neither refused attempt may reach the server, so the stored password must still be the
		// first one.
		assertEquals("prima1", Device.server.password(email));

		d.click("aggiornaButton");
		d.choose("Scatta foto");
		Intent capture = d.sent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// This writes a 200x100 JPEG to the file behind the capture intent's EXTRA_OUTPUT Uri, as
		// a camera would, before the result is answered.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", MediaProvider.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		d.answer(Activity.RESULT_OK, null);  // the camera took a 200x100 photo; the crop makes it square
		// the image loader shows the cropped photo from its own threads: wait for it, for 10 s at most
		ImageView immagine = (ImageView) d.find("immagineProfilo");
		// A drawable with no intrinsic width (such as -1 for a colour) is not taken as the photo.
		// After 10 s the loop simply stops, and the size assertions below then fail instead of
		// hanging.
		for (long end = System.currentTimeMillis() + 10000; (immagine.getDrawable() == null || immagine.getDrawable().getIntrinsicWidth() <= 0) && System.currentTimeMillis() < end;)
			Device.settle(50);
		Drawable photo = immagine.getDrawable();
		// The square side is the shorter side of the photo: min(200, 100) = 100.
		assertEquals(100, photo.getIntrinsicWidth());
		assertEquals(100, photo.getIntrinsicHeight());

		// The à in the password and the nickname checks that non-ASCII text reaches the server
		// unchanged.
		d.type("passwordET", "secondà2");
		d.type("ripetiPasswordET", "secondà2");
		String nickname = "Città" + System.nanoTime() % 100000;
		d.type("nicknameET", nickname);
		// The token is read before confirming, so the test can show that the update replaces it.
		String before = FreeActivity.risposta.getHashCode();
		d.click("confermaBottone");
		assertEquals("Profilo aggiornato con successo", d.message());
		assertEquals("secondà2", Device.server.password(email));
		assertNotEquals(before, FreeActivity.risposta.getHashCode());  // the app keeps the session the answer gives
		// This read uses the new token, so it also proves that the new session works.
		JSONObject profilo = new JSONObject(User.post("_profilo.php?action=profilo", "hashcode", FreeActivity.risposta.getHashCode()));
		assertEquals("Sala Rossi", profilo.getString("cognome"));
		assertEquals(nickname, profilo.getString("nickname"));
		// "foto" holds a URL. Downloading and decoding it shows that the server received the
		// 100x100 crop, not the 200x100 original.
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(User.get(profilo.getString("foto"))));
		assertEquals(100, sent.getWidth());
		assertEquals(100, sent.getHeight());
	}

	/** A photo picked in the gallery is shown; "disconnetti" goes back to an emptied login form. */
	@Test
	public void galleryPhotoIsShownAndLogoutResetsTheLogin() throws Exception {
		// This test relies on the backend already having this account with this password.
		Device d = User.login("luca.verdi@example.it", "luca1234");
		d.click("promoIV");
		d.tab("profilo");
		d.click("aggiornaButton");
		d.choose("Galleria");
		assertEquals(Intent.ACTION_PICK, d.sent().getAction());
		// The gallery answer carries its bitmap in the "data" extra, and the view is expected to
		// show it at its own 64-pixel width.
		d.answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		assertEquals(64, ((ImageView) d.find("immagineProfilo")).getDrawable().getIntrinsicWidth());

		d.click("disconettiButton");
		assertTrue(d.current() instanceof MainActivity);
		// Logging out must leave no remembered credentials: both fields are empty and the remember
		// toggle is off.
		assertEquals("", d.text("emailET"));
		assertEquals("", d.text("passwordET"));
		assertFalse(((ToggleButton) d.find("toggleMemorizzaPassword")).isChecked());
	}
}
