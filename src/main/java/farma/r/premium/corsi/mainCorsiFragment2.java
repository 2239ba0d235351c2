/*
 * Shows the courses of one region as rows of title and date, from the list passed to the
 * constructor; it makes no network call. The adapter and click listener are rebuilt on every
 * resume. Tapping a row opens dettaglioCorsoFragment for that course, added under the tab name
 * held in PremiumActivity.currentSelectedTab. The no-argument constructor leaves an empty list, so
 * the screen shows no rows.
 */
package farma.r.premium.corsi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import farma.r.R;
import farma.r.premium.PremiumActivity;
import farma.r.resources.BasePremiumFragment;
import farma.r.var.Corso;

import java.util.ArrayList;

public class mainCorsiFragment2 extends BasePremiumFragment {
	
	View layout;
	ListView lv;
	ArrayList<Corso>corsi=new ArrayList<Corso>();
	
	public mainCorsiFragment2() {
	}
	
	public mainCorsiFragment2(ArrayList<Corso>corsi) {
		this.corsi=corsi;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if(container==null){
			return null;
		}
		layout=inflater.inflate(R.layout.premium_tab, container,false);
		lv=(ListView)layout.findViewById(R.id.listView1);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is cleared and rebuilt on each resume rather than kept.
		lv.setAdapter(null);
		lv.setAdapter(new CorsiAdapter(corsi));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes the same corsi list the adapter shows, so the tapped row and the
				// opened course match.
				main.addFragments(PremiumActivity.currentSelectedTab, new dettaglioCorsoFragment(corsi.get(arg2)), true, true, null);
				
			}
		});
	}
	
	class ViewHolderItem {
        TextView textView1;
        TextView textView2;

    }

	public class CorsiAdapter extends BaseAdapter {

		/**
		 * Holds the list passed in, not a copy.
		 */
		ArrayList<Corso>corsi=new ArrayList<>();
		public CorsiAdapter(ArrayList<Corso>corsi) {
			this.corsi=corsi;
		}

		@Override
		public int getCount() {
			return corsi.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			Corso corso = corsi.get(arg0);

	        ViewHolderItem viewHolder;

	        // A recycled row reuses its two TextViews from the tag instead of looking them up
	        // again.
	        if (arg1 == null) {
	            LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            arg1 = inflater.inflate(R.layout.itemcorso, arg2, false);
	            // set up the ViewHolder
	            viewHolder = new ViewHolderItem();
	            viewHolder.textView1=(TextView)arg1.findViewById(R.id.textView1);
	            viewHolder.textView2=(TextView)arg1.findViewById(R.id.textView2);
	            // store the holder with the view.
	            arg1.setTag(viewHolder);
	        } else {
	            // reuse the stored ViewHolder instead of calling findViewById() again
	            viewHolder = (ViewHolderItem) arg1.getTag();
	        }
	        viewHolder.textView1.setText(corso.getTitolo());
	        // The date is shown as the raw string, the same day/month/year text that the detail
	        // screen splits on "/".
	        viewHolder.textView2.setText(corso.getData());
			return arg1;
		}
	}
}
