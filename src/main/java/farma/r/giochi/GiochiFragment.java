/*
 * Shows a menu of four buttons, and each tap opens a different screen by pushing a newly built
 * fragment onto the host activity's current tab through addFragments. The host activity and the
 * tab key come in through the two-argument constructor. Every call to the host branches on whether
 * it is a PremiumActivity; any other host is treated as a FreeActivity. On creation the fragment
 * asks the host to refresh its bar: premium hosts get the "giochi/utility" key, while free hosts
 * use the static FreeActivity.checkBar.
 */
package farma.r.giochi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.giochi.medicinealarm.MedicineAlarmFragment;
import farma.r.giochi.verofalso.VeroFalsoFragmentAnt;
import farma.r.premium.PremiumActivity;

public class GiochiFragment extends Fragment {

	/**
	 * Static, so each constructor call overwrites the one reference that every instance reads in
	 * onCreate and in the click listener.
	 */
	public static Activity main;

	View layout;
	TextView testoGiochi;
	Button stranomaveroBottone, verofalsoBottone,lamiamedicinaBottone,medicinealarmBottone;

	/**
	 * Leaves currentSelectedTab null and main at whatever was last assigned, so navigation from an
	 * instance built this way passes a null tab to addFragments.
	 */
	public GiochiFragment() {

	}

	public GiochiFragment(Activity main,String currentSelectedTab) {

		this.main = main;
		this.currentSelectedTab = currentSelectedTab;
	}

	String currentSelectedTab;

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// instanceof is false for null as well, so a null main takes the FreeActivity branch.
		if (main instanceof PremiumActivity) {
			((PremiumActivity) main).checkBar("giochi/utility");
		} else {
			FreeActivity.checkBar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container there is no view, so the button fields stay null and no listener is
		// attached.
		if (container == null) {
			return null;
		}

		layout = inflater.inflate(R.layout.giochi_fragment, container, false);

		testoGiochi = (TextView) layout.findViewById(R.id.testoGiochi);

		stranomaveroBottone = (Button)layout.findViewById(R.id.stranomaveroBottone);
		verofalsoBottone = (Button)layout.findViewById(R.id.verofalsoBottone);
		lamiamedicinaBottone = (Button)layout.findViewById(R.id.lamiamedicinaBottone);
		medicinealarmBottone = (Button)layout.findViewById(R.id.medicinealarmBottone);

		stranomaveroBottone.setOnClickListener(clickListener);
		verofalsoBottone.setOnClickListener(clickListener);
		lamiamedicinaBottone.setOnClickListener(clickListener);
		medicinealarmBottone.setOnClickListener(clickListener);

		return layout;
	}

	/**
	 * One listener serves all four buttons and dispatches on the view id. Each tap builds a fresh
	 * fragment, so tapping the same button twice adds two separate instances.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.stranomaveroBottone:

				// The else branch casts unconditionally, so the host must be either a
				// PremiumActivity or a FreeActivity or the cast throws ClassCastException.
				if (main instanceof PremiumActivity) {
					((PremiumActivity)main).addFragments(currentSelectedTab,new StranoMaVeroGiocoFragment(main), true, true, null);
				}else{
					((FreeActivity)main).addFragments(currentSelectedTab,new StranoMaVeroGiocoFragment(main), true, true, null);
				}

				break;

			case R.id.verofalsoBottone:

				if (main instanceof PremiumActivity) {
					((PremiumActivity)main).addFragments(currentSelectedTab,new VeroFalsoFragmentAnt(main), true, true, null);
				}else{
					((FreeActivity)main).addFragments(currentSelectedTab,new VeroFalsoFragmentAnt(main), true, true, null);
				}

				break;
				
			case R.id.lamiamedicinaBottone:
				
				if (main instanceof PremiumActivity) {
					
					((PremiumActivity)main).addFragments(currentSelectedTab,new LaMiaMedicinaFragment(main), true, true, null);
				}else{
					
					((FreeActivity)main).addFragments(currentSelectedTab,new LaMiaMedicinaFragment(main), true, true, null);
				}
				
				
				break;

			case R.id.medicinealarmBottone:
			
				if (main instanceof PremiumActivity) {
					
					((PremiumActivity)main).addFragments(currentSelectedTab,new MedicineAlarmFragment(main), true, true, null);
				}else{
					
					((FreeActivity)main).addFragments(currentSelectedTab,new MedicineAlarmFragment(main), true, true, null);
				}
				
				
				
				break;
			// Clicks from any other view id do nothing.
			default:
				break;
			}

		}
	};


}
