/*
 * Hosts the premium area as five tabs that share one content container, with each tab keeping its
 * own fragment stack in hMapTabs, keyed by tab label, whose last element is the fragment on
 * screen. Switching tabs either shows the top of that tab's stack or creates its root fragment.
 * addFragments pushes new screens, and back presses or the back button pop them through
 * removeFragment, which asks for confirmation when leaving an unfinished true/false level.
 * checkBar recolours the title bar and picks the back or exit button from the current stack depth,
 * while the activity also tracks network location into ultima and can fetch a Banner over HTTP.
 */
package farma.r.premium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.Session;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import farma.r.MainActivity;
import farma.r.R;
import farma.r.comune.infoFreeFragment;
import farma.r.giochi.GiochiFragment;
import farma.r.giochi.verofalso.LivelloFragment;
import farma.r.giochi.verofalso.VeroFalsoFragment;
import farma.r.premium.corsi.mainCorsiFragment;
import farma.r.premium.farmacipendenti.farmaciPendentiFragment;
import farma.r.premium.notizie.mainNotizieFragment;
import farma.r.var.Banner;
import farma.r.var.Risposta;
import farma.r.var.WS;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Much of the state is static, so it is shared across the process rather than held per instance;
 * onCreate rebuilds hMapTabs and the views, and onDestroy clears hMapTabs.
 */
public class PremiumActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {
	private LocationManager locationManager;
	public TabHost tabHost;
	/**
	 * Label of the selected tab, set in onTabChanged; onBackPressed, onActivityResult,
	 * resetFragment and the pop methods use it as the key into hMapTabs.
	 */
	public static String currentSelectedTab;
	/**
	 * Read from the launching intent only when that intent carries "risposta", and replaced with
	 * an empty string when still null, so later reads never see null.
	 */
	public static String email;

	final int TEXT_ID = 100;
	public static ImageLoader imageLoader;
	/**
	 * Image display options that cache in memory and on disc and honour EXIF orientation;
	 * ILoptionsfalse is the same but skips the memory cache.
	 */
	public static DisplayImageOptions ILoptions;
	public static DisplayImageOptions ILoptionsfalse;
	int color;
	public static Risposta risposta;
	/**
	 * Latest network fix: seeded in onCreate from the last known location, which can be null, and
	 * overwritten by locationListener on each update.
	 */
	public static Location ultima;
	public static ImageView indietroBottone, esciPremiumIV;
	public static ImageView banner3;
	public static ProgressBar progressBanner;
	RelativeLayout titoloRL;
	/**
	 * Per-tab fragment stacks; onCreate gives each label an empty list, and every pop or reset
	 * assumes the current tab's list exists.
	 */
	public static HashMap<String, ArrayList<Fragment>> hMapTabs;
	public static TextView texto1,texto2;
	// in questi array definisco le icone e le etichette dei tab
	int[] arrIcons = new int[] { R.drawable.richieste, // icona di
														// "farmacipendenti"
			R.drawable.corsitab,
			R.drawable.notizietab, R.drawable.giochi, R.drawable.info };
	/**
	 * Parallel to arrIcons: index i of each array gives the icon and label of tab i, and the
	 * labels double as tab ids and hMapTabs keys, so renaming a label changes all three.
	 */
	final String[] arrTabLabel = new String[] { "richieste", "corsi ECM",
			"notizie", "giochi/utility", "info" };

	/**
	 * One indicator view per label, filled in by initTabHost.
	 */
	private MyTabView[] arrTabs = new MyTabView[arrTabLabel.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {// METODO ON CREATE
		getWindow();
		// Must run before setContentView, since window features can't be requested once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The tabs' stacks are rebuilt below, so the fragments of a saved state are not restored:
		// they were made with their callers' arguments and can't be recreated empty.
		super.onCreate(null);
		// Starts crash reporting for this activity before any of the setup below that might fail.
		BugSenseHandler.initAndStartSession(PremiumActivity.this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.premium_activity);

		// Because risposta and email are static, a launch without the "risposta" extra keeps
		// whatever values an earlier launch stored.
		Bundle param = getIntent().getExtras();
		if (param != null && param.containsKey("risposta")) {
			risposta = (Risposta) (param.get("risposta"));
			email = param.getString("email");
		}
		if (email == null)
			email = "";
		// The stacks must exist before initTabHost, because tab changes and tab clicks read them.
		hMapTabs = new HashMap<String, ArrayList<Fragment>>();
		for (String tab : arrTabLabel) {
			hMapTabs.put(tab, new ArrayList<Fragment>());
		}
		texto1 = (TextView) findViewById(R.id.texto1);
		texto2 = (TextView) findViewById(R.id.texto2);
		titoloRL = (RelativeLayout) findViewById(R.id.titoloRL);
		indietroBottone = (ImageView) findViewById(R.id.indietroBottone);
		esciPremiumIV = (ImageView) findViewById(R.id.esciPremiumIV);
		esciPremiumIV.setOnClickListener(clickListener);
		indietroBottone.setOnClickListener(clickListener);
		imageLoader = ImageLoader.getInstance();
		ILoptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		ILoptionsfalse = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Asks for every network-provider update, with zero minimum time and distance; if
		// registration throws, the error is printed and ultima keeps its previous value.
		try {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			ultima = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tabs are set up before the first view is shown; that view, mainPremiumFragment, is
		// placed in the container with a slide animation but pushed on no tab's stack, because
		// addToPreviousList is false.
		initTabHost();
		// Default first view
		addFragments("", new mainPremiumFragment(), true, false, null);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Recorded before checkBar so that the title bar and later back presses act on the new
		// tab.
		currentSelectedTab = tabId;
		checkBar(currentSelectedTab);
		// Clears the highlight of every tab indicator; afterwards only the current one gets the
		// sfondo1 background.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View iv = tabHost.getTabWidget().getChildAt(i);
			ImageView colorBackground = (ImageView) iv
					.findViewById(R.id.colorBackground);
			colorBackground.setImageResource(Color.parseColor("#00000000"));

		}

		View iv = tabHost.getTabWidget().getChildAt(
				tabHost.getCurrentTab());
		ImageView colorBackground = (ImageView) iv
				.findViewById(R.id.colorBackground);
		colorBackground.setImageResource(R.color.sfondo1);

		// First visit to a tab: its root fragment is pushed without animation. The labels are
		// distinct, so of the first test and the else-if chain at most one branch matches.
		if (hMapTabs.get(tabId).size() == 0) {// se per quel tab non ci stanno
			// ancora fragments
			if (tabId.equals(arrTabLabel[0])) {
				addFragments(tabId, new farmaciPendentiFragment(), false, true,
						null);
			}
			if (tabId.equals(arrTabLabel[1])) {
				addFragments(tabId, new mainCorsiFragment(), false, true, null);
			} else if (tabId.equals(arrTabLabel[2])) {
				addFragments(tabId, new mainNotizieFragment(), false, true,
						null);
			} else if (tabId.equals(arrTabLabel[3])) {
				addFragments(tabId, new GiochiFragment(this, currentSelectedTab),
						false, true, null);
			} else if (tabId.equals(arrTabLabel[4])) {
				addFragments(tabId, new infoFreeFragment(this), false, true, null);
			}

		} else {
			// Returning to a visited tab re-shows its top fragment without pushing it again, so
			// the stack is unchanged; e.g. notizie holding [A, B] shows B.
			addFragments(tabId,
					hMapTabs.get(tabId).get(hMapTabs.get(tabId).size() - 1),
					false, false, null);

		}
	}
	
	/**
	 * Forwards every result to the top fragment of the current tab's stack by calling its
	 * onActivityResult directly; with an empty stack the result is dropped.
	 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
	
		if(hMapTabs.get(currentSelectedTab).size() == 0)
			return;
		hMapTabs.get(currentSelectedTab).get(hMapTabs.get(currentSelectedTab).size()-1)
				.onActivityResult(requestCode, resultCode, data);
		
	}
	/**
	 * Shows frg in the shared container, optionally pushing it on tabId's stack first
	 * (addToPreviousList) and sliding it in from the right (add); par, when given, becomes the
	 * fragment's arguments before the commit. With addToPreviousList true, tabId must be a key of
	 * hMapTabs. The push happens before the commit, so the stack records frg even if the commit
	 * throws.
	 */
	public void addFragments(String tabId, Fragment frg, boolean add,
			boolean addToPreviousList, Bundle par) {// questo metodo aggiunge un
		// fragment alla lista dei
		// fragment per quel
		// particolare tab
		if (addToPreviousList) {
			hMapTabs.get(tabId).add(frg);// aggiungiamo un nuovo frag
		}

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		if (add)
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		if (par != null)
			frg.setArguments(par);
		ft.replace(R.id.realtabcontent, frg);// mette il fragment dentro al
		// "realtabcontent"
		try {

			// commitAllowingStateLoss lets the swap run even after the activity's state has been
			// saved, at the cost of this transaction not being part of that saved state.
			ft.commitAllowingStateLoss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tab sets its own title colour. At the root of a stack (exactly one fragment) the back
	 * button is hidden; the first three tabs then show the exit button, while giochi/utility and
	 * info hide both. Deeper in any tab, exit is hidden and back is shown: e.g. corsi ECM holding
	 * [root, detail] shows back. Labels are matched ignoring case, and a tabId that matches no
	 * label leaves the bar as it was.
	 */
	public void checkBar(String tabId) {// questo metodo fa il controllo se
		// mostrare o no, i bottoni del
		// back a sinistra e l'esci a
		// destra. essi vengono
		// nascosti/mostrati in base alle
		// pagine di ogni singola
		// pagina

		if (tabId.equalsIgnoreCase(arrTabLabel[0])) {
			setTitoloSfondo(R.color.azzurro1);
			System.out.println("a");
			if (hMapTabs.get(arrTabLabel[0]).size() == 1) {
				System.out.println("b");
				hide(indietroBottone);

				show(esciPremiumIV);

				System.out.println("c");

			} else {
				hide(esciPremiumIV);
				show(indietroBottone);

			}

		}

		if (tabId.equalsIgnoreCase(arrTabLabel[1])) {
			setTitoloSfondo(R.color.azzurro1);
			System.out.println("a");
			if (hMapTabs.get(arrTabLabel[1]).size() == 1) {
				System.out.println("b");
				hide(indietroBottone);

				show(esciPremiumIV);

			} else {
				System.out.println("c");
				hide(esciPremiumIV);
				show(indietroBottone);
			}

		}

		if (tabId.equalsIgnoreCase(arrTabLabel[2])) {
			setTitoloSfondo(R.color.azzurro1);
			System.out.println("a");
			if (hMapTabs.get(arrTabLabel[2]).size() == 1) {
				System.out.println("b");
				hide(indietroBottone);
				show(esciPremiumIV);

			} else {
				System.out.println("c");
				hide(esciPremiumIV);
				show(indietroBottone);
			}

		}
		if (tabId.equalsIgnoreCase(arrTabLabel[3])) {
			setTitoloSfondo(R.color.giochiColor);
			System.out.println("a");
			if (hMapTabs.get(arrTabLabel[3]).size() == 1) {
				System.out.println("b");
				hide(indietroBottone);
				hide(esciPremiumIV);

			} else {
				System.out.println("c");
				hide(esciPremiumIV);
				show(indietroBottone);

			}

		}
		if (tabId.equalsIgnoreCase(arrTabLabel[4])) {
			setTitoloSfondo(R.color.griggio1);
			System.out.println("a");
			if (hMapTabs.get(arrTabLabel[4]).size() == 1) {
				System.out.println("b");
				hide(indietroBottone);
				hide(esciPremiumIV);

			} else {
				System.out.println("c");
				hide(esciPremiumIV);
				show(indietroBottone);

			}

		}

	}

	public void initTabHost() {// inizializziamo e mostriamo il
		// "tabHost" cioè quella striscia
		// colorata che contiene i
		// tabs
		// spec = specification dei nostri tabs

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The listener is attached before any tab is added, so any selection change made while the
		// tabs are built already goes through onTabChanged.
		tabHost.setOnTabChangedListener(this);
		// setup() must come before addTab when the TabHost is found by id rather than provided by
		// a TabActivity.
		tabHost.setup();

		TabHost.TabSpec spec;
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.getTabWidget().setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		spec = tabHost.newTabSpec(arrTabLabel[0]);
		arrTabs[0] = new MyTabView(PremiumActivity.this, 0, arrTabLabel[0]);

		// Every tab's content factory returns the same realtabcontent view, so switching tabs
		// never swaps layouts; onTabChanged swaps fragments inside it instead.
		spec.setContent(new TabHost.TabContentFactory() {// qua creiamo il contenuto

			@Override
			public View createTabContent(String arg0) {

				return findViewById(R.id.realtabcontent);
			}
		});

		spec.setIndicator(arrTabs[0]);

		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(arrTabLabel[1]);
		arrTabs[1] = new MyTabView(PremiumActivity.this, 1, arrTabLabel[1]);

		spec.setContent(new TabHost.TabContentFactory() {// qua creiamo il contenuto

			@Override
			public View createTabContent(String arg0) {

				return findViewById(R.id.realtabcontent);
			}
		});

		spec.setIndicator(arrTabs[1]);

		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(arrTabLabel[2]);
		arrTabs[2] = new MyTabView(PremiumActivity.this, 2, arrTabLabel[2]);

		spec.setContent(new TabHost.TabContentFactory() {// qua creiamo il contenuto

			@Override
			public View createTabContent(String arg0) {

				return findViewById(R.id.realtabcontent);
			}
		});

		spec.setIndicator(arrTabs[2]);

		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(arrTabLabel[3]);
		arrTabs[3] = new MyTabView(PremiumActivity.this, 3, arrTabLabel[3]);

		spec.setContent(new TabHost.TabContentFactory() {// qua creiamo il contenuto

			@Override
			public View createTabContent(String arg0) {

				return findViewById(R.id.realtabcontent);
			}
		});

		spec.setIndicator(arrTabs[3]);

		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(arrTabLabel[4]);
		arrTabs[4] = new MyTabView(PremiumActivity.this, 4, arrTabLabel[4]);

		spec.setContent(new TabHost.TabContentFactory() {// qua creiamo il contenuto

			@Override
			public View createTabContent(String arg0) {

				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(arrTabs[4]);

		tabHost.addTab(spec);

		// These listeners replace the indicators' own click handling, so selection is done by
		// hand. Tapping the tab that is already selected, while its stack holds more than one
		// fragment, first drops it back to the root via resetFragment. The other four listeners
		// follow the same pattern with their own index.
		tabHost.getTabWidget().getChildAt(0)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View position) {
						if (hMapTabs.size() > 0) {
							if (tabHost.getTabWidget().getChildAt(0)
									.isSelected()
									&& (hMapTabs.get(arrTabLabel[0]).size() > 1))
								resetFragment();
							tabHost.getTabWidget().setCurrentTab(0);
							tabHost.setCurrentTab(0);

						}
					}

				});

		tabHost.getTabWidget().getChildAt(1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View position) {
						if (hMapTabs.size() > 0) {
							if (tabHost.getTabWidget().getChildAt(1)
									.isSelected()
									&& (hMapTabs.get(arrTabLabel[1]).size() > 1))
								resetFragment();
							tabHost.getTabWidget().setCurrentTab(1);
							tabHost.setCurrentTab(1);
						}
					}

				});

		tabHost.getTabWidget().getChildAt(2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View position) {
						if (hMapTabs.size() > 0) {
							if (tabHost.getTabWidget().getChildAt(2)
									.isSelected()
									&& (hMapTabs.get(arrTabLabel[2]).size() > 1))
								resetFragment();
							tabHost.getTabWidget().setCurrentTab(2);
							tabHost.setCurrentTab(2);

						}
					}

				});

		tabHost.getTabWidget().getChildAt(3)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View position) {
						if (hMapTabs.size() > 0) {
							if (tabHost.getTabWidget().getChildAt(3)
									.isSelected()
									&& (hMapTabs.get(arrTabLabel[3]).size() > 1))
								resetFragment();
							tabHost.getTabWidget().setCurrentTab(3);
							tabHost.setCurrentTab(3);
						}
					}

				});

		tabHost.getTabWidget().getChildAt(4)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View position) {
						if (hMapTabs.size() > 0) {
							if (tabHost.getTabWidget().getChildAt(4)
									.isSelected()
									&& (hMapTabs.get(arrTabLabel[4]).size() > 1))
								resetFragment();
							tabHost.getTabWidget().setCurrentTab(4);
							tabHost.setCurrentTab(4);

						}
					}

				});

	}

	/**
	 * Keeps only element 0 of the current tab's stack and shows it with the reverse slide; e.g.
	 * [A, B, C] becomes [A] with A on screen. The stack must not be empty, and the tab-click
	 * listeners call this only when it holds more than one fragment.
	 */
	public void resetFragment() {
		Fragment ft = hMapTabs.get(currentSelectedTab).get(0);
		hMapTabs.get(currentSelectedTab).clear();
		hMapTabs.get(currentSelectedTab).add(ft);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction tran = manager.beginTransaction();
		tran.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		tran.replace(R.id.realtabcontent, ft);
		tran.commitAllowingStateLoss();
		// Makes the tab strip visible again unless the current label is empty.
		if (currentSelectedTab.length() != 0)
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by the back and exit buttons, dispatching on the clicked view's id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// metodo che implementa il clickListener dei vari elementi grafici

			switch (v.getId()) {
			case R.id.indietroBottone:
				onBackPressed();

				break;

			case R.id.esciPremiumIV:

				// Exit returns to MainActivity in a fresh task that replaces this one, flagged
				// with "reset", after closing any active Facebook session and clearing its stored
				// token.
				Intent i = new Intent(PremiumActivity.this,
						MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra("reset", true);
				if (Session.getActiveSession() != null)
					Session.getActiveSession().closeAndClearTokenInformation();
				startActivity(i);

			default:
				break;
			}

		}

	};

	/**
	 * A tab at its root (one fragment, or none) lets the system handle back, which finishes the
	 * activity since no fragment back stack is used here. Otherwise the top fragment is popped via
	 * removeFragment, which may ask for confirmation first.
	 */
	public void onBackPressed() {// intercetto il backPressed

		if (hMapTabs.get(currentSelectedTab).size() <= 1)// se il fragment e' il
			// primo del tab, il tasto back
			// chiude l'activity
			super.onBackPressed();

		else
			removeFragment();// (curentSelectedTab= farmacipendenti, notizie,
		// ecc)

	}

	// ----------------------------------------------------------------------------
	private class MyTabView extends LinearLayout {

		/**
		 * Index of the tab this indicator stands for, used to pick its icon; it stays -1 until the
		 * constructor sets it.
		 */
		int nIdx = -1;

		/**
		 * Inflates the customtab layout and fills it with the icon and label at index. The icon
		 * gets id index and the label gets id index - 1 + arrTabLabel.length; e.g. with five
		 * labels, index 2 gives icon id 2 and label id 6.
		 */
		public MyTabView(Context context, int index, String szTabName) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Initializing tab layout to textview and image view

			View tabIndicator = inflater.inflate(R.layout.customtab, this,
					false);

			ImageView tabIcon = (ImageView) tabIndicator
					.findViewById(R.id.immagine);

			tabIcon.setId(index);
			nIdx = index;

			// Image View target for custom tabs images

			tabIcon.setImageResource(arrIcons[nIdx]);

			TextView tabText = (TextView) tabIndicator
					.findViewById(R.id.testo);
			tabText.setId(index - 1 + arrTabLabel.length);
			tabText.setText(arrTabLabel[index]);
			tabText.setTextColor(Color.BLACK);
			addView(tabIndicator);

		}

	}

	/**
	 * Blocking POST to WS.banners with two UTF-8 multipart fields, the hash code from risposta and
	 * the banner area, whose JSON reply Gson maps onto a Banner. Any exception during the request
	 * or the parsing yields null. If building a field fails, the error is printed and the request
	 * is still sent with the fields added so far.
	 */
	public Banner chiamataBanners(String area) {

		Banner ris = null;
		MultipartEntity par = new MultipartEntity();// parametri post
		Charset cc = Charset.forName("UTF-8");// encoding
		try {
			par.addPart("hashcode",
					new StringBody(risposta.getHashCode(), cc));
			par.addPart("area_banner", new StringBody(area, cc));

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(WS.banners);
			httppost.setEntity(par);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// Parse the JSON response with Gson.

			Gson gson = new Gson();
			InputStream instream = entity.getContent();
			Reader reader = new InputStreamReader(instream);
			ris = gson.fromJson(reader, Banner.class);

		} catch (Exception e) {
			e.printStackTrace();
			ris = null;
		}
		// Shuts the client's connections down on both the success and the failure path, since the
		// catch above does not return.
		httpclient.getConnectionManager().shutdown();
		return ris;

	}

	public void removeFragment() {// avvisa che si perdono i punti del
		// vero falso se fa back mentre sta
		// rispondendo alle domande di un livello
		Fragment frag = getSupportFragmentManager().findFragmentById(
				R.id.realtabcontent);
		if (frag instanceof LivelloFragment) {
			// Leaving an unfinished level with lives left loses its points, so the pop waits for
			// confirmation in popupVeroFalso. A completed or lost level pops straight away.
			if (!((LivelloFragment) frag).livello.isCompletato() && VeroFalsoFragment.vite > 0) {
				popupVeroFalso();
			} else {
				// Pop: shows the element below the top and drops the top, e.g. [A, B, C] shows B
				// and leaves [A, B]; this needs at least two entries, which onBackPressed ensures
				// before calling.
				Fragment ft = hMapTabs.get(currentSelectedTab).get(
						hMapTabs.get(currentSelectedTab).size() - 2);
				hMapTabs.get(currentSelectedTab).remove(
						hMapTabs.get(currentSelectedTab).size() - 1);
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction tran = manager.beginTransaction();
				tran.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
				tran.replace(R.id.realtabcontent, ft);
				tran.commitAllowingStateLoss();

			}
		} else {
			// Any other fragment is popped the same way, with no confirmation.
			Fragment ft = hMapTabs.get(currentSelectedTab).get(
					hMapTabs.get(currentSelectedTab).size() - 2);
			hMapTabs.get(currentSelectedTab).remove(
					hMapTabs.get(currentSelectedTab).size() - 1);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction tran = manager.beginTransaction();
			tran.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right);
			tran.replace(R.id.realtabcontent, ft);
			tran.commitAllowingStateLoss();

		}

	}

	/**
	 * Annulla only closes the dialog and leaves the level on screen; Continua pops it through
	 * removeFragment2, which skips the level check that led here. show() does not wait, so
	 * removeFragment returns before the user answers.
	 */
	public void popupVeroFalso() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Annullamento livello");
		builder.setMessage("Attenzione, se vai indietro perderai i punti assegnati per questo livello. Vuoi procedere?");
		builder.setNegativeButton("Annulla",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton("Continua",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						removeFragment2();
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Unconditional form of the pop in removeFragment, called from the confirmation dialog; it
	 * relies on the stack still holding at least two fragments when Continua is pressed.
	 */
	public void removeFragment2() {

		Fragment ft = hMapTabs.get(currentSelectedTab).get(
				hMapTabs.get(currentSelectedTab).size() - 2);
		hMapTabs.get(currentSelectedTab).remove(
				hMapTabs.get(currentSelectedTab).size() - 1);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction tran = manager.beginTransaction();
		tran.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		tran.replace(R.id.realtabcontent, ft);
		tran.commitAllowingStateLoss();

	}

	/**
	 * Keeps the colour resource id in color and applies it as the title bar background.
	 */
	public void setTitoloSfondo(int i) {
		color = i;
		titoloRL.setBackgroundResource(i);
	}

	/**
	 * Only location changes matter here: each one overwrites ultima and is logged, while the
	 * provider and status callbacks do nothing.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			ultima = location;
			Log.v("latlng", "IN ON LOCATION CHANGE, lat="
					+ location.getLatitude() + ", lon="
					+ location.getLongitude());
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public void show(View v) {
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
	 */
	public void hide(View v) {
		v.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so location updates stop reaching a destroyed activity;
		// hMapTabs is then nulled, so any later use fails until the next onCreate builds a new
		// map.
		locationManager.removeUpdates(locationListener);
		hMapTabs = null;
		VeroFalsoFragment.setNull();
		System.out.println("ONDESTROY CHIAMATO");
	}

}
