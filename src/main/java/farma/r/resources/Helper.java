/*
 * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
 * them, so the list can show every row inside a scrolling parent.
 */
package farma.r.resources;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helper {

	/**
	 * Gives a ListView inside a ScrollView the height of all its rows, so that it shows them all.
	 */
	public static void getListViewSize(ListView lv, Context context) {
		ListAdapter adapter = lv.getAdapter();
		// With no adapter there is nothing to measure, and the layout params stay as they are.
		if (adapter == null)
			return;
		// Each row is measured at most as wide as the screen and with unlimited height, so it
		// reports its full height.
		int width = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// There is one divider fewer than rows: three 50 px rows with 2 px dividers give 150 + 2 ×
		// 2 = 154, and an empty adapter gives 0.
		params.height = height + lv.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		lv.setLayoutParams(params);
		lv.requestLayout();
	}
}
