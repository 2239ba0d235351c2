/*
 * Runs the main tabbed screen: a TabHost with five tabs that all draw into the one realtabcontent
 * container, plus one fragment stack per tab kept in the static hMapTabs map. onCreate builds the
 * empty stacks and reads the optional answer object, email and coordinates from the intent. It
 * then sets up the tabs and shows the home fragment, which sits on the "" stack. onTabChanged
 * shows the top of the chosen tab's stack or creates its root fragment; addFragments pushes a
 * fragment, removeFragment and onBackPressed pop one, and resetFragment returns to the root. Two
 * background tasks post the stored hash code to web services, one for banners and one for the
 * answer count.
 */
package farma.r.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import farma.r.R;
import farma.r.comune.infoFreeFragment;
import farma.r.free.fragments.mainFreeFragment;
import farma.r.free.fragments.profiloFreeFragment;
import farma.r.free.fragments.promo.mainPromoFragment;
import farma.r.free.fragments.servizi.cercafarmaco.risposteFarmacoFragment;
import farma.r.free.fragments.servizi.elencofarmacie.elencoFarmaciaFragment;
import farma.r.free.fragments.servizi.mainServiziFragment;
import farma.r.giochi.GiochiFragment;
import farma.r.giochi.verofalso.LivelloFragment;
import farma.r.giochi.verofalso.VeroFalsoFragment;
import farma.r.resources.ImageLoadingListener1;
import farma.r.resources.ImageProgressListener1;
import farma.r.resources.Utils;
import farma.r.var.Banner;
import farma.r.var.FarmacoRisposta;
import farma.r.var.Risposta;
import farma.r.var.WS;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class FreeActivity extends FragmentActivity implements TabHost.OnTabChangeListener{
	/**
	 * Resource id last passed to setTitoloSfondo, not a resolved color value; getTitoloSfondo
	 * hands it back.
	 */
	int color;
	/**
	 * Each lifecycle override below forwards to the matching method of this helper, so the
	 * Facebook session follows the activity's lifecycle.
	 */
	public UiLifecycleHelper uiHelper;
	/**
	 * Assigned in every onCreate; they are static so that the static checkBar, and code outside
	 * the activity, can reach them without an instance.
	 */
	public static RelativeLayout containerSinistra, containerDestra, titoloRL;
	public static TextView texto1, texto2;
	
	public static DisplayImageOptions ILoptions;
	public static DisplayImageOptions ILoptionsfalse;
	public static ImageLoader imageLoader;
	public static ProgressBar progressBanner;
	
	/**
	 * Filled from the "risposta" intent extra; both web requests send its getHashCode() as the
	 * "hashcode" part.
	 */
	public static Risposta risposta=null;
	public static String email;
	/**
	 * Set from the intent's coordinates, or from the network provider's last fix; locationListener
	 * overwrites it on every new fix.
	 */
	public static Location ultima;
	
	final int TEXT_ID = 100;
	/**
	 * Read by index in MyTabView, which only receives indices 0 to 4, so the sixth icon is never
	 * used by a tab.
	 */
	int[] arrIcons = new int[] {R.drawable.servizi, R.drawable.promo, R.drawable.giochi,
							R.drawable.profilo, R.drawable.info, R.drawable.cerca};
	/**
	 * Each label serves as the tab tag, the hMapTabs key and the text under the icon; its position
	 * in the array fixes the tab index.
	 */
	final String[] arrTabLabel = new String[]{"servizi", "promo", "giochi/utility", "profilo", "info"};

	/**
	 * MAX_TABS can be used above its declaration because it is a static compile-time constant.
	 */
	private MyTabView[] arrTabs = new MyTabView[MAX_TABS];
	private static final int MAX_TABS = 5;
	public TabHost  	  tabHost;
	
	public static ImageView indietroBottone, banner3;
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
		        Exception exception) {
		    onSessionStateChange(session, state, exception);    
		}
	};
	public static Button risposteBottone;
	public static Button goRisposteButton;
	/**
	 * Maps each tab label, plus "" for the home screen, to a stack of fragments: index 0 is the
	 * tab's root and the last element is the one on screen.
	 */
	public static HashMap<String, ArrayList<Fragment>> hMapTabs;
	/**
	 * Updated by onTabChanged and setFragment; the stack-driven methods below all work on the list
	 * stored under this key.
	 */
	public static String currentSelectedTab;
	/**
	 * Shared by the answers button, the back arrow and banner3; banner3 has no case here, so
	 * tapping it does nothing until chiamataBanners(3) installs its own listener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.indietroBottone:
				// The back arrow behaves exactly like the hardware back key, so the stack pop
				// logic lives only in onBackPressed.
				onBackPressed();
				break;
			case R.id.goRisposteButton:
				// Pushes the answers list onto the current tab's stack, then refreshes the count
				// shown on the button.
				addFragments(currentSelectedTab, new risposteFarmacoFragment(), true, true, null);
				chiamataRisposte();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window win = getWindow();
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The tabs' stacks are rebuilt below, so the fragments of a saved state are not restored:
		// they were made with their callers' arguments and can't be recreated empty.
		super.onCreate(null);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY"); 
		setContentView(R.layout.home_activity);
		
		 //try catch per ottenere l'hashkey unico dell'applicazione
		try {
			// Logs a Base64 SHA digest of each signing certificate under the "KeyHash:" tag; if
			// the package or the algorithm is missing, nothing is logged and start-up goes on.
			PackageInfo info = getPackageManager().getPackageInfo(
					"farma.r", 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper still gets the real saved state even though super.onCreate was given null, so
		// the session can be restored.
		uiHelper.onCreate(savedInstanceState);
		
		
		//Se ho bundle
        Bundle extra = getIntent().getExtras();
        if (extra!=null) {
        	// The email is read only when an answer object is present; otherwise it keeps its
        	// previous static value or stays null.
        	if (extra.containsKey("risposta")) {
            	risposta = (Risposta) extra.get("risposta");
            	email = extra.getString("email");
            } 
		}
        
        // Defaults to "" so that later string use of email never meets null.
        if (email==null) {
			email = "";
		}
        
		// One empty stack per tab label plus the "" stack for the home fragment; because every key
		// exists in advance, hMapTabs.get does not return null for them.
		hMapTabs = new HashMap<String, ArrayList<Fragment>>();
		for (String s : arrTabLabel) {
			hMapTabs.put(s, new ArrayList<Fragment>());
		}
		hMapTabs.put("", new ArrayList<Fragment>());
		
		containerSinistra = (RelativeLayout) findViewById(R.id.containerSinistra);
		containerDestra = (RelativeLayout) findViewById(R.id.containerDestra);
		titoloRL = (RelativeLayout) findViewById(R.id.titoloRL);
		texto1 = (TextView) findViewById(R.id.texto1);
		texto2 = (TextView) findViewById(R.id.texto2);
		progressBanner = (ProgressBar) findViewById(R.id.progressBanner);
		
		risposteBottone = (Button) findViewById(R.id.risposteBottone);
		goRisposteButton = (Button) findViewById(R.id.goRisposteButton);
		goRisposteButton.setOnClickListener(clickListener);
		indietroBottone = (ImageView) findViewById(R.id.indietroBottone);
	
		
		banner3 = (ImageView) findViewById(R.id.bannner3);
		banner3.setOnClickListener(clickListener);
		indietroBottone.setOnClickListener(clickListener);
		
		
		imageLoader = ImageLoader.getInstance();
		// Images shown with these options are cached in memory and on disk, and are rotated
		// according to their EXIF orientation.
		ILoptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(FreeActivity.this));
		
		// Assigned here because onDestroy later removes locationListener from it.
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// The title bar starts in the color of the first tab, servizi, which matches what
		// onTabChanged sets for that tab.
		setTitoloSfondo(R.color.azzurro1);
		
		// Coordinates passed by the caller take priority over the device's location; the provider
		// name given to the Location is only a label.
		if (extra != null && extra.containsKey("locationlat")) {
			ultima = new Location("Mia posizione");
			ultima.setLatitude(extra.getDouble("locationlat"));
			ultima.setLongitude(extra.getDouble("locationlon"));
		}
		else {
			try {
				// Zero time and distance thresholds mean every network fix reaches
				// locationListener; getLastKnownLocation may still return null before the first
				// fix arrives.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				ultima = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
				// Any failure here, such as a missing provider or permission, is only logged, so
				// ultima may remain unset.
				e.printStackTrace();
			}
		}
		// The tabs are built first; the home fragment is then pushed on the "" stack, which
		// belongs to no tab.
		initTabHost();
		addFragments("", new mainFreeFragment(), true, false, null);
	}
	
	/**
	 * Only logs the new state, the session and any exception.
	 */
	private void onSessionStateChange(Session session, SessionState state,
            Exception exception) {
		Log.v("dbg", "state: " + state);
		Log.v("dbg", "session: " + session);
		Log.v("dbg", "exception: " + exception);
		
		if (state.isOpened()) {
		} else if (state.isClosed()) {
		}	    
	}
	/**
	 * Posts the banner area number and the hash code to WS.banners and parses the reply into a
	 * Banner with Gson. caricato stays null when anything fails, and onPostExecute acts only on a
	 * non-null result. Area 1 opens the popup and area 3 fills banner3; any other number is
	 * fetched but not shown. For example, chiamataBanners(4) sends area "1", but the switch on 4
	 * reaches default.
	 */
	public void chiamataBanners(final int numero) {
	new AsyncTask<String, Void, Boolean>() {
		
		// Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
		// the UI thread sees the parsed banner.
		Banner banner = new Banner();
		@Override
		protected Boolean doInBackground(String... params) {
			MultipartEntity entity = new MultipartEntity();
			Charset charset = Charset.forName("UTF-8");
			String numeroBanner = String.valueOf(numero);
			if (numero==4) {
				numeroBanner = "1";
			}
			try {
				entity.addPart("area_banner", new StringBody(numeroBanner, charset));
				entity.addPart("hashcode", new StringBody(risposta.getHashCode(), charset));
			} catch (Exception e) {e.printStackTrace();}
			HttpClient httpclient = new DefaultHttpClient();
			Boolean caricato = null;
			try {
				HttpPost httppost = new HttpPost(WS.banners);
				httppost.setEntity(entity);
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				Gson gson = new Gson();  
			    InputStream is = ent.getContent();
			    Reader reader = new InputStreamReader(is);
			    banner = gson.fromJson(reader, Banner.class);
			    caricato =  true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on both the success path and the failure path, because the catch above never
			// rethrows.
			httpclient.getConnectionManager().shutdown();
			return caricato;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null) {
				switch (numero) {
				case 1:
					popupBanner(banner);
					break;
				case 3:
					// banner3's loading and progress listeners drive progressBanner while the
					// image downloads.
					imageLoader.displayImage(banner.getImg(), banner3, ILoptions, new ImageLoadingListener1(banner3, progressBanner),
	         		new ImageProgressListener1(progressBanner));
					// This replaces the shared clickListener on banner3, so a tap opens this
					// banner's URL.
					banner3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.goTo(banner.getUrl(), FreeActivity.this);
						}
					});
					break;
				default:
					break;
				}

			}
		}
		
	}.execute();
	}
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		System.out.println("OOOOOONRESUME!!!");
		// The answer count is fetched again each time the screen returns, and the button is
		// rebound and re-enabled.
		chiamataRisposte();
		goRisposteButton.setOnClickListener(clickListener);
		goRisposteButton.setEnabled(true);
	}
	
	/**
	 * Keeps only the root of the current tab's stack and slides back to it, in the reverse
	 * direction of a push. The stack must hold at least one fragment. The tab bar is shown again
	 * unless the current key is "".
	 */
	public void resetFragment() {
		Fragment fragment = hMapTabs.get(currentSelectedTab).get(0);
		hMapTabs.get(currentSelectedTab).clear();
		hMapTabs.get(currentSelectedTab).add(fragment);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.realtabcontent, fragment);
		ft.commitAllowingStateLoss();
		if (currentSelectedTab.length()!=0) {
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
		}
	}
	/**
	 * With add true the fragment is pushed onto the tabName stack, so tabName must be a key of
	 * hMapTabs. With add false an existing fragment is shown again without changing any stack,
	 * which is how onTabChanged restores a tab. The bundle becomes the fragment's arguments before
	 * the replace.
	 */
	public void addFragments(String tabName, Fragment fragment, boolean animate, boolean add, Bundle bundle) {
		System.out.println("1111111111");
		//se true allora devo metterla
		if (add) {
			hMapTabs.get(tabName).add(fragment);
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		
		if (animate) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		if (bundle!=null) {
			fragment.setArguments(bundle);
		}
		ft.replace(R.id.realtabcontent, fragment);
		try {
			// commitAllowingStateLoss lets the transaction run even after the activity state was
			// saved, for example from an async callback. In that case the change is not kept if
			// the activity is recreated, and any exception is only logged.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For an empty stack, this pushes the tab's root fragment. For a non-empty stack of a tab
	 * other than the current one, it empties that stack and calls itself, which then takes the
	 * empty branch. For example, switching to promo with [main, detail] leaves [new main]. Calling
	 * it for the current tab leaves the stack as it is. An unknown name pushes nothing, but it
	 * still becomes currentSelectedTab.
	 */
	public void setFragment(String tabName) {
		if (hMapTabs.get(tabName).size()==0) {
			if (tabName.equalsIgnoreCase("servizi")) {
				addFragments(tabName, new mainServiziFragment(), false, true, null);
			}
			else if (tabName.equalsIgnoreCase("promo")) {
				addFragments(tabName, new mainPromoFragment(), false, true, null);
			}
			else if (tabName.equalsIgnoreCase("giochi/utility")) {
				addFragments(tabName, new GiochiFragment(this, "giochi/utility"), false, true, null);
			}
			else if (tabName.equalsIgnoreCase("profilo")) {
				addFragments(tabName, new profiloFreeFragment(), false, true, null);
			}
			else if (tabName.equalsIgnoreCase("info")) {
				addFragments(tabName, new infoFreeFragment(this), false, true, null);
			}
		}
		else {
			if (!tabName.equalsIgnoreCase(currentSelectedTab)) {
				//pulisco l array
				while(hMapTabs.get(tabName).size()!=0) {
					hMapTabs.get(tabName).remove(hMapTabs.get(tabName).size()-1);
				}
				setFragment(tabName);
			}
		}
		currentSelectedTab = tabName;
	}
	
	/**
	 * setup() must run before any addTab when the TabHost comes from findViewById. Every tab's
	 * content factory returns the same realtabcontent view, so tabs differ only in which fragment
	 * addFragments places there.
	 */
	public void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		tabHost.setup();
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.getTabWidget().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TabHost.TabSpec specServizi = tabHost.newTabSpec(arrTabLabel[0]);
		arrTabs[0] = new MyTabView(this, 0, arrTabLabel[0]);
		specServizi.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent); 
			}
		});
		specServizi.setIndicator(arrTabs[0]);
		tabHost.addTab(specServizi);
		
		TabHost.TabSpec specPromo = tabHost.newTabSpec(arrTabLabel[1]);
		arrTabs[1] = new MyTabView(this, 1, arrTabLabel[1]);
		specPromo.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent); 
			}
		});
		specPromo.setIndicator(arrTabs[1]);
		tabHost.addTab(specPromo);
		
		TabHost.TabSpec specGiochi = tabHost.newTabSpec(arrTabLabel[2]);
		arrTabs[2] = new MyTabView(this, 2, arrTabLabel[2]);
		specGiochi.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent); 
			}
		});
		specGiochi.setIndicator(arrTabs[2]);
		tabHost.addTab(specGiochi);
		
		TabHost.TabSpec specProfilo = tabHost.newTabSpec(arrTabLabel[3]);
		arrTabs[3] = new MyTabView(this, 3, arrTabLabel[3]);
		specProfilo.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent); 
			}
		});
		specProfilo.setIndicator(arrTabs[3]);
		tabHost.addTab(specProfilo);
		
		TabHost.TabSpec specInfo = tabHost.newTabSpec(arrTabLabel[4]);
		arrTabs[4] = new MyTabView(this, 4, arrTabLabel[4]);
		specInfo.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent); 
			}
		});
		specInfo.setIndicator(arrTabs[4]);
		tabHost.addTab(specInfo);
		
		//nel caso stessa tab nel tabWidget richiami il fragment principale
		tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hMapTabs.size()>0) {
					// Together with the next check, this means tapping the already-selected first
					// tab always resets when its stack is non-empty. The other tabs reset only
					// when they are deeper than their root.
					if (tabHost.getTabWidget().getChildAt(0).isSelected() && hMapTabs.get(arrTabLabel[0]).size()==1) {
						resetFragment();
					}
					if (tabHost.getTabWidget().getChildAt(0).isSelected() && hMapTabs.get(arrTabLabel[0]).size()>1) {
						resetFragment();
					}
					tabHost.getTabWidget().setCurrentTab(0);
					tabHost.setCurrentTab(0);
				}
			}
		});
		tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hMapTabs.size()>0) {
					if (tabHost.getTabWidget().getChildAt(1).isSelected() && hMapTabs.get(arrTabLabel[1]).size()>1) {
						resetFragment();
					}
					tabHost.getTabWidget().setCurrentTab(1);
					tabHost.setCurrentTab(1);
				}
			}
		});
		tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hMapTabs.size()>0) {
					if (tabHost.getTabWidget().getChildAt(2).isSelected() && hMapTabs.get(arrTabLabel[2]).size()>1) {
						resetFragment();
					}
					tabHost.getTabWidget().setCurrentTab(2);
					tabHost.setCurrentTab(2);
				}
			}
		});
		tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hMapTabs.size()>0) {
					if (tabHost.getTabWidget().getChildAt(3).isSelected() && hMapTabs.get(arrTabLabel[3]).size()>1) {
						resetFragment();
					}
					tabHost.getTabWidget().setCurrentTab(3);
					tabHost.setCurrentTab(3);
				}
			}
		});
		tabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hMapTabs.size()>0) {
					if (tabHost.getTabWidget().getChildAt(4).isSelected() && hMapTabs.get(arrTabLabel[4]).size()>1) {
						resetFragment();
					}
					tabHost.getTabWidget().setCurrentTab(4);
					tabHost.setCurrentTab(4);
				}
			}
		});
	}
	
	/**
	 * Updates the title bar for the current stack depth. Deeper than the root, it hides the left
	 * container's children and the right container and shows the back arrow. At the root, it hides
	 * the back arrow and shows the right container only on the servizi tab. onBackPressed calls it
	 * before removeFragment, so it sees the depth before the pop.
	 */
	public static void checkBar() {
		if (currentSelectedTab!=null) {
			if (hMapTabs.get(currentSelectedTab).size()>1) {
				for (int i = 0; i < containerSinistra.getChildCount(); i++) {
					containerSinistra.getChildAt(i).setVisibility(View.GONE);
					containerSinistra.getChildAt(i).setClickable(false);
				}
				containerDestra.setVisibility(View.GONE);
				containerDestra.setClickable(false);
				indietroBottone.setVisibility(View.VISIBLE);
				indietroBottone.setClickable(true);
			}
			else {
				//Nel caso stessi nei servizi devo visualizzare il bottone risposte.
				if (currentSelectedTab.equalsIgnoreCase("servizi")) {
					containerDestra.setVisibility(View.VISIBLE);
					containerDestra.setClickable(true);
				}
				else {
					containerDestra.setVisibility(View.GONE);
					containerDestra.setClickable(false);
				}

				indietroBottone.setVisibility(View.GONE);
				indietroBottone.setClickable(false);
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook dialog results are logged only; the result is then also passed to the fragment
        // on top of the current stack.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
        // The fragment on top of the current stack is the one on screen, so it receives the
        // result.
        if (hMapTabs.get(currentSelectedTab).size()!=0) {
        	hMapTabs.get(currentSelectedTab).get(hMapTabs.get(currentSelectedTab).size()-1).onActivityResult(requestCode, resultCode, data);
		}
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // Stops the network updates registered in onCreate, so locationListener stops writing
        // ultima.
        locationManager.removeUpdates(locationListener);
        hMapTabs.clear();
        // The static stacks and the answer object are reset, so a new instance starts from scratch
        // in onCreate.
        hMapTabs = null;
        VeroFalsoFragment.setNull();
        if (risposta!=null) {
        	risposta = null;
        }
        System.out.println("ONDESTROY CHIAMATO");
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	    
	}
	
	/**
	 * With one fragment or none on the current stack, the default back behaviour runs. Otherwise
	 * the bar is updated and the top fragment is popped. For example, with [A, B] the screen goes
	 * back to A and the stack becomes [A].
	 */
	@Override
	public void onBackPressed() {
		//se contiene solo un fragment non devo caricare il backstack
		if (currentSelectedTab==null) {
			super.onBackPressed();
		}
		else {
			if (hMapTabs==null) {
				super.onBackPressed();
			}
			if (hMapTabs.get(currentSelectedTab)==null) {
				super.onBackPressed();
			}
			if (hMapTabs.get(currentSelectedTab).size()<=1) {
				super.onBackPressed();	
			}
			else {
				checkBar();
				removeFragment();
			}
		}
	}
	
	/**
	 * Sends the stored hash code to WS.risposteFarmaco2 through ChiamataPOSTRisposte. It is called
	 * on every onResume and each time the answers button is used.
	 */
	public void chiamataRisposte() {
		System.out.println("aas");
		MultipartEntity entity = new MultipartEntity();
		Charset charset = Charset.forName("UTF-8");
		try {
			entity.addPart("hashcode", new StringBody(risposta.getHashCode(), charset));
				
		} catch (Exception e) {e.printStackTrace();}
		System.out.println("bbas");
		new ChiamataPOSTRisposte(entity).execute(WS.risposteFarmaco2);
	}
	
	/**
	 * Called with the tag of the selected tab. It clears every tab's highlight, highlights the
	 * current one and colors the title bar. It then either creates the tab's root or shows the
	 * fragment on top of its stack without pushing anything. For example, returning to promo with
	 * [main, detail] shows detail again with no animation.
	 */
	@Override
	public void onTabChanged(String tabId) {
		currentSelectedTab = tabId;
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			//background personalizzato
			ImageView colorBackground = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.colorBackground);
			// "#00000000" parses to 0, and setImageResource(0) removes the image, which leaves
			// every tab unhighlighted before the current one is marked.
			colorBackground.setImageResource(Color.parseColor("#00000000"));
		}
		ImageView colorBackgroundAct = (ImageView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.colorBackground);
		colorBackgroundAct.setImageResource(R.color.sfondo1);
		//background titolo
		if (tabId.equalsIgnoreCase(arrTabLabel[0])) {
			setTitoloSfondo(R.color.azzurro1);
		} else if (tabId.equalsIgnoreCase(arrTabLabel[1])) {
			setTitoloSfondo(R.color.promoColor);
		} else if (tabId.equalsIgnoreCase(arrTabLabel[2])) {
			setTitoloSfondo(R.color.giochiColor);
		} else if (tabId.equalsIgnoreCase(arrTabLabel[3])) {
			setTitoloSfondo(R.color.griggio1);
		} else if (tabId.equalsIgnoreCase(arrTabLabel[4])) {
			setTitoloSfondo(R.color.griggio1);
		} else {
			setTitoloSfondo(R.color.azzurro1);
		}
		//se è la prima  metto il fragment corretto altrimenti prendo l'ultimo fragment presente
		if (hMapTabs.get(tabId).size()==0) {
			if (tabId.equals(arrTabLabel[0])) {
				addFragments(tabId, new mainServiziFragment(), false, true, null);
			}
			else if (tabId.equals(arrTabLabel[1])) {
				addFragments(tabId, new mainPromoFragment(), false, true, null);
			}
			else if (tabId.equals(arrTabLabel[2])) {
				addFragments(tabId, new GiochiFragment(this, "giochi/utility"), false, true, null);
			}
			else if (tabId.equals(arrTabLabel[3])) {
				addFragments(tabId, new profiloFreeFragment(), false, true, null);
			}
			else if (tabId.equals(arrTabLabel[4])) {
				addFragments(tabId, new infoFreeFragment(this), false, true, null);
			}
		}
		else {
			addFragments(tabId, hMapTabs.get(tabId).get(hMapTabs.get(tabId).size()-1), false, false, null);
		}
	}
	
	/**
	 * Tab indicator view: it inflates customtab, then sets the icon and label for its index. The
	 * image gets the id index and the text gets index + 4. For example, tab 1 gets image id 1 and
	 * text id 5.
	 */
	private class MyTabView  extends LinearLayout {
		int nIdx = -1;
		public MyTabView(Context context, int index, String label) {
			super(context);
			// The layout is inflated without attaching it to the root and is added explicitly by
			// addView at the end.
			View view =((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customtab, this, false);
			ImageView image = (ImageView) view.findViewById(R.id.immagine);
			image.setId(index);
			nIdx = index;
			image.setImageResource(arrIcons[nIdx]);
			
			TextView text = (TextView) view.findViewById(R.id.testo);
			text.setId(index - 1 + arrTabLabel.length);
			text.setText(arrTabLabel[index]);
			text.setTextColor(Color.BLACK);
			this.addView(view);
		}
	}
	
	/**
	 * Posts the given multipart entity to the URL in params[0] and parses the reply with Gson as a
	 * NumeroRisposta. doInBackground returns its stato, or null when the request or the parsing
	 * fails. dopoWS then decides, on the UI thread, what to show.
	 */
	public class ChiamataPOSTRisposte extends AsyncTask<String, Void, Boolean> {
		ProgressDialog pd;
		public HttpPost httppost;
		MultipartEntity entity;
		/**
		 * The parsed reply is kept on the task so that dopoWS can read the hash-code status, the
		 * description and the count after the background step.
		 */
		FarmacoRisposta.NumeroRisposta json;
		
		public ChiamataPOSTRisposte(MultipartEntity entity) {
			this.entity = entity;
			System.out.println("CHIAMATAPOSTRISPOSTE");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FreeActivity.this);
			pd.setMessage("Ottenendo dati...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			// If the dialog is cancelled, the running request is aborted through the stored
			// httppost and the task is cancelled.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (httppost != null) {
						httppost.abort();
					}
					cancel(true);
				}
			});
			pd.setIndeterminate(true);
			// The spinner is shown only for the first request of this activity instance; later
			// requests run with no visible dialog.
			if (!unavolta) {
				pd.show();
				unavolta = true;
			}
		}
		@Override
		protected void onCancelled() {
			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean stato = null;
			for(int i = 0; i < params.length; i++) {
				System.out.println(params[i]);
			}
			HttpClient httpclient = new DefaultHttpClient();
			
			try {
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);	
				HttpResponse resp = httpclient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				/*INIZIA QUI L'IMPLEMENTAZIONE DI GSON*/
				Gson gson = new Gson();  
				InputStream is = ent.getContent();
				Reader reader = new InputStreamReader(is);
				json = gson.fromJson(reader, FarmacoRisposta.NumeroRisposta.class);
				System.out.println(json.getStato());
				stato = json.getStato();
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpclient.getConnectionManager().shutdown();
			return stato;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Utils.dismiss(pd, FreeActivity.this);
			dopoWS(result);

		}
		
		protected void onProgressUpdate(String... values) {

		}
		
		/**
		 * A null result means no usable reply, and a connection popup is shown. A false stato with
		 * a false hash-code status hands the server's description to popupFinish. In every other
		 * case the count is shown on risposteBottone and the answers button is rebound and
		 * enabled.
		 */
		public void dopoWS(Boolean result) {
			if (result == null) {
				Utils.popup("Connessione assente", "Verificare lo stato della connessione e riprovare in seguito", FreeActivity.this);
			}
			else {
				if (!result) {
					if (!json.getStatohashcode()) {
						Utils.popupFinish(json.getDescrizione(), FreeActivity.this);
					}
					else {
						risposteBottone.setText(String.valueOf(json.getNumero()));
						goRisposteButton.setOnClickListener(clickListener);
						goRisposteButton.setEnabled(true);
					}
				}
				else {
					risposteBottone.setText(String.valueOf(json.getNumero()));
					goRisposteButton.setOnClickListener(clickListener);
					goRisposteButton.setEnabled(true);
				}
			}
		}
	}
	
	private LocationManager locationManager;
	/**
	 * Once a ChiamataPOSTRisposte has shown its spinner, this flag stays true for the life of the
	 * activity.
	 */
	boolean unavolta = false;
	boolean impostazioniCliccato = false;
	/**
	 * Shows a four-option search popup. Only the nearby-pharmacy option acts: it pushes
	 * elencoFarmaciaFragment onto the current tab. Any tap on an option closes the dialog.
	 */
	public void popupCerca() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cercapopup);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView farmaciaApertaTV = (TextView) dialog.findViewById(R.id.farmaciaApertaTV);
		TextView farmaciaVicinaTV = (TextView) dialog.findViewById(R.id.farmaciaVicinaTV);
		TextView farmacoTV = (TextView) dialog.findViewById(R.id.farmacoTV);
		TextView promoTV = (TextView) dialog.findViewById(R.id.promoTV);

		dialog.show();
		View.OnClickListener popupClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.farmaciaVicinaTV:
					addFragments(currentSelectedTab, new elencoFarmaciaFragment(), true, true, null);
					break;
				default:
					break;
				}
				dialog.dismiss();	
			}
		};
		farmaciaApertaTV.setOnClickListener(popupClickListener);
		farmaciaVicinaTV.setOnClickListener(popupClickListener);
		farmacoTV.setOnClickListener(popupClickListener);
		promoTV.setOnClickListener(popupClickListener);

	}
	
	/**
	 * Shows a full-width banner dialog with a progress bar while the image loads. Tapping the
	 * image opens the banner's URL and leaves the dialog open; the close button dismisses it.
	 */
	public void popupBanner(final Banner banner) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.banner1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Button chiudiBanner = (Button) dialog.findViewById(R.id.chiudiBanner);
		ImageView banner1IV = (ImageView) dialog.findViewById(R.id.banner1IV);
		ProgressBar progressBannerGrande = (ProgressBar) dialog.findViewById(R.id.progressBannerGrande);
		
		imageLoader.displayImage(banner.getImg(), banner1IV, ILoptions, new ImageLoadingListener1(banner1IV, progressBannerGrande),
       		new ImageProgressListener1(progressBannerGrande));
        
        // The width and height are applied to a copy of the window's current attributes, so the
        // dialog's other window settings stay as they are.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
		dialog.show();
		
		View.OnClickListener popupClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.chiudiBanner:
						dialog.dismiss();
						break;
					case R.id.banner1IV:
						Utils.goTo(banner.getUrl(), FreeActivity.this);
						break;
				}
			}
		};
		chiudiBanner.setOnClickListener(popupClickListener);
		banner1IV.setOnClickListener(popupClickListener);
	}
	
	/**
	 * Pops the top fragment of the current stack and slides back to the one below, so the stack
	 * must hold at least two fragments. For example, [A, B, C] becomes [A, B] and shows B. On a
	 * LivelloFragment whose level is not completed while VeroFalsoFragment.vite is above zero, it
	 * asks for confirmation first instead of popping.
	 */
	public void removeFragment() {
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		if (fr instanceof LivelloFragment) {
			if (!((LivelloFragment) fr).livello.isCompletato() && VeroFalsoFragment.vite > 0) {
				popupVeroFalso();
			}
			else {
				Fragment fragment = hMapTabs.get(currentSelectedTab).get(hMapTabs.get(currentSelectedTab).size()-2);
				hMapTabs.get(currentSelectedTab).remove(hMapTabs.get(currentSelectedTab).size()-1);
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				
				ft.replace(R.id.realtabcontent, fragment);
				ft.commitAllowingStateLoss();
			}
		}
		else {
			Fragment fragment = hMapTabs.get(currentSelectedTab).get(hMapTabs.get(currentSelectedTab).size()-2);
			hMapTabs.get(currentSelectedTab).remove(hMapTabs.get(currentSelectedTab).size()-1);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			
			ft.replace(R.id.realtabcontent, fragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * "Continua" pops through removeFragment2, which skips the level check, so the same dialog
	 * does not open again; "Annulla" keeps the level on screen.
	 */
	public void popupVeroFalso() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Annullamento livello");
		builder.setMessage("Attenzione, se vai indietro perderai i punti assegnati per questo livello. Vuoi procedere?");
		
		builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.setPositiveButton("Continua", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeFragment2();
				dialog.cancel();
			}
		});
		
		builder.show();
	}
	
	/**
	 * Performs the same pop as removeFragment without checking the level state, and needs at least
	 * two fragments on the current stack.
	 */
	public void removeFragment2() {
		Fragment fragment = hMapTabs.get(currentSelectedTab).get(hMapTabs.get(currentSelectedTab).size()-2);
		hMapTabs.get(currentSelectedTab).remove(hMapTabs.get(currentSelectedTab).size()-1);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		
		ft.replace(R.id.realtabcontent, fragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Each network fix replaces ultima and is logged with its coordinates; the status and provider
	 * callbacks are left empty.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			ultima = location;
			Log.v("latlng", "IN ON LOCATION CHANGE, lat="+location.getLatitude()+", lon="+location.getLongitude());
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {} public void onProviderEnabled(String provider) {} public void onProviderDisabled(String provider) {}
	};
	
	public int getTitoloSfondo() {
		return color;
	}
	/**
	 * Takes a color resource id and applies it with setBackgroundResource, so titoloRL must
	 * already be bound by onCreate.
	 */
	public void setTitoloSfondo(int coloreScelto) {
		color = coloreScelto;
		titoloRL.setBackgroundResource(coloreScelto);
		System.out.println("CHIAMATO!");
	}
}
