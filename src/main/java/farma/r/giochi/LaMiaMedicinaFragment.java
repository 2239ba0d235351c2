/*
 * Offers three image choices for looking up a medicine. The name image opens the
 * RicercaLaMiaMedicina search screen, while the other two pass a category key to
 * CategoriaLaMiaMedicina. Navigation uses the host class's static currentSelectedTab rather than a
 * tab handed to this fragment. For a free host, onAttach saves the current title background and
 * sets giochiColor. onCreate then runs after onAttach and sets azzurro1, so after both steps the
 * host shows azzurro1.
 */
package farma.r.giochi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;

public class LaMiaMedicinaFragment extends Fragment {

	/**
	 * These values are the keys kept in param and handed to CategoriaLaMiaMedicina.
	 * RicercaLaMiaMedicina also sends CAT_NOME as its tipo_ricerca field.
	 */
	public static final String CAT_NOME = "nome";
	public static final String CAT_CATEGORIA = "marca";
	public static final String CAT_PRINCIPIOATTIVO = "principio";

	View layout;
	/**
	 * Static and shared by all instances, so the most recently constructed fragment decides which
	 * host every instance talks to.
	 */
	public static Activity main;

	/**
	 * Set only in onAttach, from the host's title background before this fragment changed it.
	 */
	int prevColor;
	/**
	 * Empty until the first tap, and after that it holds the key of the last image tapped.
	 */
	String param = "";

	ImageView nomeIV,categoriaIV,principioAttivoIV;


	/**
	 * This is the only constructor, and it always sets main.
	 */
	public LaMiaMedicinaFragment(Activity activity) {

		this.main = activity;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		if (container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.gioco_lamiamedicina, container,
				false);
		
		nomeIV = (ImageView)layout.findViewById(R.id.nomeIV);
		categoriaIV = (ImageView)layout.findViewById(R.id.categoriaIV);
		principioAttivoIV = (ImageView)layout.findViewById(R.id.principioAttivoIV);
		
		nomeIV.setOnClickListener(clickListener);
		categoriaIV.setOnClickListener(clickListener);
		principioAttivoIV.setOnClickListener(clickListener);


		return layout;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// Tests the static main field, not the activity argument; the two differ if another
		// instance has since been constructed with a different host.
		if (main instanceof FreeActivity) {
			prevColor = ((FreeActivity) main).getTitoloSfondo();
			((FreeActivity) main).setTitoloSfondo(R.color.giochiColor);
		}

	}

	@Override
	public void onDetach() {

		super.onDetach();

	}

	@Override
	public void onResume() {

		super.onResume();

	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			System.out.println("we");
			
			switch (v.getId()) {
			case R.id.nomeIV:
				
				// Recorded here, but RicercaLaMiaMedicina takes no key, so the name choice does
				// not pass param along.
				param = CAT_NOME;
				
				if (main instanceof PremiumActivity) {
					
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab,new RicercaLaMiaMedicina(main), true, true, null);
				}else{
					
					((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab,new RicercaLaMiaMedicina(main), true, true, null);	
				}
				
				break;

			// Both category cases send the key chosen here, so for example tapping
			// principioAttivoIV opens CategoriaLaMiaMedicina with "principio".
			case R.id.principioAttivoIV:
				
				param = CAT_PRINCIPIOATTIVO;
				
				if (main instanceof PremiumActivity) {
					
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab,new CategoriaLaMiaMedicina(main,param), true, true, null);
				}else{
					
					((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab,new CategoriaLaMiaMedicina(main,param), true, true, null);	
				}
				
				break;
			case R.id.categoriaIV:
			
				param = CAT_CATEGORIA;
				
				if (main instanceof PremiumActivity) {
					
					((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab,new CategoriaLaMiaMedicina(main,param), true, true, null);
				}else{
					
					((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab,new CategoriaLaMiaMedicina(main,param), true, true, null);	
				}
				
				break;
			default:
				break;
			}
			
			
		}
	};

}
