/*
 * Gives fragments hosted by FreeActivity their shared behaviour. onCreate stores the host in the
 * static main field, so every subclass sees the activity of the fragment created most recently.
 * onAttach asks FreeActivity to refresh its bar. The helpers act on FreeActivity's static back
 * button and right-hand container, so those fields must be set before the helpers run.
 */
package farma.r.resources;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import farma.r.free.FreeActivity;

public class BaseFreeFragment extends Fragment {

	protected static  FreeActivity main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		main = (FreeActivity) getActivity();
		
	}

	public void showIndietro(){
		FreeActivity.indietroBottone.setVisibility(View.VISIBLE);		
		FreeActivity.indietroBottone.setClickable(true);
	}

	public void hideIndietro(){
		FreeActivity.indietroBottone.setVisibility(View.INVISIBLE);		
		FreeActivity.indietroBottone.setClickable(false);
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

	/**
	 * Hides and disables each child of the right-hand container, using GONE so the hidden views
	 * also give up their layout space.
	 */
	public void svuotareContainerDestro (){
		for (int n = 0; n < FreeActivity.containerDestra.getChildCount(); n++) {
			FreeActivity.containerDestra.getChildAt(n).setVisibility(View.GONE);
			FreeActivity.containerDestra.getChildAt(n).setClickable(false);   
		}
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		FreeActivity.checkBar();

	}



}
