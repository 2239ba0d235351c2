/*
 * Shows the start screen of the true/false game, where one image opens the leaderboard and the
 * other starts the game, each pushed through the host activity's addFragments on its current tab.
 * The host is either a PremiumActivity or is treated as a FreeActivity, and the lifecycle hooks
 * set that host's bar and title color.
 */
package farma.r.giochi.verofalso;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.giochi.ClassificaFragment;
import farma.r.premium.PremiumActivity;

public class VeroFalsoFragmentAnt extends Fragment {

	/**
	 * Stores the host activity that every click and lifecycle hook dispatches on.
	 */
	public VeroFalsoFragmentAnt(Activity main) {
		this.main = main;
	}
	
	/**
	 * Leaves main unset; only the one-argument constructor supplies the host.
	 */
	public VeroFalsoFragmentAnt() {
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()) {
			case R.id.classificaTV:
				// Any host that is not a PremiumActivity is cast to FreeActivity, so main must be
				// one of the two.
				if(main instanceof PremiumActivity)
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new ClassificaFragment(main), true, true, null);
				else
					((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new ClassificaFragment(main), true, true, null);
				break;
			case R.id.giocaTV:
				if(main instanceof PremiumActivity)
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new VeroFalsoFragment(main), true, true, null);
				else
					((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new VeroFalsoFragment(main), true, true, null);
				break;
			}
		}
	};
	
	Activity main;
	View layout;
	ImageView classificaTV, giocaTV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(main instanceof PremiumActivity)
			((PremiumActivity)main).checkBar("giochi/utility");
		else {
			// checkBar is called statically on FreeActivity, unlike the instance call for the
			// premium host.
			FreeActivity.checkBar();
			((FreeActivity)main).setTitoloSfondo(R.color.giochiColor);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reapplies the game color each time the fragment resumes, not only at creation.
		if(main instanceof FreeActivity)
			((FreeActivity)main).setTitoloSfondo(R.color.giochiColor);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// With no container there is nothing to attach to, so no layout is inflated and no
		// listeners are set.
		if(container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.gioco_verofalso_ant, container, false);
		classificaTV = (ImageView)layout.findViewById(R.id.classificaTV);
		giocaTV = (ImageView)layout.findViewById(R.id.giocaTV);
		
		classificaTV.setOnClickListener(clickListener);
		giocaTV.setOnClickListener(clickListener);
		
		return layout;
	}
}
