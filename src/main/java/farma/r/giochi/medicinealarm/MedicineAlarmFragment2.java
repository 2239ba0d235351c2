package farma.r.giochi.medicinealarm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.Utils;

import java.util.ArrayList;

/**
 * Second creation step. It validates the medicine name, dose and doses per day, stores them in the
 * shared MedicineAlarmFragment.farmacoSveglia, and opens the time-entry screen.
 */
public class MedicineAlarmFragment2 extends Fragment {

	/**
	 * Questo schermo contiene le informazioni sul farmaco che vuoi inserire.
	 * 
	 * FARMACOET = Farmaco da prendere
	 * DOSIET = Quantità da prendere ad ogni dose
	 * QUANTEET = Quante volte al giorno va preso il farmaco?
	 * 
	 */

	View layout;
	Button confermaButton;
	EditText farmacoET, dosiET, quanteET;

	public Activity main;

	public MedicineAlarmFragment2(Activity activity) {
		main = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (main instanceof PremiumActivity)
			((PremiumActivity) main).checkBar("giochi/utility");
		else
			FreeActivity.checkBar();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist. The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed. Note this is not needed -- we could
			// just run the code below, where we would create and return
			// the view hierarchy; it would just never be used.
			return null;
		}

		layout = inflater.inflate(R.layout.gioco_medicinealarm2, container,
				false);

		confermaButton = (Button) layout.findViewById(R.id.confermaButton);

		confermaButton.setOnClickListener(clickListener);

		farmacoET = (EditText) layout.findViewById(R.id.farmacoET);
		dosiET = (EditText) layout.findViewById(R.id.dosiET);
		quanteET = (EditText) layout.findViewById(R.id.quanteET);

		
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("we");
			switch (v.getId()) {
			case R.id.confermaButton:
				//Prendo tutti i dati inseriti
				String farmaco = farmacoET.getText().toString();
				String dosi = dosiET.getText().toString();
				int quantadosi = 0;
				String quantadosiStr = quanteET.getText().toString();
				
				//Controllo che tutti i campi obbligatori siano riempiti
				if(farmaco.length()==0||dosi.length()==0){
					Utils.popup("Errore", "Tutti i campi indicati sono obbligatori", main);
					break;
				}
				
				//Controllo che la quantità sia numerica (vuota = 0)
				if(quantadosiStr.length()==0)
					quantadosi = 0;
				
				else{
					try{
						// Integer.valueOf accepts a sign, so "-2" gets through here, and a
						// negative count also creates no slots. "2.5" or "due" throws and shows
						// the popup.
						quantadosi = Integer.valueOf(quantadosiStr);
					}
					catch (Exception e) {
						e.printStackTrace();
						Utils.popup("Dosi al giorno", "Per le \"Dosi al giorno\" è possibile inserire solo valori numerici", main);
						break;
					}
					
				}
				
				//Setto tutti i dati
				MedicineAlarmFragment.farmacoSveglia.setFarmaco(farmaco);
				MedicineAlarmFragment.farmacoSveglia.setDosi(dosi);
				MedicineAlarmFragment.farmacoSveglia.setQuanteDosi(quantadosi);

				//Setto il numero di orari da inserire
				ArrayList<String> orari = new ArrayList<String>();
				for (int i = 0; i < quantadosi; i++) {
					orari.add(new String(""));
					System.out.println("Ho creato: " + i);
				}
				// Replaces any list from an earlier pass, so times chosen before are discarded.
				MedicineAlarmFragment.farmacoSveglia.setOrari(orari);

				//Cambio fragment
				if (main instanceof PremiumActivity)
					((PremiumActivity) main).addFragments(PremiumActivity.currentSelectedTab,
							new MedicineAlarmFragment3(main), true, true, null);
				else
					((FreeActivity) main).addFragments(FreeActivity.currentSelectedTab,
							new MedicineAlarmFragment3(main), true, true, null);
				break;

			default:
				break;
			}
		}
	};
}
