package farma.r.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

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
		d.mapsInstalled();
		d.location(45.4642, 9.19);
		d.launch();
		d.type("emailET", email);
		d.type("passwordET", password);
		d.click("loginButton");
		return d;
	}

	static FreeActivity screen(Device d) {
		return (FreeActivity) d.current();
	}

	static Fragment top(Device d) {
		return screen(d).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	static GoogleMap map(Device d) {
		return ((SupportMapFragment) top(d).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The text of view id text in each row of list id list. */
	static List<String> rows(Device d, String list, String text) throws Exception {
		ListView lv = (ListView) d.find(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(Device.id(text))).getText().toString());
		return out;
	}

	/** The message of the last popup. */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(Device d, String name) throws Exception {
		return ((TextView) d.find(name)).getText().toString();
	}

	/** The last intent sent to another app. */
	static Intent last(Device d) {
		d.current();
		return d.outside.get(d.outside.size() - 1);
	}

	/** Lets background work run until view name shows an image (at most 5 s). */
	static Drawable image(Device d, String name) throws Exception {
		for (int i = 0; i < 50 && ((ImageView) d.find(name)).getDrawable() == null; i++)
			Device.settle(100);
		return ((ImageView) d.find(name)).getDrawable();
	}

	static boolean shown(Device d, String name) throws Exception {
		return d.find(name).getVisibility() == View.VISIBLE;
	}
}
