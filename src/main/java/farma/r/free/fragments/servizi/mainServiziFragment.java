/*
 * Shows the services menu as a fixed list of eight icon rows and opens the matching service screen
 * when a row is tapped. onResume fills the row list once, then gives the ListView a fresh adapter
 * on every resume. The click listener picks the screen from the tapped position alone, so it
 * relies on the row order set in onResume. Every screen is added under the "servizi" tag through
 * the main addFragments call.
 */
package farma.r.free.fragments.servizi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import farma.r.R;
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.free.fragments.servizi.cercafarmaco.cercaFarmacoFragment;
import farma.r.free.fragments.servizi.elencofarmacie.elencoFarmaciaFragment;
import farma.r.giochi.LaMiaMedicinaFragment;
import farma.r.resources.BaseFreeFragment;

import java.util.ArrayList;

public class mainServiziFragment extends BaseFreeFragment{
	/**
	 * The view and list are replaced on each onCreateView, while listaServizi stays with the
	 * fragment instance and keeps its rows across view rebuilds.
	 */
	View layout;
	ListView lv;	
	/**
	 * Each entry is {drawable id as decimal text, label}, and getView parses the id back with
	 * Integer.valueOf.
	 */
	ArrayList<String[]> listaServizi=new ArrayList<String[]>();
	
	public void onAttach(Activity act){
		super.onAttach(act);
		
		// The background colour is only set when the host is a FreeActivity.
		if(main instanceof FreeActivity){
			main.setTitoloSfondo(R.color.azzurro1);
			
		}		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no parent container there is nothing to attach the layout to, so no view is built.
		if (container == null) {
            return null;
        }
		else{
			layout=inflater.inflate(R.layout.free_elenco_servizi, container, false);
			lv=(ListView)layout.findViewById(R.id.listView1);


			return layout;		
		}
	}
	
	public void onResume(){			
		main.chiamataRisposte();
		super.onResume();
		
		// The rows are added only once per fragment instance, so coming back from a service screen
		// does not add a second set of eight. The adapter is still rebuilt each time because lv
		// may belong to a newly inflated view.
		if(listaServizi.size()==0){
			// Row order matters: index 0 here is case 0 in itemClickListener, index 1 is case 1,
			// and so on up to 7. Inserting or moving a row means changing the switch to match.
			listaServizi.add(new String[]{String.valueOf(R.drawable.cercaaperta),"CERCA FARMACIA APERTA"});
			listaServizi.add(new String[]{String.valueOf(R.drawable.cercavicina),"CERCA FARMACIA PIÙ VICINA"});
			listaServizi.add(new String[]{String.valueOf(R.drawable.cercaprodotto),"CERCA UN PRODOTTO"});
			listaServizi.add(new String[]{String.valueOf(R.drawable.sintomi_rimedi),"SINTOMI E RIMEDI"});
			listaServizi.add(new String[]{String.valueOf(R.drawable.cercaservizipersettore),"CERCA SERVIZI PER SETTORE"});
			listaServizi.add(new String[]{String.valueOf(R.drawable.reloj),"ORARI E TURNI"});
			listaServizi.add(new String[]{String.valueOf(R.drawable.testeanalisi),"TEST E ANALISI"});
			listaServizi.add(new String[]{String.valueOf(R.drawable.distribuitoriautomatici),"DISTRIBUITORI AUTOMATICI"});
			
			lv.setAdapter(new ListaServiziAdapter(listaServizi));
		}else{
			lv.setAdapter(new ListaServiziAdapter(listaServizi));
		}		
		
		lv.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Holds a reference to the caller's list, not a copy, so rows added later to listaServizi show
	 * up after the list is refreshed.
	 */
	public class ListaServiziAdapter extends BaseAdapter {

		ArrayList<String[]> listaServizi=new ArrayList<String[]>();

		public ListaServiziAdapter(ArrayList<String[]> items) {
			listaServizi = items;
		}
		@Override
		public int getCount() {
			return listaServizi.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderItem viewHolder;
			String[] voce=listaServizi.get(position);

			// Rows are recycled: a new row is inflated only when there is none to reuse, and its
			// child views are kept in a ViewHolderItem tag so findViewById is not called again.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_servizi2, parent,false);

				viewHolder = new ViewHolderItem();

				viewHolder.pb = (ProgressBar)convertView.findViewById(R.id.progressBar1);
				viewHolder.immaginePromo = (ImageView) convertView.findViewById(R.id.immagineServizio);

				convertView.setTag(viewHolder);	
			}else{
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			// This line runs on every call, because a recycled row still shows the icon of the
			// position it held before.
			viewHolder.immaginePromo.setImageResource(Integer.valueOf(voce[0]));					

			return convertView;
		} 
	}

	class ViewHolderItem {
		ProgressBar pb;

		ImageView immaginePromo;			

	}

	/**
	 * The adapter's getItem and getItemId are not used here, because the listener works only from
	 * the position arg2.
	 */
	AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			switch(arg2){
			case 0: //cercaFarmaciaAperta
				// Cases 0, 1 and 7 open the same list screen with different WS endpoints. Case 3
				// is the only one that passes the host to its fragment's constructor.
				main.addFragments("servizi", new elencoFarmaciaFragment(WS.cercaFarmacieAperte,true), true, true,null);
				break;
				
			case 1: //cercaFarmaciaVicina
				main.addFragments("servizi", new elencoFarmaciaFragment(WS.cercaFarmacieVicine,true), true, true,null);
				break;
				
			case 2://cercaFarmaco
				main.addFragments("servizi", new cercaFarmacoFragment(), true, true,null);
				break;
			case 3://mia medicina
				main.addFragments("servizi", new LaMiaMedicinaFragment(main), true, true,null);
				break;
			case 4://cercaServizioPerSettore
				main.addFragments("servizi", new serviziSettoreFragment(), true, true,null);		
				break;
			case 5://orariEturni
				main.addFragments("servizi", new orariEturniFragment(), true, true,null);
				break;
			case 6://testEanalisi
				main.addFragments("servizi", new testEanalisiFragment(), true, true,null);
				break;
			case 7://distributoriAutomatici
				main.addFragments("servizi", new elencoFarmaciaFragment(WS.distribuitoriAutomatici,true), true, true,null);
				break;
			}
		}
	};
}
