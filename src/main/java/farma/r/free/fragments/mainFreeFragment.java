/*
 * Runs the start screen of the free section, where three images act as shortcuts into the hosting
 * activity's tab host. Each shortcut selects tab 0, 1 or 2 on both the tab widget and the host,
 * then calls main.resetFragment(). The tab strip itself is hidden when the view is built.
 * FreeActivity.containerDestra is shown only for the tab 0 shortcut and is hidden again each time
 * this screen resumes.
 */
package farma.r.free.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.resources.BaseFreeFragment;

public class mainFreeFragment extends BaseFreeFragment {
	/**
	 * Shared by all three images and told apart by view id; the services shortcut is the only one
	 * that also reveals the right-hand container.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.serviziIV:
				main.tabHost.getTabWidget().setCurrentTab(0);
				main.tabHost.setCurrentTab(0);
				if (FreeActivity.containerDestra.getVisibility()!=View.VISIBLE)
					FreeActivity.containerDestra.setVisibility(View.VISIBLE);
				break;
			case R.id.promoIV:
				main.tabHost.getTabWidget().setCurrentTab(1);
				main.tabHost.setCurrentTab(1);
				break;
			case R.id.giochiIV:
				main.tabHost.getTabWidget().setCurrentTab(2);
				main.tabHost.setCurrentTab(2);
				break;

			default:
				break;
			}
			// Runs after any click, including one from an unknown id that changed no tab.
			main.resetFragment();
		}
	};
	View layout;
	ImageView giochiIV,promoIV,serviziIV;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view when there is no parent container to attach to, so the fields below stay
		// null in that case.
		if (container == null) {
	        return null;
	    }
		layout = inflater.inflate(R.layout.mainfreefragment, container, false);
		
		giochiIV = (ImageView) layout.findViewById(R.id.giochiIV);
		promoIV = (ImageView) layout.findViewById(R.id.promoIV);
		serviziIV = (ImageView) layout.findViewById(R.id.serviziIV);
		
		giochiIV.setOnClickListener(clickListener);
		promoIV.setOnClickListener(clickListener);
		serviziIV.setOnClickListener(clickListener);
		
		// Hides the tab strip so these images are the only way to change tabs from here.
		main.tabHost.getTabWidget().setVisibility(View.GONE);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		hideIndietro();
		// Done on every resume, so returning to this screen hides the right pane that the services
		// shortcut opened.
		FreeActivity.containerDestra.setVisibility(View.GONE);
	}
}
