/*
 * Premium home screen with three image buttons. It hides the activity's tab bar, so these buttons
 * are how the tabs are reached. Each button selects a tab on main.tabHost (requests 0, ECM courses
 * 1, news 2), and then main.resetFragment() is called.
 */
package farma.r.premium;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import farma.r.R;
import farma.r.resources.BasePremiumFragment;

public class mainPremiumFragment extends BasePremiumFragment {
	
	View layout;
	ImageView richiesteIV,notizieIV,corsiecmIV;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if(container==null){
			return null;
		}
		layout=inflater.inflate(R.layout.mainpremiumfragment, container,false);
		richiesteIV=(ImageView)layout.findViewById(R.id.richiesteIV);
		notizieIV=(ImageView)layout.findViewById(R.id.notizieIV);
		corsiecmIV=(ImageView)layout.findViewById(R.id.corsiecmIV);
		
		richiesteIV.setOnClickListener(clickListener);
		notizieIV.setOnClickListener(clickListener);
		corsiecmIV.setOnClickListener(clickListener);
		
		// The tab strip is hidden as soon as this view is built.
		main.tabHost.getTabWidget().setVisibility(View.GONE);
		
		return layout;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.richiesteIV:
					// The widget and the host are both set, so the highlighted tab and the shown
					// content point to the same index.
					main.tabHost.getTabWidget().setCurrentTab(0);
					main.tabHost.setCurrentTab(0);
					break;
				case R.id.corsiecmIV:
					main.tabHost.getTabWidget().setCurrentTab(1);
					main.tabHost.setCurrentTab(1);
					break;
				case R.id.notizieIV:
					main.tabHost.getTabWidget().setCurrentTab(2);
					main.tabHost.setCurrentTab(2);
					break;
			}
			// Runs after the switch for every click, including an id that matches no case.
			main.resetFragment();
		}
	};
}
