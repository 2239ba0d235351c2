/*
 * Runs one level of a true/false quiz: it shows the head question of the level's item list with a
 * 20-second countdown, remaining lives as hearts and a skip count. A tap on the true or false
 * image stops the timer and compares the tap with the item's boolean. A right answer adds the
 * whole seconds left to the level score, and a wrong answer or a timeout costs a life; either way
 * the question is removed from the list. Lives, global points and the level list are static fields
 * of VeroFalsoFragment shared by all levels. Finishing saves a JSON snapshot and unlocks the next
 * entry, and losing all lives saves an empty string.
 */
package farma.r.giochi.verofalso;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.ImageLoadingListener1;
import farma.r.resources.ImageProgressListener1;
import farma.r.resources.Utils;
import farma.r.var.Banner;
import farma.r.var.Livello;
import farma.r.var.VeroFalsoItem;
import farma.r.var.WS;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class LivelloFragment extends Fragment {
	/**
	 * Working level: its item list shrinks and its skip count drops as the player goes.
	 */
	public Livello livello;
	/**
	 * Snapshot taken in the constructor; it is put back into the shared level list if the player
	 * leaves before completing.
	 */
	Livello livelloCopia;
	public Activity main;
	View layout;
	TextView textView1, textView2, textView3, textView4, textView5;
	RelativeLayout rlPrincipale, rlCompletato, rlNonPiuVite,rlRisposta;
	/**
	 * Index of this level in VeroFalsoFragment.livelli, used when the snapshot is restored.
	 */
	int position;
	long currentMillis;

	public CountDownTimer2 cdt;

	Button skipBottone;
	ImageView trueIV, falseIV,immagineRispostaIV;
TextView puntiTV,continua2TV,giustificaTV,continua3TV,testoRispostaTV;
LinearLayout llCuori;
/**
 * Never reassigned here, so it is always 0; removing the answered item is what brings up the next
 * question.
 */
int currentQuestion=0;

/**
 * Set true by the first tick and false by cancelContatore; setContatore ignores calls while it is
 * true, so callers cancel before restarting.
 */
boolean isStarted=false;
/**
 * Whole seconds left at the last tick, added as points on a right answer; a tick at 13400 ms gives
 * 13.
 */
int counter=0;
boolean isPaused=false;


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		
		
		
		System.out.println("ONDETACH");
		if(!livello.isCompletato()){
			livelloCopia.setBloccato(false);
VeroFalsoFragment.livelli.set(position, livelloCopia);}else{
	System.out.println("IN QUESTA PARTITA HO VINTO: "+puntiTotali);
	VeroFalsoFragment.punti+=puntiTotali;
}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (main instanceof PremiumActivity)
			((PremiumActivity) main).checkBar("giochi/utility");
		else
			FreeActivity.checkBar();
	}

	/**
	 * A level copy is created only when none exists yet, so repeated entries reuse the first
	 * snapshot.
	 */
	public LivelloFragment(Activity main, Livello livello,int position) {
		this.main = main;
		this.livello = livello;
		this.position=position;
		if (livello.getLivelloCopia() == null)
			livello.makeCopy();
		livelloCopia=livello.getLivelloCopia();
puntiTotali=0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null)
			return null;
		layout = inflater.inflate(R.layout.gioco_verofalso_livello, container,
				false);

		textView1 = (TextView) layout.findViewById(R.id.textView1);
		textView2 = (TextView) layout.findViewById(R.id.textView2);
		textView3 = (TextView) layout.findViewById(R.id.textView3);
		textView4 = (TextView) layout.findViewById(R.id.textView4);
		textView5 = (TextView) layout.findViewById(R.id.textView5);
testoRispostaTV=(TextView)layout.findViewById(R.id.testoRispostaTV);
		giustificaTV=(TextView)layout.findViewById(R.id.giustificaTV);
continua2TV=(TextView)layout.findViewById(R.id.continua2TV);
continua3TV=(TextView)layout.findViewById(R.id.continua3TV);
puntiTV=(TextView)layout.findViewById(R.id.puntiTV);
puntiTV.setText("Punti: "+VeroFalsoFragment.punti);
		rlPrincipale = (RelativeLayout) layout.findViewById(R.id.rlPrincipale);
		rlCompletato = (RelativeLayout) layout.findViewById(R.id.rlCompletato);
		rlRisposta= (RelativeLayout) layout.findViewById(R.id.rlRisposta);
		rlNonPiuVite = (RelativeLayout) layout
				.findViewById(R.id.rlNonPiuVite);
		llCuori = (LinearLayout) layout.findViewById(R.id.llCuori);

		skipBottone = (Button) layout.findViewById(R.id.skipBottone);
		skipBottone.setOnClickListener(clickListener);
		trueIV = (ImageView) layout.findViewById(R.id.trueIV);
		falseIV = (ImageView) layout.findViewById(R.id.falseIV);
		immagineRispostaIV=(ImageView)layout.findViewById(R.id.immagineRispostaIV);
		
		continua2TV.setOnClickListener(clickListener);
		continua3TV.setOnClickListener(clickListener);

		skipBottone.setOnClickListener(clickListener);

		trueIV.setOnClickListener(clickListener);
		falseIV.setOnClickListener(clickListener);

		setContatore(20000);
		
		return layout;
	}
	/**
	 * Starts a countdown of millis plus one millisecond, ticking every second.
	 */
	public void setContatore(long millis){
		if(!isStarted){
	
cdt = new CountDownTimer2(millis + 1, 1000);

cdt.start();
		}
	
	}
	/**
	 * Clears isStarted only when a timer exists, so the next setContatore can start a fresh one.
	 */
	public void cancelContatore(){
		System.out.println("cancelContatore chiamato");
		if(cdt!=null){
			cdt.cancel();
			isStarted=false;
		}
			
	}

	/**
	 * Inner class, so its callbacks can update the fragment's labels and state.
	 */
	public class CountDownTimer2 extends CountDownTimer {
		public long currentMillis;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public CountDownTimer2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.currentMillis = millisInFuture;
		}

		@Override
		public void onFinish() {
			if (LivelloFragment.this.isVisible()) {
				Log.e("ASD", "CANCELLATO!!");
				textView4.setText(String.valueOf(0));
				VeroFalsoFragment.vite--;
				if(VeroFalsoFragment.vite<=0)
					terminar2();
				else{
					if(livello.getVerofalsoItem().size()==0){
						terminar();
					}else{
						livello.getVerofalsoItem().remove(currentQuestion);
						System.out.println("we?");
						cancelContatore();
						setContatore(20000);
						aggiornaStato();
					}
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			this.currentMillis = millisUntilFinished;
			isStarted=true;
			counter=(int) (millisUntilFinished)/1000;
			if (LivelloFragment.this.isVisible()) {
				textView4.setText(String
						.valueOf((1 + millisUntilFinished) / 1000));
			}
		}
	}
	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		if (rlPrincipale.getVisibility() == View.VISIBLE)
			aggiornaStato();
	}
	
	/**
	 * Shows only the out-of-lives panel, loads a banner into it and saves an empty string over the
	 * stored progress.
	 */
	public void terminar2(){
		Utils.popup("Hai perso!","Riprova di nuovo a scalare la classifica di Vero/Falso!", main);

		hide(rlPrincipale);
		hide(rlRisposta);
		hide(rlCompletato);
		show(rlNonPiuVite);

		ImageView banner1IV = (ImageView) layout.findViewById(R.id.bannner4);
		ProgressBar progressBannerGrande = (ProgressBar) layout
				.findViewById(R.id.progressBanner);
		chiamataBanners(banner1IV, progressBannerGrande);
		salvare("");
	}
	/**
	 * A right answer adds counter to puntiTotali, so 13 seconds left on top of 20 gives 33, and
	 * the label shows global plus level points. A wrong answer costs a life, which is checked only
	 * when the player taps continue.
	 */
	public void risposta(int immagine,String giustifica){
		hide(rlPrincipale);
		show(rlRisposta);
	giustificaTV.setText(giustifica);
	immagineRispostaIV.setImageResource(immagine);
	if(immagine==R.drawable.giusto){
		testoRispostaTV.setText("GIUSTO");	
		puntiTotali+=counter;
		
		puntiTV.setText("Punti: "+(VeroFalsoFragment.punti+puntiTotali));
		System.out.println("Ho vinto " + counter + " punti. Sono già "
				+ (puntiTotali));
	}else{
		testoRispostaTV.setText("SBAGLIATO");
		VeroFalsoFragment.vite--;
	}
	livello.getVerofalsoItem().remove(currentQuestion);
	}
	/**
	 * One listener for every tappable view, dispatched by view id. Both answer images pass the
	 * item's getTestovero text as the explanation, whether the answer was right or wrong.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.trueIV:	
			cancelContatore();
				final VeroFalsoItem itemTrue = livello.getVerofalsoItem().get(currentQuestion);
				if(itemTrue.getVerofalso()==true){
					risposta(R.drawable.giusto, itemTrue.getTestovero());
				}else{
					risposta(R.drawable.sbagliato,itemTrue.getTestovero());
				}
				break;
			case R.id.falseIV:
	
				cancelContatore();
				
					
				
				final VeroFalsoItem itemFalse = livello.getVerofalsoItem().get(currentQuestion);
				if(itemFalse.getVerofalso()==false){
					risposta(R.drawable.giusto, itemFalse.getTestovero());
				}else{
					risposta(R.drawable.sbagliato,itemFalse.getTestovero());
				}
	
				break;
			case R.id.skipBottone:
				// A skip needs a non-zero skip count; it drops the question without changing lives
				// or points.
				if (livello.getSkip() != 0) {
					livello.getVerofalsoItem().remove(currentQuestion);
					if (livello.getVerofalsoItem().size()==0) {
						terminar();
					} 
					else{
						cancelContatore();
						setContatore(20000);
						livello.setSkip(livello.getSkip()-1);
						aggiornaStato();
					}
				} else
					Utils.popup("Domanda successiva",
							"Non puoi passare alla domanda successiva", main);
				break;
			case R.id.continua2TV:
				// Lives can reach zero in risposta, so the lost screen is decided here, before the
				// next question is shown.
				if(VeroFalsoFragment.vite<=0)
					terminar2();
				else{
				hide(rlRisposta);
				show(rlPrincipale);
			// No cancel is needed here because the answer tap already cancelled the timer and
			// cleared isStarted.
			setContatore(20000);
			
				aggiornaStato();}
				break;
			case R.id.continua3TV:
				main.onBackPressed();
				break;
			case R.id.continuaTV:
				hide(rlPrincipale);
				main.onBackPressed();
				break;
			}
		}
	};

	/**
	 * An empty item list ends the level; otherwise it fills the lives out of 10, level number,
	 * question text, skips left and hearts.
	 */
	public void aggiornaStato() {
		if (livello.getVerofalsoItem().size()==0) {
			terminar();
		} else {
			textView1.setText(VeroFalsoFragment.vite + "/10");
			textView2.setText("Livello " + livello.getLivello());
			final VeroFalsoItem item = livello.getVerofalsoItem().get(currentQuestion);
			textView3.setText(item.getTesto());
			textView5.setText(String.valueOf(livello.getSkip()));
			setCuori(VeroFalsoFragment.vite);
		}
	}

	/**
	 * Points won in this level; they join the global total only in onDestroyView after completion,
	 * but are saved in the snapshot at once.
	 */
	int puntiTotali=0;

	/**
	 * Marks every heart empty, then fills the first cuori children; 3 lives across 10 children
	 * fills the first 3, and a count above the child total stops at the last child.
	 */
	public void setCuori(int cuori) {
		for (int i = 0; i < llCuori.getChildCount(); i++) {	
			((ImageView) llCuori.getChildAt(i))
					.setImageResource(R.drawable.malcuore);
		}
		for (int i = 0, cuoriMessi = 0; i < llCuori.getChildCount()
				&& cuoriMessi != cuori; cuoriMessi++, i++) {
			((ImageView) llCuori.getChildAt(i))
					.setImageResource(R.drawable.buoncuore);
		}
	}

	public void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public void hide(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * Posts the hashcode and a fixed area value as a UTF-8 multipart body on a background task,
	 * then parses the JSON reply into a Banner with Gson.
	 */
	public void chiamataBanners(final ImageView banner1IV,
			final ProgressBar progressBannerGrande) {
		final MultipartEntity entity = new MultipartEntity();
		Charset chars = Charset.forName("UTF-8");
		try {
			entity.addPart("hashcode",
					new StringBody(FreeActivity.risposta.getHashCode(), chars));
			entity.addPart("area_banner", new StringBody("3", chars));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTask<String, Void, Boolean>() {
			Banner banner;

			@Override
			protected Boolean doInBackground(String... params) {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(WS.banners);
					httppost.setEntity(entity);
					HttpResponse resp = httpclient.execute(httppost);
					HttpEntity ent = resp.getEntity();

					Gson gson = new Gson();

					InputStream is = ent.getContent();
					Reader reader = new InputStreamReader(is);
					banner = gson.fromJson(reader, Banner.class);
					reader.close();
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
					// A null result makes onPostExecute skip the banner entirely, leaving the view
					// unchanged.
					return null;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null) {
					System.out.println("true");
					// Uses the image loader of the host activity type; on success the banner tap
					// opens the banner URL, replacing any earlier listener on that image.
					if (main instanceof FreeActivity) {

						FreeActivity.imageLoader.displayImage(banner.getImg(),
								banner1IV, FreeActivity.ILoptions,
								new ImageLoadingListener1(banner1IV,
										progressBannerGrande),
								new ImageProgressListener1(
										progressBannerGrande));
					} else {

						PremiumActivity.imageLoader.displayImage(
								banner.getImg(), banner1IV,
								PremiumActivity.ILoptions,
								new ImageLoadingListener1(banner1IV,
										progressBannerGrande),
								new ImageProgressListener1(
										progressBannerGrande));
					}

					banner1IV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
													if (main instanceof FreeActivity)
									Utils.goTo(banner.getUrl(),
											main);
								else
									Utils.goTo(banner.getUrl(),
											main);
						}
					});

				}
			}

		}.execute(WS.banners);
	}

	/**
	 * Marking the level completed makes onDestroyView add the points instead of restoring the
	 * snapshot. The snapshot stores the level number, lives and global points plus level points.
	 */
	public void terminar() {
		cancelContatore();
		hide(rlPrincipale);
		show(rlCompletato);
		livello.setCompletato(true);
		VeroFalsoFragment.SalvataggioGioco salvataggio = new VeroFalsoFragment.SalvataggioGioco();
		salvataggio.setLivello(livello.getLivello());
		salvataggio.setVite(VeroFalsoFragment.vite);
		salvataggio.setPunti(VeroFalsoFragment.punti+puntiTotali);

		String json = new Gson().toJson(salvataggio);
		salvare(json);
		ImageView banner1IV = (ImageView) layout.findViewById(R.id.bannner3);
		ProgressBar progressBannerGrande = (ProgressBar) layout
				.findViewById(R.id.progressBanner);
		chiamataBanners(banner1IV, progressBannerGrande);
		TextView continuaTV = (TextView) layout.findViewById(R.id.continuaTV);

		View.OnClickListener popupClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.continuaTV:
					if (main instanceof FreeActivity)
						((FreeActivity) main).onBackPressed();
					else
						((PremiumActivity) main).onBackPressed();
					break;
				}
			}
		};

		// If the banner request succeeds later, it replaces this listener on the banner image with
		// one that opens the banner URL.
		banner1IV.setOnClickListener(popupClickListener);
		continuaTV.setOnClickListener(popupClickListener);

		// Unlocks the entry at index getLivello(); for level 3 of 5 that is index 3. Past the end
		// of the list, every level is done, so the snapshot just written is overwritten with an
		// empty string.
		if (livello.getLivello() < VeroFalsoFragment.livelli.size()) {
			VeroFalsoFragment.livelli.get(livello.getLivello()).setBloccato(
					false);
		} else {
			Utils.popup(null,
					"Hai completato tutti i livelli. Vai alla classifica per vedere a che posto ti trovi!",
					main);
			salvare("");
		}
	}

	/**
	 * Progress is stored under the player's email plus a fixed suffix; the email comes from
	 * FreeActivity or PremiumActivity depending on the host.
	 */
	public void salvare(String text) {
		String emailSalvataggio;
		if (main instanceof FreeActivity)
			emailSalvataggio = FreeActivity.email;
		else
			emailSalvataggio = PremiumActivity.email;
		Utils.escribir(emailSalvataggio + "_salvataggioVeroFalso", text, main);
	}

	/**
	 * Reads back what salvare stored under the same key.
	 */
	public String recuperare() {
		String emailSalvataggio;
		if (main instanceof FreeActivity)
			emailSalvataggio = FreeActivity.email;
		else
			emailSalvataggio = PremiumActivity.email;
		String risposta = Utils
				.leer(emailSalvataggio + "_salvataggioVeroFalso", main);
		System.out.println(risposta);
		return risposta;

	}

}
