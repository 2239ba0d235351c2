/*
 * Base for fragments hosted by PremiumActivity: onCreate keeps the host in the static main field
 * and has it redraw its bar for the tab held in PremiumActivity.currentSelectedTab.
 */
package farma.r.resources;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import farma.r.premium.PremiumActivity;

public class BasePremiumFragment extends Fragment {

	protected static  PremiumActivity main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActivity is cast to PremiumActivity, so hosting this fragment in any other activity
		// throws ClassCastException.
		main = (PremiumActivity) getActivity();
		main.checkBar(PremiumActivity.currentSelectedTab);

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("we", "onResume");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Warning! Override this method in your fragment if you need some custom behavior
	 */
	public boolean onBackPressed() {
		return false;
	}

}
