/*
 * Adapter for a list that shows only a loading row. It always reports one item with a null item
 * and id 0. It inflates R.layout.caricandoitem only when no recycled view is given, and otherwise
 * returns the recycled view as is.
 */
package farma.r.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import farma.r.R;

public class LoaderListView extends BaseAdapter {

	Context context;
	
	public LoaderListView(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.caricandoitem, parent, false);
		}
		return convertView;
	}
}
