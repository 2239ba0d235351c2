/*
 * Sets up a Device, then splits each -Dsteps step at most twice on spaces, calls
 * Device.settle(300) and dispatches on its first word; click and tab rejoin the rest so labels may
 * hold spaces, and an unknown word does nothing.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The run that Start plays on a {@link Device}. -Dsteps holds steps separated by ';':
 *   type ID TEXT   types TEXT into the view with id name ID
 *   login EMAIL PASSWORD  logs in on the login screen (types both fields, clicks loginButton)
 *   click ID       clicks the view with id name ID, or else the view showing the text ID
 *   item ID N      clicks row N of the list with id name ID
 *   menu ID        selects the options menu item with id name ID
 *   enter ID TEXT  types TEXT into the field ID and presses Enter (an address search box)
 *   search ID TEXT types TEXT into the field ID and presses the keyboard's search key
 *   tab LABEL      taps the tab showing LABEL in the tab bar
 *   back           presses back
 *   wait MS        lets background work run for MS milliseconds
 *   show           prints the texts of the screen (and of an open dialog) and saves a screenshot
 *   facebook EMAIL signs EMAIL in on the Facebook sign-in stand-in (then: click authButton)
 * Without steps it shows the launcher screen. -Dlocation=LAT,LNG turns network location on with
 * that fix; the Maps app counts as installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartRun {

	@Test
	public void run() throws Exception {
		Device device = new Device();
		device.mapsInstalled();
		String location = System.getProperty("location", "");
		if (!location.isEmpty())
			device.location(Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
		device.launch();
		for (String step : System.getProperty("steps", "show").split(";")) {
			String[] w = step.trim().split(" ", 3);
			System.out.println("> " + step.trim());
			Device.settle(300);
			if (w[0].equals("type"))
				device.type(w[1], w.length > 2 ? w[2] : "");
			else if (w[0].equals("login"))
				device.login(w[1], w[2]);
			else if (w[0].equals("click"))
				device.click(w.length > 2 ? w[1] + " " + w[2] : w[1]);
			else if (w[0].equals("item"))
				device.item(w[1], Integer.parseInt(w[2]));
			else if (w[0].equals("menu"))
				device.menu(w[1]);
			else if (w[0].equals("enter"))
				device.enter(w[1], w.length > 2 ? w[2] : "");
			else if (w[0].equals("search"))
				device.search(w[1], w.length > 2 ? w[2] : "");
			else if (w[0].equals("tab"))
				device.tab(w.length > 2 ? w[1] + " " + w[2] : w[1]);
			else if (w[0].equals("back"))
				device.back();
			else if (w[0].equals("wait"))
				Device.settle(Integer.parseInt(w[1]));
			else if (w[0].equals("show"))
				device.show();
			else if (w[0].equals("facebook"))
				com.facebook.Session.setSignedInUser("1", w[1], w[1]);
		}
	}
}
