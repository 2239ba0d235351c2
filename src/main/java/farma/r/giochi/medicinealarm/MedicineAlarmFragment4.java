/*
 * Collects the weekdays for a medicine reminder: seven image toggles flip entries of a seven-flag
 * list and change their opacity, and a confirm button checks that at least one day is on. When one
 * is, the list goes onto the shared MedicineAlarmFragment.farmacoSveglia and a
 * MedicineAlarmFragment5 is pushed onto the host activity's current tab. The flag list lives in
 * the fragment, and onResume builds it or repaints the toggles from it. This happens after
 * onCreateView has bound the image views, which the resume code and the listener both use.
 */
package farma.r.giochi.medicinealarm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.Utils;

import java.util.ArrayList;

public class MedicineAlarmFragment4 extends Fragment {

	/**
	 * Host activity. Its type decides which bar check runs and which tab stack receives the next
	 * fragment: PremiumActivity, or otherwise a cast to FreeActivity.
	 */
	public Activity main;
	View layout;

	public MedicineAlarmFragment4(Activity main) {
		this.main = main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The premium host takes a section key, while the free variant is a static call with no
		// argument.
		if (main instanceof PremiumActivity) {
			((PremiumActivity) main).checkBar("giochi/utility");
		} else {
			FreeActivity.checkBar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// With no container nothing is inflated and null is returned, so the button and image
		// fields stay unset.
		if (container == null) {
			view = null;
		} else {
			layout = inflater.inflate(R.layout.gioco_medicinealarm4, container, false);
			confermaButton = (Button) layout.findViewById(R.id.confermaButton);
			confermaButton.setOnClickListener(clickListener);
			checkL = (ImageView) layout.findViewById(R.id.checkL);
			checkM = (ImageView) layout.findViewById(R.id.checkM);
			checkX = (ImageView) layout.findViewById(R.id.checkX);
			checkG = (ImageView) layout.findViewById(R.id.checkG);
			checkV = (ImageView) layout.findViewById(R.id.checkV);
			checkS = (ImageView) layout.findViewById(R.id.checkS);
			checkD = (ImageView) layout.findViewById(R.id.checkD);
			checkL.setOnClickListener(clickListener);
			checkM.setOnClickListener(clickListener);
			checkX.setOnClickListener(clickListener);
			checkG.setOnClickListener(clickListener);
			checkV.setOnClickListener(clickListener);
			checkS.setOnClickListener(clickListener);
			checkD.setOnClickListener(clickListener);

			view = layout;
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume all seven flags start false and every toggle is dimmed to alpha 95.
		// On a later resume, such as coming back from the next step, the kept flags are reused.
		if (checks == null) {
			checks = new ArrayList<Boolean>();
			for (int i = 0; i < 7; ++i) {
				checks.add(false);
				checkL.setAlpha(95);
				checkM.setAlpha(95);
				checkX.setAlpha(95);
				checkG.setAlpha(95);
				checkV.setAlpha(95);
				checkS.setAlpha(95);
				checkD.setAlpha(95);
			}
			return;
		} else if (checks.size() == 7) {
			if (checks.get(0)) {
				checkL.setAlpha(255);
			} else {
				checkL.setAlpha(95);
			}
			if (checks.get(1)) {
				checkM.setAlpha(255);
			} else {
				checkM.setAlpha(95);
			}
			if (checks.get(2)) {
				checkX.setAlpha(255);
			} else {
				checkX.setAlpha(95);
			}
			if (checks.get(3)) {
				checkG.setAlpha(255);
			} else {
				checkG.setAlpha(95);
			}
			if (checks.get(4)) {
				checkV.setAlpha(255);
			} else {
				checkV.setAlpha(95);
			}
			if (checks.get(5)) {
				checkS.setAlpha(255);
			} else {
				checkS.setAlpha(95);
			}
			if (checks.get(6)) {
				checkD.setAlpha(255);
			} else {
				checkD.setAlpha(95);
			}
		} else {
			checks = null;
			checks = new ArrayList<Boolean>();
			checks.add(false);
			checkL.setAlpha(95);
			checkM.setAlpha(95);
			checkX.setAlpha(95);
			checkG.setAlpha(95);
			checkV.setAlpha(95);
			checkS.setAlpha(95);
			checkD.setAlpha(95);
			return;
		}
	}

	// fields
	Button confermaButton;
	ArrayList<Boolean> checks;
	ImageView checkL, checkM, checkX, checkG, checkV, checkS, checkD;

	// listeners
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confermaButton:
				// ORs all flags together, so a single true is enough to go on. For example, only
				// index 4 on gives true.
				Boolean alcunGiorno = false;
				for (Boolean o : checks) {
					alcunGiorno = alcunGiorno || o;
				}
				if (alcunGiorno) {
					// Hands over the list object itself, so MedicineAlarmFragment5 reads these
					// flags through farmacoSveglia.
					MedicineAlarmFragment.farmacoSveglia.setChecks(checks);
					if (main instanceof PremiumActivity) {
						((PremiumActivity) main).addFragments(PremiumActivity.currentSelectedTab, new MedicineAlarmFragment5(main), true, true, null);
					} else {
						((FreeActivity) main).addFragments(FreeActivity.currentSelectedTab, new MedicineAlarmFragment5(main), true, true, null);
					}
				} else {
					Utils.popup("Attenzione", "Devi selezionare almeno un giorno", main);
				}
				break;
			case R.id.checkL:
				// Each day case flips its own index and sets the tapped view to match: 255 when
				// the flag is now on and 95 when it is off.
				checks.set(0, (checks.get(0) ? false : true));
				if (checks.get(0)) {
					((ImageView) v).setAlpha(255);
				} else
					((ImageView) v).setAlpha(95);
				break;
			case R.id.checkM:
				checks.set(1, (checks.get(1) ? false : true));
				if (checks.get(1)) {
					((ImageView) v).setAlpha(255);
				} else
					((ImageView) v).setAlpha(95);
				break;
			case R.id.checkX:
				checks.set(2, (checks.get(2) ? false : true));
				if (checks.get(2)) {
					((ImageView) v).setAlpha(255);
				} else
					((ImageView) v).setAlpha(95);
				break;
			case R.id.checkG:
				checks.set(3, (checks.get(3) ? false : true));
				if (checks.get(3)) {
					((ImageView) v).setAlpha(255);
				} else
					((ImageView) v).setAlpha(95);
				break;
			case R.id.checkV:
				checks.set(4, (checks.get(4) ? false : true));
				if (checks.get(4)) {
					((ImageView) v).setAlpha(255);
				} else
					((ImageView) v).setAlpha(95);
				break;
			case R.id.checkS:
				checks.set(5, (checks.get(5) ? false : true));
				if (checks.get(5)) {
					((ImageView) v).setAlpha(255);
				} else
					((ImageView) v).setAlpha(95);
				break;
			case R.id.checkD:
				checks.set(6, (checks.get(6) ? false : true));
				if (checks.get(6)) {
					((ImageView) v).setAlpha(255);
				} else
					((ImageView) v).setAlpha(95);
				break;
			}

		}
	};
}
