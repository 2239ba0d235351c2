/*
 * Shows a list of promotional offers for one category, fetched from a web service or supplied
 * through the constructor, and lets the user re-sort them by distance or by discounted price. When
 * the fragment resumes, a null list closes the screen, an empty list starts a ChiamataPOST
 * request, and a non-empty list is shown straight away. The background request parses the JSON
 * reply into Offerta.OffertaJSON, and dopoWS either stores the offers in listaOfferte or shows a
 * popup. Sorting happens in place on listaOfferte, and popolare then builds a fresh OfferteAdapter
 * over that same list, so list positions always match the offers that item clicks open.
 */
package farma.r.free.fragments.promo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import farma.r.R;
import farma.r.var.WS;
import farma.r.free.FreeActivity;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.ImageLoadingListener1;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Offerta;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class elencoPromoCategoria extends BaseFreeFragment{
	View layout;
	ListView lv;
	
	Button ordinaDistanzaBottone;
	Button ordinaPrezzoBottone;
	
	/**
	 * Shared by sorting, the item click handler and the fetch callback; it is replaced by the
	 * fetched list and sorted in place, never copied.
	 */
	ArrayList<Offerta> listaOfferte=new ArrayList<Offerta>();
	
	int prevColor;
	
	/**
	 * Category sent as the "idcat" part of the request; it stays 0 unless the int constructor is
	 * used.
	 */
	int idcat=0;
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ordinaDistanzaBottone:
				// Without a last known position there is no reference point for distances, so the
				// list is left in its current order.
				if(FreeActivity.ultima==null){
					Utils.makeToast("Errore nel rilevare la posizione", main);
					break;
				}
				// Orders by straight-line distance from FreeActivity.ultima to each offer's
				// pharmacy location, nearest first.
				Collections.sort(listaOfferte, new Comparator<Offerta>() {
					 
				    public int compare(Offerta s1, Offerta s2) {
				    	return Float.compare(FreeActivity.ultima.distanceTo(s1.getFarmacia().getLocation()), FreeActivity.ultima.distanceTo(s2.getFarmacia().getLocation()));
				    }
				});
				
				popolare(listaOfferte);
				break;
			case R.id.ordinaPrezzoBottone:
				// Parses prices as numbers so that "4.50" sorts before "12"; a plain string
				// comparison would put "12" first.
				Collections.sort(listaOfferte, new Comparator<Offerta>() {
					 
				    public int compare(Offerta s1, Offerta s2) {
				    	try {
				    		Float p1 = Float.valueOf(s1.getPrezzoscontato());
				    		Float p2 = Float.valueOf(s2.getPrezzoscontato());
				    		return Float.compare(p1, p2);
						} catch (Exception e) {
							e.printStackTrace();					
						}
						// If either price fails to parse, the pair is treated as equal, so
						// unparseable prices keep no defined place in the order.
						return 0;
				    	 
				    }
				});    
				
				popolare(listaOfferte);
				break;
			}	
			
		}
	};
	
	
	public elencoPromoCategoria(int idcat) {
		super();
		this.idcat = idcat;
	}
	
	/**
	 * A non-empty list passed here is shown directly in onResume with no request; an empty one
	 * still triggers a fetch for category 0.
	 */
	public elencoPromoCategoria(ArrayList<Offerta> listaofferte) {
		super();
		listaOfferte=listaofferte;
	}
	
	public elencoPromoCategoria() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container there is nothing to inflate into, so no view is created.
		if (container == null) {
			return null;
		}
		
		layout=inflater.inflate(R.layout.elencopromocategoria, container, false);
		
		lv=(ListView)layout.findViewById(R.id.listView1);
		
		ordinaDistanzaBottone=(Button)layout.findViewById(R.id.ordinaDistanzaBottone);
		ordinaPrezzoBottone=(Button)layout.findViewById(R.id.ordinaPrezzoBottone);		
		
		ordinaDistanzaBottone.setOnClickListener(clickListener);
		ordinaPrezzoBottone.setOnClickListener(clickListener);
		
		main.chiamataBanners(1);
		
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);		
			// Saves the current title background before switching it to the promo color.
			prevColor=main.getTitoloSfondo();
			main.setTitoloSfondo(R.color.promoColor);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reaching this branch requires listaOfferte to be null; a fetch whose offers come back
		// null leads here on the next resume.
		if (listaOfferte==null) {
			main.onBackPressed();
			return;
		}else
			if (listaOfferte.size()==0) {
				MultipartEntity multipart=new MultipartEntity();
				Charset charset=Charset.forName("UTF-8");
				
				// If building any part throws, the error is only printed and the request is still
				// sent with whatever parts were already added.
				try {
					multipart.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(),charset));
					multipart.addPart("idcat", new StringBody(String.valueOf(idcat),charset));
					multipart.addPart("lat", new StringBody(String.valueOf(FreeActivity.ultima.getLatitude()),charset));
					multipart.addPart("lng", new StringBody(String.valueOf(FreeActivity.ultima.getLongitude()),charset));
				} catch (Exception e) {
					e.printStackTrace();
				}				
				
				new ChiamataPOST(multipart).execute(WS.offerteCategoria);
			}else{
				popolare(listaOfferte);
			}
	}
	
	/**
	 * Clearing the adapter first ensures the list rebinds completely, even when the same list
	 * object has only been reordered.
	 */
	protected void popolare(ArrayList<Offerta> offerte) {
		lv.setAdapter(null);
		lv.setAdapter(new OfferteAdapter(offerte));
		
		lv.setOnItemClickListener(itemClickListener);
		
	}
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {
	    	// Indexes the fragment's listaOfferte, which matches the adapter because popolare is
	    	// always given that same list.
	    	main.addFragments(FreeActivity.currentSelectedTab,new schedaFarmaciaPromo(listaOfferte.get(position).getFarmaciAssociata(),listaOfferte.get(position)),true,true, null);
    	
	    }
	};

	
	/**
	 * Holds a reference to the list it receives, so reordering that list changes what this adapter
	 * would show.
	 */
	public class OfferteAdapter extends BaseAdapter{
		
		ArrayList<Offerta> listaOfferte=new ArrayList<Offerta>();
		public OfferteAdapter(ArrayList<Offerta> lis) {
			super();
			listaOfferte=lis;
		}

		@Override
		public int getCount() {
			return listaOfferte.size();
		}

		@Override
		public Offerta getItem(int position) {
			
			return listaOfferte.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Offerta offerta=listaOfferte.get(position);
			ViewHolderItem viewHolder;
			//Crea la prima volta, successivamente ricicla
	        if(convertView == null){
	            LayoutInflater vi = (LayoutInflater)main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = vi.inflate(R.layout.item_elencopromocategoria, parent, false);
	           
	            viewHolder = new ViewHolderItem();
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				viewHolder.immagineOfferta=(ImageView)convertView.findViewById(R.id.immagineOfferta);
				
				viewHolder.titoloTV=(TextView)convertView.findViewById(R.id.titoloTV);
				viewHolder.farmaciaTV=(TextView)convertView.findViewById(R.id.farmaciaTV);
				viewHolder.distanzaTV=(TextView)convertView.findViewById(R.id.distanzaTV);
				viewHolder.prezzoRealeTV=(TextView)convertView.findViewById(R.id.prezzoRealeTV);
				viewHolder.prezzoScontatoTV=(TextView)convertView.findViewById(R.id.prezzoScontatoTV);
				viewHolder.rlPrezzoReale=(RelativeLayout)convertView.findViewById(R.id.rlPrezzoReale);
		           
		            
		            convertView.setTag(viewHolder);
		      }
		      else {
		    	  // A recycled row already carries its ViewHolderItem tag, so its child views are
		    	  // not looked up again.
		    	  viewHolder = (ViewHolderItem) convertView.getTag();
		    }
			
			
			// The listener receives both the image view and its progress bar, so it can manage the
			// spinner while the picture loads.
			FreeActivity.imageLoader.displayImage(offerta.getImg(), viewHolder.immagineOfferta, FreeActivity.ILoptions, new ImageLoadingListener1(viewHolder.immagineOfferta, viewHolder.pb));
			viewHolder.titoloTV.setText(offerta.getNomeofferta());
			viewHolder.farmaciaTV.setText(offerta.getFarmaciAssociata().getNomeFarmacia());
			
			viewHolder.prezzoScontatoTV.setText(offerta.getPrezzoscontato()+" €");
			
			// Any failure in computing the distance, such as having no last position, leaves
			// distanzaTV with whatever text the recycled row already showed.
			try {
				NumberFormat nf=NumberFormat.getInstance();
				nf.setMaximumFractionDigits(3);
				// Divides the distanceTo value by 1000 and keeps at most three decimals: 2345.678
				// becomes 2.345678 and is shown as "2.346" (the separator depends on the locale).
				String distanza=nf.format(FreeActivity.ultima.distanceTo(offerta.getFarmacia().getLocation())/1000);
				viewHolder.distanzaTV.setText("Distanza: "+distanza+" km");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// An empty full price hides the whole original-price block; it must be set visible
			// again here because rows are reused.
			if(offerta.getPrezzointero().length()==0){
				viewHolder.rlPrezzoReale.setVisibility(View.GONE);
			}else{
				viewHolder.rlPrezzoReale.setVisibility(View.VISIBLE);
				viewHolder.prezzoRealeTV.setText(offerta.getPrezzointero()+" €");
			}
			return convertView;
		}
		
		
		class ViewHolderItem {
	      ProgressBar pb;
	      ImageView immagineOfferta;
	      
	      TextView titoloTV;
	      TextView farmaciaTV;
	      TextView distanzaTV;
	      RelativeLayout rlPrezzoReale;
	      TextView prezzoRealeTV;
	      TextView prezzoScontatoTV;
	    }  
		
	}
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean>{
		public HttpPost httppost;	
		MultipartEntity entity;
		
		
		public ChiamataPOST(MultipartEntity multipart) {
			super();
			entity=multipart;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a loading placeholder in the list until onPostExecute replaces the adapter.
			lv.setAdapter(new LoaderListView(main));
		}
		
		protected void onProgressUpdate(String... values) {
			
		}
		
		@Override
		protected void onCancelled() {
			
		}
		
		/**
		 * Written in the background thread and read by dopoWS on the UI thread after the task
		 * finishes.
		 */
		Offerta.OffertaJSON risposta;

		@Override
		protected Boolean doInBackground(String... uri) {
			for (int i = 0; i < uri.length; i++) {
				System.out.println(uri[i]);
			}
			HttpClient httpclient=new DefaultHttpClient();	
			
			// Null stays the result if the request or parsing throws, which dopoWS reports as a
			// missing connection.
			Boolean stato=null;	
			
			try {
				httppost=new HttpPost(uri[0]);
				httppost.setEntity(entity);	
				
				HttpResponse resp=httpclient.execute(httppost); 
				
				HttpEntity ent=resp.getEntity();
				
				// Maps JSON keys written in lower case with underscores onto the Java field names
				// of Offerta.OffertaJSON.
				Gson g=new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
				
				InputStream is=ent.getContent();
				InputStreamReader gsonReader=new InputStreamReader(is);
				
				risposta=g.fromJson(gsonReader, Offerta.OffertaJSON.class);
				
				stato=risposta.getStato();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			// Runs whether or not the request succeeded, releasing the connections held by this
			// client.
			httpclient.getConnectionManager().shutdown();
			return stato;
			
		}
		/**
		 * Null means a network or parsing failure, true means offers arrived, and false is split
		 * by the hashcode status: an invalid hashcode triggers popupFinish, otherwise the category
		 * simply has no results.
		 */
		public void dopoWS(Boolean result){
			if(result==null){
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", main);
				lv.setAdapter(null);
			}
			else if(result){//La prima parte prende le offerte per categoria
				// Replaces the shared list, so later sorting and item clicks work on the fetched
				// offers.
				listaOfferte=risposta.getOfferte();
				
				popolare(listaOfferte);
				
				
			}else if(!risposta.getStatohashcode())
				Utils.popupFinish(risposta.getDescrizione(), main);
			else{
				Utils.popup("Nessun risultato", "Nessun risultato per la categoria scelta", main);
				lv.setAdapter(null);
			}
		}			
	

		@Override
		protected void onPostExecute(Boolean result) {
			dopoWS(result);
		}
	
	}

}
