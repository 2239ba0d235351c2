/*
 * Launches the app under Robolectric and checks that the first screen holds the email and password
 * fields and the login button.
 */
package farma.r;

import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		Device device = new Device().launch();
		// The casts also check each widget's type, because a view of another class would throw
		// ClassCastException.
		assertNotNull((EditText) device.find("emailET"));
		assertNotNull((EditText) device.find("passwordET"));
		assertNotNull((Button) device.find("loginButton"));
	}
}
