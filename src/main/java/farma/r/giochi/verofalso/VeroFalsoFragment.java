/*
 * Runs a true/false quiz screen. On resume it either reuses the level data already held in static
 * fields or posts the user's hashcode to a web service, parses the JSON reply with Gson into
 * VeroFalsoJSON, and turns each group of questions into a Livello shown as a row in a list. A game
 * save stored under the user's email restores completed levels, points and lives. A tap on an
 * unlocked, uncompleted level opens LivelloFragment. The static fields (host activity, parsed
 * data, level list, points, lives) outlive any single fragment instance, so a new fragment sees
 * the state its predecessor left. A nickname popup, a nickname upload and a points upload run as
 * separate background POSTs, each choosing its branch by whether the host is a FreeActivity or a
 * PremiumActivity.
 */
package farma.r.giochi.verofalso;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.premium.PremiumActivity;
import farma.r.resources.LoaderListView;
import farma.r.resources.Utils;
import farma.r.var.Livello;
import farma.r.var.Risposta;
import farma.r.var.VeroFalsoItem;
import farma.r.var.VeroFalsoItem.VeroFalsoJSON;
import farma.r.var.WS;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class VeroFalsoFragment extends Fragment {
	
	/**
	 * Image loader display options: ILoptions caches in memory and on disc, ILoptionsfalse only on
	 * disc. Both are rebuilt on every onCreateView.
	 */
	public static DisplayImageOptions ILoptions,ILoptionsfalse;
	/**
	 * Host activity, shared statically and overwritten by each constructor call; every choice
	 * between Free and Premium behaviour tests its runtime type.
	 */
	public static Activity main;
	/**
	 * Last parsed server reply. Non-null means onResume can repopulate the list without fetching
	 * again. It is written from the background thread in ChiamataPOST.
	 */
	static VeroFalsoItem.VeroFalsoJSON veroFalsoJSON = null;
	/**
	 * Current score, sent to the server by aggiornaPunti and overwritten from the game save in
	 * popolare.
	 */
	public static int punti = 0;
	/**
	 * One Livello per question group in veroFalsoJSON, index-aligned with the list rows. It is
	 * built only when empty, so it is cleared whenever a new game is fetched.
	 */
	static ArrayList<Livello> livelli = new ArrayList<Livello>();
	/**
	 * Remaining lives. onResume resets the whole game once this reaches zero or below, and sets it
	 * back to 10 before each fresh fetch.
	 */
	public static int vite = 10;
	

	
	/**
	 * Shows the nickname popup when no nickname was loaded or the loaded one is empty; a non-empty
	 * stored nickname skips it.
	 */
	public void richiedeNickName()
	{
		if(nickname == null)
		{
			//si fa comparire il popup
			popupNickName();
		}
		else if(nickname.length() == 0)
		{
			popupNickName();
		}
		
	}
	
	/**
	 * Stores the host into the static main field, so the activity given to the most recently
	 * constructed fragment is the one every instance uses.
	 */
	public VeroFalsoFragment(Activity main) 
	{
		super();
		this.main = main;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Calls the host's checkBar before the view is built; the Premium variant passes a section
		// string, the Free one is a static call.
		if(main instanceof PremiumActivity)
			((PremiumActivity)main).checkBar("giochi/utility");
		else
			FreeActivity.checkBar();

	}
	

	View layout;
	ListView lv;
	ImageLoader imageLoader;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Without a parent container the fragment shows no view, and none of the list or nickname
		// setup below runs.
		if(container == null)
		{
			return null;
		}
		else
		{
			layout = inflater.inflate(R.layout.gioco_verofalso,container,false);
			
			lv = (ListView)layout.findViewById(R.id.listView1);
			imageLoader = ImageLoader.getInstance();
			ILoptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
			
			ILoptionsfalse = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();

			// Level artwork in row order. getView picks an entry by position modulo the list size,
			// so levels past the end reuse images from the start. These entries are appended on
			// each onCreateView call.
			listaImages.add(R.drawable.verofalso0);
			listaImages.add(R.drawable.verofalso1);
			listaImages.add(R.drawable.verofalso2);
			listaImages.add(R.drawable.verofalso3);
			listaImages.add(R.drawable.verofalso4);
			listaImages.add(R.drawable.verofalso5);
			listaImages.add(R.drawable.verofalso6);
			listaImages.add(R.drawable.verofalso7);
			listaImages.add(R.drawable.verofalso8);
			listaImages.add(R.drawable.verofalso9);
			listaImages.add(R.drawable.verofalso10);
			listaImages.add(R.drawable.verofalso11);
			listaImages.add(R.drawable.verofalso12);
			listaImages.add(R.drawable.verofalso13);
			listaImages.add(R.drawable.verofalso14);
			listaImages.add(R.drawable.verofalso15);
			listaImages.add(R.drawable.verofalso16);
			listaImages.add(R.drawable.verofalso17);
			listaImages.add(R.drawable.verofalso18);
			listaImages.add(R.drawable.verofalso19);
			listaImages.add(R.drawable.verofalso20);
			listaImages.add(R.drawable.verofalso21);
			listaImages.add(R.drawable.verofalso22);
			listaImages.add(R.drawable.verofalso23);
			listaImages.add(R.drawable.verofalso24);
			listaImages.add(R.drawable.verofalso25);
			listaImages.add(R.drawable.verofalso26);

			// The nickname is read using the user's email as key, the same key popupNickName
			// writes to with Utils.escribir.
			if(main instanceof FreeActivity)
				nickname = Utils.leer(FreeActivity.email, main);
			else
				nickname = Utils.leer(PremiumActivity.email, main);
			
			// Must come after the nickname is loaded, since it decides from that value whether to
			// prompt.
			richiedeNickName();
			
			return layout;
		}
	}
	
	/**
	 * Posts the score with the host's hashcode and the data version to WS.aggiornaPunti in the
	 * background. If building a part throws, the exception is only printed and the request still
	 * goes out with the parts added so far.
	 */
	public void aggiornaPunti(VeroFalsoJSON json,int punti)
	{
		MultipartEntity entity = new MultipartEntity();
		Charset chars = Charset.forName("UTF-8");
		try 
		{
			if(main instanceof PremiumActivity)
				entity.addPart("hashcode", new StringBody(PremiumActivity.risposta.getHashCode(),chars));
			else
				entity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(),chars));
			entity.addPart("punti", new StringBody(String.valueOf(punti),chars));
			entity.addPart("versione", new StringBody(String.valueOf(json.getVersione()),chars));
		} 
		catch (Exception e) {e.printStackTrace();}
		System.out.println("Inviando punti: " + punti);
		ChiamataPOSTpunti chiamata = new ChiamataPOSTpunti(entity);
		chiamata.execute(WS.aggiornaPunti);
	}
	
	/**
	 * Drops the cached reply and levels, so the next onResume takes the fetch branch and rebuilds
	 * the levels from the new reply.
	 */
	public static void setNull()
	{
		veroFalsoJSON = null;
		System.out.println(veroFalsoJSON);
		livelli.clear();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		System.out.println("NE HO PUNTI: " + punti);
		// Game over: with no lives left, the cached data, levels and score are discarded, so the
		// else branch below fetches a new game.
		if(vite <= 0)
		{
			veroFalsoJSON = null;
			livelli.clear();
			punti = 0;
		}
		// Data is still cached from an earlier visit: the list is rebuilt from it and the current
		// score is reported instead of fetching again.
		if(veroFalsoJSON != null)
		{
			popolare(veroFalsoJSON);
			//ci sono già i dati quindi si inviano solo i punti
			for (Livello livello : livelli) 
			{
				if(livello.getLivelloCopia() == null)
					livello.makeCopy();
			}
			aggiornaPunti(veroFalsoJSON, punti);
		}
		else
		{
			// Fresh game: levels are cleared so popolare rebuilds them from the new reply, and
			// lives go back to 10.
			livelli.clear();
			System.out.println("CHIAMANDO");
			MultipartEntity entity = new MultipartEntity();
			Charset chars = Charset.forName("UTF-8");
			vite = 10;
			try 
			{
				if(main instanceof FreeActivity)
					entity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(),chars));
				else
					entity.addPart("hashcode", new StringBody(PremiumActivity.risposta.getHashCode(),chars));
			} 
			catch (Exception e) {e.printStackTrace();}


			// Both hosts send the same request; only the endpoint differs, WS.VeroFalso for Free
			// and WS.VeroFalsoPREMIUM otherwise.
			ChiamataPOST chiamata = null;
			if(main instanceof FreeActivity)
			{
				chiamata = new ChiamataPOST(entity);
				chiamata.execute(WS.VeroFalso);
			}
			else
			{
				chiamata = new ChiamataPOST(entity);
				chiamata.execute(WS.VeroFalsoPREMIUM);

			}
		}
	}
	
	/**
	 * Fetches the game data in the background and hands the outcome to dopoWS on the UI thread.
	 * The Boolean result has three states: null after any exception, otherwise the reply's stato.
	 */
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> 
	{
		public HttpPost httppost;
		MultipartEntity entity;

		public ChiamataPOST(MultipartEntity entity) 
		{
			super();
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Shows a loading list while the request runs; popolare later replaces this adapter.
			lv.setAdapter(new LoaderListView(main));


		}

		@Override
		protected void onCancelled() 
		{

		}
		@Override
		protected Boolean doInBackground(String... params) 
		{
			for (int i = 0; i < params.length; i++) 
			{
				System.out.println(params[i]);
			}
			HttpClient httpclient = new DefaultHttpClient();
			Boolean stato = null;
			try 
			{
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();

				Gson gson = new Gson();
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);

				// Stored straight into the static field, so popolare and later onResume calls both
				// see this reply.
				veroFalsoJSON = gson.fromJson(reader, VeroFalsoJSON.class);

				// stato stays null if the request, the parsing or this call throws, and dopoWS
				// reads null as a connection failure.
				stato = veroFalsoJSON.getStato();

			} 
			catch (Exception ex) { ex.printStackTrace();}

			return stato;
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			// The host may have closed while the request ran; in that case no popup or list update
			// is attempted.
			if(main == null || main.isFinishing())
				return;
			else
				dopoWS(result);
		}

		protected void onProgressUpdate(String... progress) 
		{

		}

		/**
		 * Null shows a connection popup and true populates the list. False shows the server's
		 * description, through popupFinish when getStatohashcode is false and as a plain popup
		 * otherwise.
		 */
		public void dopoWS(Boolean result)
		{
			if(result == null)
				Utils.popup("Connessione assente","Verificare lo stato della connessione e riprovare in seguito",main);
			else
			{
				if(result)
				{
					popolare(veroFalsoJSON);
				}
				else
				{
					if(!veroFalsoJSON.getStatohashcode())
						Utils.popupFinish(veroFalsoJSON.getDescrizione(),main);
					else
						Utils.popup(null,veroFalsoJSON.getDescrizione(),main);
				}
			}

		}

	}
	
	ArrayList<Integer> listaImages = new ArrayList<Integer>();
	
	/**
	 * Adapter over the question groups of one reply. The row count comes from the reply, while
	 * lock state comes from the static livelli, so both need the same length and order, as
	 * popolare builds them.
	 */
	public class VeroFalsoAdapter extends BaseAdapter
	{
		VeroFalsoJSON json;
		public VeroFalsoAdapter(VeroFalsoJSON json) 
		{
			this.json = json;
		}
		
		@Override
		public int getCount() 
		{
			System.out.println(String.valueOf(json.getDomande().size()));
			return json.getDomande().size();
		}
		@Override
		public ArrayList<VeroFalsoItem> getItem(int position) 
		{
			return json.getDomande().get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		@Override
		public int getViewTypeCount() 
		{
			return 2;
		}
		/**
		 * Alternates the two row layouts: even positions use item_gioco_verofalso0 and odd ones
		 * item_gioco_verofalso1. getViewTypeCount returns 2 to match, so recycled views are reused
		 * only for rows of the same parity.
		 */
		@Override
		public int getItemViewType(int position) 
		{
			return position%2;
		}
		/**
		 * Caches the row's child views in the view's tag, so recycled rows skip findViewById.
		 */
		class ViewHolderItem
		{
			ImageView livelloImmagine;
			ProgressBar pb;
			TextView textView1;
			int viewType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			ViewHolderItem viewHolder;
			if(convertView == null)
			{
				viewHolder = new ViewHolderItem();
				switch (getItemViewType(position)) 
				{
				case 0:
					LayoutInflater inflater0 = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater0.inflate(R.layout.item_gioco_verofalso0, parent, false);
					viewHolder.viewType = getItemViewType(position);
					viewHolder.livelloImmagine = (ImageView) convertView.findViewById(R.id.livelloImmagine);
					viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar1);
					viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);

				break;
				case 1:
					LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_gioco_verofalso1, parent, false);
					viewHolder.viewType = getItemViewType(position);
					viewHolder.livelloImmagine = (ImageView) convertView.findViewById(R.id.livelloImmagine);
					viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar1);
					viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);

				break;

				default:
					break;
				}
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolderItem)convertView.getTag();
			}
			
			// Cycles through the artwork: with the 27 entries from one onCreateView, position 28
			// gets index 28 % 27 = 1.
			viewHolder.livelloImmagine.setImageResource(listaImages.get(position%listaImages.size()));
				
			// Locked levels are drawn at alpha 128, half opacity. The alpha is set back to 255
			// otherwise, because recycled views keep the previous row's alpha.
			if(livelli.get(position).isBloccato())
				viewHolder.livelloImmagine.setAlpha(128);
			else
				viewHolder.livelloImmagine.setAlpha(255);

			// Rows are labelled from 1, so position 0 shows "1".
			viewHolder.textView1.setText(String.valueOf((position+1)));
			
			return convertView;
		}
	}
	/**
	 * Rebuilds the level list from a reply and the saved game, then binds the adapter and click
	 * handling. Levels are created only when livelli is empty, so a repeated call keeps the
	 * existing lock and completion state and only re-applies the save on top.
	 */
	public void popolare(VeroFalsoJSON json)
	{

		lv.setAdapter(null);
		if(livelli.size() == 0)
		{
			for (int i = 0; i < json.getDomande().size(); i++) 
			{
				ArrayList<VeroFalsoItem> domande = json.getDomande().get(i);
				if(i == 0)
					livelli.add(new Livello((i+1),domande, false,true));
				else
					livelli.add(new Livello((i+1),domande, true,true));

			}
		}
		
		SalvataggioGioco salvataggio = null;
		System.out.println("=========SALVATAGGIO========");
		// A save exists only when the stored string is non-empty; it is read twice, once to test
		// and once to parse.
		if(recuperare().length() > 0)
		{
			salvataggio = new Gson().fromJson(recuperare(), SalvataggioGioco.class);
		}
		System.out.println(salvataggio != null ? new Gson().toJson(salvataggio) : "null");
		System.out.println("=========SALVATAGGIO========");

		if(salvataggio != null)
		{
			// Every level before the saved index counts as completed and unlocked; for example,
			// livello 3 marks levels 0 to 2. Points and lives are restored inside the loop, so a
			// save with livello 0 leaves them unchanged.
			for (int i = 0; i < salvataggio.getLivello(); i++)
			{
				if(i < livelli.size())
				{
					System.out.println("LIVELLO COMPLETATO E NON BLOCCATO: " + i);
					livelli.get(i).setCompletato(true);
					livelli.get(i).setBloccato(false);
					//punti
					punti = salvataggio.getPunti();
					//vite
					vite = salvataggio.getVite();
				}
			}
			
			int currentLivello = salvataggio.getLivello();
			System.out.println(currentLivello);
			// The saved index is the level to play next. It is unlocked and left uncompleted
			// unless it lies past the last level, as happens after all levels are finished.
			if(livelli.size() > currentLivello)
			{
				livelli.get(currentLivello).setBloccato(false);
				livelli.get(currentLivello).setCompletato(false);			
				System.out.println("LIVELLO BLOCCATO FALSE E COMPLETATO FALSE: " + currentLivello);
			}
		}
		
		VeroFalsoAdapter adapter = new VeroFalsoAdapter(json);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{

				// The position maps straight to livelli. A locked or completed level only shows a
				// popup; any other level opens LivelloFragment for it on the host's currently
				// selected tab.
				Livello livello = livelli.get(position);
				if(livello.isBloccato())
					Utils.popup("Livello", "Devi prima completare il livello precedente", main);
				else if(livello.isCompletato())
				{
					Utils.popup("Livello", "Livello già completato", main);
				}
				else
				{
					if(main instanceof FreeActivity)
						((FreeActivity)main).addFragments(FreeActivity.currentSelectedTab, new LivelloFragment(main, livello,position), true, true, null);
					else
						((PremiumActivity)main).addFragments(PremiumActivity.currentSelectedTab, new LivelloFragment(main, livello,position), true, true, null);

				}
			}
		});
	}
	
	
	/**
	 * The current nickname popup, kept so ChiamataPOSTnickname can dismiss it after a successful
	 * update.
	 */
	Dialog dialog2;
	/**
	 * Loaded in onCreateView; null or empty means the user still has to choose one.
	 */
	String nickname = null;
	/**
	 * Builds a full-width dialog with a transparent background that back presses and outside
	 * touches cannot dismiss, so the user must either confirm a nickname or press the back button
	 * in the dialog.
	 */
	public void popupNickName()
	{
		dialog2 = null;
		dialog2 = new Dialog(main);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.popupnickname);

		dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog2.setCancelable(false);
		dialog2.setCanceledOnTouchOutside(false);

		final EditText nicknameET = (EditText) dialog2.findViewById(R.id.nicknameET);
		final Button confermaButton = (Button) dialog2.findViewById(R.id.confermaButton);
		final Button indietroButton = (Button) dialog2.findViewById(R.id.indietroButton);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog2.getWindow();
		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		dialog2.show();
		OnClickListener popupClickListener = new OnClickListener() 
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) 
			{
				switch (v.getId()) 
				{
				case R.id.confermaButton:
					nickname = nicknameET.getText().toString();


					// An empty entry is rejected and nickname is reset to null, leaving the dialog
					// open for another try.
					if(nickname.length() == 0)
					{
						Utils.popup("Errore inserimento", "Inserire un nickname valido", main);
						nickname = null;

					}
					else
					{
						// Saved locally before the upload, so the stored nickname exists even if
						// the server update then fails.
						if(main instanceof FreeActivity)
							Utils.escribir(FreeActivity.email, nickname, main);
						else
							Utils.escribir(PremiumActivity.email, nickname, main);

						//invio dati
						MultipartEntity entity = new MultipartEntity();
						Charset chars = Charset.forName("UTF-8");
						try 
						{
							if(main instanceof FreeActivity)
								entity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(),chars));
							else
								entity.addPart("hashcode", new StringBody(PremiumActivity.risposta.getHashCode(),chars));
							entity.addPart("nickname", new StringBody(nickname,chars));
						} 
						catch (Exception e) {e.printStackTrace();}

						ChiamataPOSTnickname chiamata = new ChiamataPOSTnickname(entity);
						chiamata.execute(WS.aggiornaNickname);
					}
					break;

				// Going back closes the dialog and then triggers the host's back handling, leaving
				// the game without a nickname.
				case R.id.indietroButton:
					dialog2.dismiss();
					main.onBackPressed();
					break;
				default:
					break;
				}
			}
		};

		confermaButton.setOnClickListener(popupClickListener);
		indietroButton.setOnClickListener(popupClickListener);
	}
	
	/**
	 * Uploads the nickname behind a cancelable spinner; cancelling aborts both the HTTP request
	 * and the task.
	 */
	public class ChiamataPOSTnickname extends AsyncTask<String, Void, Boolean> 
	{
		MultipartEntity entity;
		public HttpPost httppost;
		ProgressDialog pd;
		Risposta risposta;
		public ChiamataPOSTnickname(MultipartEntity entity) 
		{
			super();
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pd = new ProgressDialog(main);
			pd.setMessage("Caricando...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface arg0) 
				{
					// httppost is set on the background thread, so it can still be null if the
					// user cancels before the request starts.
					if(httppost != null)
						httppost.abort();
					cancel(true);

				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onCancelled() 
		{

		}
		@Override
		protected Boolean doInBackground(String... params) 
		{
			for (int i = 0; i < params.length; i++) 
			{
				System.out.println(params[i]);
			}
			HttpClient httpclient = new DefaultHttpClient();
			Boolean status = null;
			try 
			{
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();

				Gson gson = new Gson();
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);

				risposta = gson.fromJson(reader, Risposta.class);

				status = risposta.getStatus();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			// Null after any failure, including a reply Gson cannot map; otherwise the reply's
			// status.
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			Utils.dismiss(pd, main);
			dopoWS(result);
		}



		protected void onProgressUpdate(String... progress) 
		{

		}

		/**
		 * Only a successful status together with a true getStatohashcode closes the nickname
		 * dialog. A false getStatohashcode goes through popupFinish, and a false status or a
		 * failure keeps the dialog open for another try.
		 */
		public void dopoWS(Boolean result)
		{
			if(result == null)
				Utils.popup("Connessione assente","Verificare lo stato della connessione e riprovare in seguito",main);
			else
			{
				if(result)
				{
					if(!risposta.getStatohashcode())
					{
						Utils.popupFinish(risposta.getDescrizione(),main);
					}
					else
					{
						Utils.popup(null,risposta.getDescrizione(),main);
						if(dialog2!= null)
						{
							dialog2.dismiss();
						}
					}
				}
				else
					Utils.popup("Nickname non aggiornato", "Nickname non aggiornato, riprovare in seguito",main);
			}
		}

	}
	
	/**
	 * Sends the score in the background with no progress UI.
	 */
	public class ChiamataPOSTpunti extends AsyncTask<String, Void, Boolean> 
	{
		MultipartEntity entity;
		public HttpPost httppost;
		public ChiamataPOSTpunti(MultipartEntity entity) 
		{
			super();
			this.entity = entity;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

		}

		@Override
		protected void onCancelled() 
		{

		}
		@Override
		protected Boolean doInBackground(String... params) 
		{
			for (int i = 0; i < params.length; i++) 
			{
				System.out.println(params[i]);
			}
			HttpClient httpclient = new DefaultHttpClient();
			Boolean stato = null;
			try 
			{
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				// Any HTTP response counts as success here. The body is opened but never parsed,
				// and only an exception leaves stato null.
				ent.getContent();
				stato = true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return stato;
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			dopoWS(result);
		}

		protected void onProgressUpdate(String... progress) 
		{
		}

		/**
		 * The result is not acted on; both outcomes are left empty.
		 */
		public void dopoWS(Boolean result)
		{
			if(result != null)
			{
				if(result)
				{

				}
				else
				{

				}
			}
		}

	}
	
	/**
	 * Stores a serialized save under the user's email plus "_salvataggioVeroFalso", so each
	 * account has its own save; recuperare reads the same key.
	 */
	public void salvare(String salvataggio)
	{
		String emailSalvataggio = "";
		if(main instanceof FreeActivity)
			emailSalvataggio = FreeActivity.email;
		else
			emailSalvataggio = PremiumActivity.email;
		Utils.escribir(emailSalvataggio+"_salvataggioVeroFalso", salvataggio, main);
	}
	
	public String recuperare()
	{
		String emailSalvataggio = "";
		if(main instanceof FreeActivity)
			emailSalvataggio = FreeActivity.email;
		else
			emailSalvataggio = PremiumActivity.email;
		String risposta = Utils.leer(emailSalvataggio+"_salvataggioVeroFalso", main);
		System.out.println(risposta);
		return risposta;
	}
	
	/**
	 * The JSON shape of the save that popolare parses with Gson. livello is the index of the next
	 * level to play, and every level below it counts as completed.
	 */
	public static class SalvataggioGioco implements Serializable
	{
		private static final long serialVersionUID = 1L;
		@SerializedName("livello")
		private int livello;
		@SerializedName("punti")
		private int punti;
		@SerializedName("vite")
		private int vite;
		public SalvataggioGioco() {}

		public void setLivello(int livello) {this.livello = livello;}
		public void setVite(int vite) {this.vite = vite;}
		public void setPunti(int punti) {this.punti = punti;}
		public int getLivello() {return livello;}
		public int getVite() {return vite;}
		public int getPunti() {return punti;}

	}
}
