/*
 * Helpers for the games tests: login resets the quiz's static state and logs in from a fixed
 * position, and rows turns every row of a list into one string of its visible texts, gathered by
 * collect.
 */
package farma.r.giochi;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import farma.r.giochi.verofalso.VeroFalsoFragment;
import host.Device;

/** What the games' tests do as a user: log in, read lists. */
final class Giochi {

	/** Logs in; a free user lands on the free home, a pharmacy on the premium one. */
	static Device login(String email, String password) throws Exception {
		// a fresh app process: the quiz keeps its questions and game in static fields
		VeroFalsoFragment.setNull();
		// Every test starts the quiz with 10 in vite and 0 in punti.
		VeroFalsoFragment.vite = 10;
		VeroFalsoFragment.punti = 0;
		Device d = new Device();
		// Unlike Free.login, only the location is set here.
		d.location(45.4642, 9.19);
		return d.launch().login(email, password);
	}

	/** The rows of a list as the texts of their text views, joined by " | ". */
	static List<String> rows(Device d, String listId) throws Exception {
		ListView list = (ListView) d.find(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			// getView with a null convertView builds a fresh row, so no recycled view leaks into
			// the reading.
			collect(list.getAdapter().getView(i, null, list), texts);
			// A row with no visible text becomes an empty string, and an empty list gives no rows.
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	static void collect(View v, List<String> texts) {
		// Only visible text views count; Button and EditText extend TextView, so their texts are
		// included too.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			texts.add(((TextView) v).getText().toString());
		// Children are visited in order, depth first, so texts appear in the order of the view
		// tree.
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), texts);
	}
}
