/*
 * Builds the info menu, a set of text entries that each open a WebViewFragment for a WS address
 * inside the host activity's currently selected tab. The host comes from the constructor and must
 * be a PremiumActivity or a FreeActivity. Each click picks the host type and calls that host's
 * addFragments with its own currentSelectedTab. The guide and FAQ entries choose a PREMIUM address
 * for premium hosts, while privacy, report and contacts use one address for both. On creation the
 * fragment also updates the host's bar, the same way WebViewFragment does.
 */
package farma.r.comune;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.var.WS;

public class infoFreeFragment extends Fragment {

	View layout;
	Activity main;
	TextView privacyTV;
	TextView guidaTV;
	TextView segnalaTV;
	TextView contattiTV;
	TextView aiutoEfaqTV;
	
	public infoFreeFragment() {

	}

	public infoFreeFragment(Activity main) {
		this.main = main;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null main, as after the no-argument constructor, falls to the free branch.
		if(main instanceof PremiumActivity){
			((PremiumActivity)main).checkBar("info");
			}else FreeActivity.checkBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means the fragment is not being placed in a view hierarchy, so inflating is
		// skipped.
		if (container == null) {
			return null;
		}

		layout = inflater.inflate(R.layout.infofreefragment, container, false);

		privacyTV = (TextView) layout.findViewById(R.id.privacyTV);

		guidaTV = (TextView) layout.findViewById(R.id.guidaTV);

		segnalaTV = (TextView) layout.findViewById(R.id.segnalaTV);

		contattiTV = (TextView) layout.findViewById(R.id.contattiTV);

		aiutoEfaqTV = (TextView) layout.findViewById(R.id.aiutoEfaqTV);


		// All five entries share one listener that switches on the view id; the field is
		// initialised when the fragment is constructed, so it is already set here.
		privacyTV.setOnClickListener(clickListener);
		guidaTV.setOnClickListener(clickListener);
		segnalaTV.setOnClickListener(clickListener);
		contattiTV.setOnClickListener(clickListener);
		aiutoEfaqTV.setOnClickListener(clickListener);

		return layout;
	}

	/**
	 * Any host that is not a PremiumActivity is cast to FreeActivity, so another activity type
	 * makes the cast throw.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String URL;
			
			switch (v.getId()) {
			case R.id.privacyTV:
				 URL = WS.infoPrivacy;
				// The new fragment also receives main, so its link handling and bar update use the
				// same host.
				if(main instanceof PremiumActivity)
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);	
				else ((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);
				
				System.out.println(URL);
				break;

			case R.id.guidaTV:
				
				// Premium and free hosts get different guide pages, WS.infoGuidaPREMIUM versus
				// WS.infoGuida.
				if(main instanceof PremiumActivity){
					 URL = WS.infoGuidaPREMIUM;
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);	
				}else{
					 URL = WS.infoGuida;
					((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);
				}
				System.out.println(URL);
				break;

			case R.id.segnalaTV:
				 URL = WS.infoSegnala;
				
				if(main instanceof PremiumActivity)
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);	
				else ((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);
				
				System.out.println(URL);
				break;

			case R.id.aiutoEfaqTV:
				// Likewise the FAQ entry picks WS.infoFaqPREMIUM or WS.infoFaq depending on the
				// host.
				if(main instanceof PremiumActivity){
					 URL = WS.infoFaqPREMIUM;
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);	
				}else{
					 URL = WS.infoFaq;
					((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);
				}
				
				System.out.println(URL);
				break;

			case R.id.contattiTV:
				 URL = WS.infoContatti;
				
				if(main instanceof PremiumActivity)
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);	
				else ((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new WebViewFragment(main, URL), true, true, null);
				
				System.out.println(URL);
				break;

			default:
				break;
			}

		}
	};
}
