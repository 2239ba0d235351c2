/*
 * Helpers shared by the free-area tests: login prepares a Device with maps and a fixed location
 * before launching it, and the other methods reach into the current FreeActivity for its top
 * fragment, the map inside that fragment, or a view's image and visibility.
 */
package farma.r.free;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import farma.r.R;
import host.Device;

/** What the free-area tests share: a free user logged in at Milan's centre and the parts of its screens. */
final class Free {

	private Free() {
	}

	static Device login(String email, String password) throws Exception {
		Device d = new Device();
		// Maps and the location are set before launch, so the first screens already find them.
		d.mapsInstalled();
		d.location(45.4642, 9.19);
		return d.launch().login(email, password);
	}

	static FreeActivity screen(Device d) {
		return (FreeActivity) d.current();
	}

	static Fragment top(Device d) {
		// The top screen of the current tab is whatever fragment occupies realtabcontent.
		return screen(d).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	static GoogleMap map(Device d) {
		// The map is a child of the top fragment, so this works only while a map screen is on top;
		// otherwise the lookup gives null and the call fails.
		return ((SupportMapFragment) top(d).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Lets background work run until view name shows an image (at most 5 s). */
	static Drawable image(Device d, String name) throws Exception {
		// Polls fifty times with 100 ms settles and returns null if no image appeared.
		for (int i = 0; i < 50 && ((ImageView) d.find(name)).getDrawable() == null; i++)
			Device.settle(100);
		return ((ImageView) d.find(name)).getDrawable();
	}

	static boolean shown(Device d, String name) throws Exception {
		// INVISIBLE and GONE both count as not shown.
		return d.find(name).getVisibility() == View.VISIBLE;
	}
}
