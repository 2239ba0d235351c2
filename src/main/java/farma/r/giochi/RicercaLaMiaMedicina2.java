/*
 * Shows the details of one medicine received through the constructor: its name, active ingredient,
 * maker and two packaging values. Creation and every resume apply the same bar and
 * title-background handling as the search screen, so a free host shows azzurro1 here.
 */
package farma.r.giochi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.var.Item1;

public class RicercaLaMiaMedicina2 extends Fragment {

	View layout;

	Activity main;
	Item1 farmaco;

	TextView textView1, textView2, textView3, textView4, textView5;
	LinearLayout ll;

	public RicercaLaMiaMedicina2(Activity main, Item1 farmaco) {

		this.main = main;
		this.farmaco = farmaco;
	}

	/**
	 * Leaves both main and farmaco null, and onCreateView reads farmaco without a check.
	 */
	public RicercaLaMiaMedicina2() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (main instanceof PremiumActivity) {
			((PremiumActivity) main).checkBar("giochi/utility");
		} else {
			FreeActivity.checkBar();
			((FreeActivity) main).setTitoloSfondo(R.color.azzurro1);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (main instanceof FreeActivity) {

			((FreeActivity) main).setTitoloSfondo(R.color.azzurro1);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.ricerca_lamiamedicina2, container,
				false);

		textView1 = (TextView) layout.findViewById(R.id.textView1);
		textView2 = (TextView) layout.findViewById(R.id.textView2);
		textView3 = (TextView) layout.findViewById(R.id.textView3);
		textView4 = (TextView) layout.findViewById(R.id.textView4);
		textView5 = (TextView) layout.findViewById(R.id.textView5);

		textView1.setText(farmaco.getNome());
		textView2.setText(farmaco.getPrincipio());
		textView3.setText(farmaco.getCasa());
		// The two packaging values go on separate lines. For example, "A" and "B" show as "A\nB",
		// and string concatenation turns a null value into the text "null".
		textView4.setText(farmaco.getConfezione() + "\n"
				+ farmaco.getConfezione2());

		return layout;
	}

}
