/*
 * Shows the detail card of one offer together with the pharmacy that holds it: prices, validity
 * dates, description, image, name, address and distance from the last known location. onCreateView
 * finds the views, then popolareView fills them from the Farmacia and Offerta passed to the
 * constructor and wires one shared click listener to the call button, the map marker and the share
 * icon. The share icon posts the offer through a Facebook feed dialog and first opens a session
 * when none is open. onAttach switches the title background to the promo color.
 */
package farma.r.free.fragments.promo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.free.fragments.servizi.elencofarmacie.mappaFragment;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.ImageLoadingListener1;
import farma.r.resources.Utils;
import farma.r.var.Farmacia;
import farma.r.var.Offerta;

import java.text.NumberFormat;
import java.util.ArrayList;

public class schedaFarmaciaPromo extends BaseFreeFragment{



	

	TextView farmaciaNomeTV, indirizzoTV, nomeTV, telefonoTV, distanzaTV, titoloTV, prezzoRealeTV, prezzoScontatoTV, scadenzaOffertaTV, descrizioneTV;

	
	Button chiamaBottone;
	ImageView facebookBottone;
	
	/**
	 * Title background color read in onAttach, before it is replaced by the promo color.
	 */
	int prevColor;
	
	View layout;

	ProgressBar progressBar1;
	ImageView markerImmagine, immagineOfferta;
	OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.facebookBottone:
				
		 		// With an open session the dialog is shown at once. Otherwise a session is opened,
		 		// and mFacebookCallback shows the dialog once it reports an open state.
		 		if ((Session.getActiveSession() != null) && Session.getActiveSession().isOpened()) {
			        publishFeedDialog();
	
		 		} else {
		 			
		 			Session session = Session.getActiveSession();
		 			
		 			// A session that is neither opened nor closed is opened for read in place.
		 			// Otherwise openActiveSession creates and opens a new session, with the login
		 			// UI allowed.
		 			if (!session.isOpened() && !session.isClosed()) { session.openForRead(new Session.OpenRequest(main).setCallback(mFacebookCallback)); }        
		            else                                            { Session.openActiveSession(getActivity(), true, mFacebookCallback);                  } 
	
		  		}
		 		break;
				
			case R.id.chiamaBottone:
				// An empty phone number is skipped, so the button does nothing for a pharmacy
				// without one.
				if (farmacia.getTelefono().length() > 0){
					Utils.chiama(farmacia.getTelefono(), main);
				}
				break;
			case R.id.markerImmagine:
				// The map fragment takes a list, so the single pharmacy is wrapped in a
				// one-element list.
				ArrayList<Farmacia> farmacie=new ArrayList<Farmacia>();
				farmacie.add(farmacia);
				main.addFragments(FreeActivity.currentSelectedTab, new mappaFragment(farmacie),true, true, null);
				break;
			}
		}
	};  
	private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() { @Override public void call(Session session, SessionState state, Exception exception) {
	        
		// Only opened states act. A me request is made and the feed dialog is shown when that
		// request completes, whatever its result; other states and errors are ignored.
		if (state.isOpened()) {
	        	
	            Request.newMeRequest(session, new Request.GraphUserCallback() { @Override public void onCompleted(GraphUser user, Response response) {
	            	
	                	publishFeedDialog();
	                
	            }}).executeAsync();
	            
	        }
	}};
	
	Farmacia farmacia;
	Offerta offerta;
	/**
	 * popolareView reads both fields without null checks, so onCreateView needs this constructor
	 * to have run. The no-argument constructor leaves both null.
	 */
	public schedaFarmaciaPromo(Farmacia farmaciaAssociata, Offerta offerta){
		farmacia=farmaciaAssociata;
		this.offerta=offerta;
	}
	
	public schedaFarmaciaPromo(){
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		if(container == null){
			return null;
		}
		
		
		
		layout = inflater.inflate(R.layout.promo_schedafarmacia, container, false);
		
		titoloTV = (TextView) layout.findViewById(R.id.titoloTV);
		prezzoRealeTV = (TextView) layout.findViewById(R.id.prezzoRealeTV);
		prezzoScontatoTV = (TextView) layout.findViewById(R.id.prezzoScontatoTV);
		scadenzaOffertaTV = (TextView) layout.findViewById(R.id.scadenzaOffertaTV);
		descrizioneTV = (TextView) layout.findViewById(R.id.descrizioneTV);
		
		farmaciaNomeTV = (TextView) layout.findViewById(R.id.farmaciaNomeTV);
		nomeTV = (TextView) layout.findViewById(R.id.nomeTV);
		indirizzoTV = (TextView) layout.findViewById(R.id.indirizzoTV);
		telefonoTV = (TextView) layout.findViewById(R.id.telefonoTV);
		distanzaTV = (TextView) layout.findViewById(R.id.distanzaTV);
		
		
		progressBar1 = (ProgressBar) layout.findViewById(R.id.progressBar1);
		
		immagineOfferta = (ImageView) layout.findViewById(R.id.immagineOfferta);
		
		markerImmagine = (ImageView) layout.findViewById(R.id.markerImmagine);
		facebookBottone = (ImageView) layout.findViewById(R.id.facebookBottone);
		chiamaBottone = (Button) layout.findViewById(R.id.chiamaBottone);
		
		
		popolareView(this.farmacia, this.offerta);
		
		
		return layout;
	}

	private void popolareView(Farmacia farmacia, Offerta offerta){
		titoloTV.setText(offerta.getNomeofferta());
		prezzoRealeTV.setText(offerta.getPrezzointero()+" €");
		prezzoScontatoTV.setText(offerta.getPrezzoscontato()+" €");
	    scadenzaOffertaTV.setText("offerta valida dal " + offerta.getDatainizioofferta() + " al " + offerta.getDatafineofferta());
		descrizioneTV.setText(offerta.getDescrizioneofferta());
			
		
		farmaciaNomeTV.setText(farmacia.getNomeFarmacia());
		nomeTV.setText(farmacia.getNome());
		indirizzoTV.setText(farmacia.getIndirizzo());
		// distanceTo returns metres, which are divided by 1000 for kilometres with at most three
		// decimals; 2500 m becomes 2.5, with the locale's separator. The location used is that of
		// offerta.getFarmacia(), not the farmacia argument. Any exception, such as a missing last
		// location, leaves the distance label as inflated.
		try{
			NumberFormat nf=NumberFormat.getInstance();
			nf.setMaximumFractionDigits(3);
			String distanza=nf.format(FreeActivity.ultima.distanceTo(offerta.getFarmacia().getLocation())/1000);
			distanzaTV.setText("Distanza: "+distanza+" km");
		}catch(Exception e){
			e.printStackTrace();
		}
	
		// The offer image loads asynchronously, and the progress bar is handed to the listener
		// along with the image view.
		FreeActivity.imageLoader.displayImage(offerta.getImg(), immagineOfferta, FreeActivity.ILoptions, new ImageLoadingListener1(immagineOfferta, progressBar1));
		
		chiamaBottone.setOnClickListener(clickListener);
		markerImmagine.setOnClickListener(clickListener);
		facebookBottone.setOnClickListener(clickListener);
		
		
	}
	

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The current color is saved before setTitoloSfondo replaces it.
		prevColor=main.getTitoloSfondo();
		main.setTitoloSfondo(R.color.promoColor);
	}

	private void publishFeedDialog() {
	    Session session = Session.getActiveSession();
	    // With no active session a new one is created and made active, so the builder below, which
	    // reads Session.getActiveSession() again, has a session to use.
	    if(session==null){
	 	   session=new Session(main);
	 	   Session.setActiveSession(session);
	 }
	 System.out.println("SESSION NULL");
	 System.out.println(session==null);
	    
        Bundle params = new Bundle();
        
        params.putString("name", "Vita Plus");
        // The feed post carries the offer's description and uses the offer image url as its
        // picture.
        params.putString("description", this.offerta.getDescrizioneofferta());
        
        params.putString("link", "http://www.vitaplus.example");
        params.putString("picture", offerta.getImg());
        

        
    WebDialog feedDialog = (
        new WebDialog.FeedDialogBuilder(main,
            Session.getActiveSession(),
            params))
        .setOnCompleteListener(new OnCompleteListener() {

            @Override
            public void onComplete(Bundle values,
                FacebookException error) {
                // On success only the post id is read from values. A cancel by the user or any
                // other error gives no feedback.
                if (error == null) {
                    final String postId = values.getString("post_id");
                } else if (error instanceof FacebookOperationCanceledException) {
                    
                } 
            }

        })
        .build();
    feedDialog.show();
	}
}
