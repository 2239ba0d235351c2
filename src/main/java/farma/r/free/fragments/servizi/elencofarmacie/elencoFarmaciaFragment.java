/*
 * Shows pharmacies around a search center, either as markers on a Google map or as a list, and a
 * radio group switches between the two. Results come from the constructor, from a multipart POST
 * that ChiamataPOST runs on resume, or from an address typed in the edit box: getCoordinates
 * geocodes it and passes the point to chiamataRicerca. farmacie holds every loaded result and
 * listaPopolata holds what is shown; popularMarkers refills listaPopolata with the pharmacies
 * inside the seekbar radius, measured from coppiaLocation. The map, its fragment and
 * coppiaLocation are static, so all instances share them.
 */
package farma.r.free.fragments.servizi.elencofarmacie;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.Utils;
import farma.r.var.Farmacia;
import farma.r.var.WS;

import java.io.InputStream;
import java.lang.reflect.Field;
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
import org.json.JSONException;
import org.json.JSONObject;

public class elencoFarmaciaFragment extends BaseFreeFragment {

	/**
	 * Static, so every instance draws on the same map object; loadMap sets it from the child
	 * SupportMapFragment.
	 */
	private static GoogleMap mMap;
	/**
	 * Set in onActivityCreated, either to the map fragment already in the child manager or to a
	 * new one placed there.
	 */
	private static SupportMapFragment fragment;
	View layout;
	ListView lv;
	/**
	 * Search center shared by all instances: list distances, the radius filter and the
	 * one-pharmacy zoom are all measured from it, and an address search moves it.
	 */
	public static Location coppiaLocation = new Location("Localizzazione Mappa");
	ImageView apriseekbar, chiudiseekbar;
	RelativeLayout map, seekbarRL, rl1, rlWidgets;
	public RelativeLayout relativeHeader;
	SeekBar seekBar;
	RadioGroup radioGroup1;
	/**
	 * Switches between map and list mode; popolare and onResume read the checked id to pick which
	 * of the two to refresh.
	 */
	RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			switch(arg1)
			{
				case R.id.radioMappa:
					// Detaches the list adapter while the map is visible.
					lv.setAdapter(null);
					map.setVisibility(View.VISIBLE);
					lv.setVisibility(View.INVISIBLE);
					show(rlWidgets);
					show(raggio);
					// Passes a copy because popularMarkers clears listaPopolata before looping
					// over the list it is given; passing listaPopolata itself would empty it
					// before it is read.
					popolare(new ArrayList<Farmacia>(listaPopolata));
					System.out.println("a");
					break;
				case R.id.radioElenco:
					// List mode shows listaPopolata as the map last filtered it, so only
					// pharmacies inside the current radius appear.
					lv.setAdapter(new ListFarmaciaAdapter(listaPopolata));
					lv.setOnItemClickListener(itemClickListener);
					map.setVisibility(View.INVISIBLE);
					lv.setVisibility(View.VISIBLE);
					hide(rlWidgets);
					hide(raggio);
					break;
			}
		}
	};
	TextView raggio, maxTV;
	/**
	 * Opens or closes the seekbar panel; showUp and hideDown do nothing unless showFiltro is set,
	 * and the from values are not used.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			float fromX=0, fromY=0;
			switch(v.getId()){
			case R.id.apriseekbar:
				showUp(seekbarRL, fromX, fromY);
				System.out.println("b");
				break;
			case R.id.chiudiseekbar:
				hideDown(seekbarRL, fromX, fromY);
				break;
			}
		}
	};

	/**
	 * Largest distance of a loaded pharmacy from coppiaLocation, 0 when none are loaded; the
	 * seekbar radius is a percentage of it.
	 */
	Float distanzaMassima = 0f;
	/**
	 * Every pharmacy of the last load; it is what the radius filter reads from, and an empty list
	 * makes onResume send a new request.
	 */
	ArrayList<Farmacia> farmacie = new ArrayList<Farmacia>();
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes listaPopolata, the list the adapter in list mode was built on.
			main.addFragments(FreeActivity.currentSelectedTab, new dettaglioFarmaciaFragment(listaPopolata.get(position)), true, true, null);
		}
	};
	/**
	 * Pharmacies currently shown: the radius-filtered subset after popularMarkers, or the whole
	 * set right after a load.
	 */
	public ArrayList<Farmacia> listaPopolata = new ArrayList<Farmacia>();
	/**
	 * Turns the seekbar into a radius: progress times distanzaMassima over 100, e.g. 50 with a
	 * maximum of 8 gives 4, shown as "4 km", and only pharmacies within it keep markers.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			NumberFormat nf=NumberFormat.getInstance(); 
			nf.setMinimumFractionDigits(0); 
			nf.setMaximumFractionDigits(2);
			System.out.println("DISTANZA CURRENT FARMACIA: "+distanzaMassima);
			System.out.println("DISTANZA SEEKBAR: "+(distanzaMassima*progress)/100);
			raggio.setText("risultati per raggio "+nf.format((distanzaMassima*progress)/100)+" km");
			raggio.setVisibility(View.VISIBLE);
			popularMarkers(farmacie, (progress*distanzaMassima)/100);
		}
	};

	/**
	 * Address the ChiamataPOST request goes to.
	 */
	String ws;
	/**
	 * Day and time for the search; when set, its "data_giorno" and "ora_giorno" values are sent,
	 * and the address box is hidden.
	 */
	JSONObject orario = null;
	/**
	 * Category sent as "idcat"; 0 means no category part is sent.
	 */
	int idcat = 0;
	/**
	 * showFiltro defaults to false and showEditText to true.
	 */
	boolean showFiltro, showEditText = true;
	EditText ricercaFarmacieET;
	NumberFormat nf;
	
	//constructor con il ws
	public elencoFarmaciaFragment(String ws, boolean showFiltro){
		// Nothing is loaded yet, so onResume sends the request around the last known position.
		this.ws=ws;
		this.showFiltro=showFiltro;
	}
	///constructor con WS e categoria
	public elencoFarmaciaFragment(String ws, boolean showFiltro, int idcat){
		this.ws=ws;
		this.showFiltro=showFiltro;
		this.idcat=idcat;
	}
	
	///constructor con WS e orario
	public elencoFarmaciaFragment(String ws, boolean showFiltro, JSONObject time, boolean showEditText){
		this.ws=ws;
		this.showFiltro=showFiltro;
		this.orario=time;
		this.showEditText = showEditText;
	}
	
	///constructor con ArrayList farmacie
	public elencoFarmaciaFragment(ArrayList<Farmacia> farmacie, boolean showFiltro){
		// Uses the given list as loaded results; listaPopolata gets a copy so filtering it leaves
		// farmacie untouched.
		this.farmacie=farmacie;
		this.listaPopolata = new ArrayList<Farmacia>(farmacie);
		this.showFiltro=showFiltro;
		// The address box is shown, and a search there asks for the pharmacies near the address.
		this.ws=WS.cercaFarmacieVicine;
		coppiaLocation.setLatitude(FreeActivity.ultima.getLatitude());
		coppiaLocation.setLongitude(FreeActivity.ultima.getLongitude());
		for(Farmacia o:farmacie)
			if(o.getDistanzaFloatFromLoc(coppiaLocation) > distanzaMassima)
				distanzaMassima = o.getDistanzaFloatFromLoc(coppiaLocation);
	}
	
	/**
	 * Same as the two-argument list constructor, and showEditText also picks the search address:
	 * without the box ws is empty, since no address search can start.
	 */
	public elencoFarmaciaFragment(ArrayList<Farmacia> farmacie, boolean showFiltro, boolean showEditText){
		this.farmacie=farmacie;
		this.listaPopolata = new ArrayList<Farmacia>(farmacie);
		this.showFiltro=showFiltro;
		this.ws=showEditText ? WS.cercaFarmacieVicine : "";
		coppiaLocation.setLatitude(FreeActivity.ultima.getLatitude());
		coppiaLocation.setLongitude(FreeActivity.ultima.getLongitude());
		for(Farmacia o:farmacie)
			if(o.getDistanzaFloatFromLoc(coppiaLocation) > distanzaMassima)
				distanzaMassima = o.getDistanzaFloatFromLoc(coppiaLocation);
		this.showEditText=showEditText;
	}

	/**
	 * Fields keep their defaults: no ws, no filter, and onResume requests with a null ws.
	 */
	public elencoFarmaciaFragment(){

	}

	///RICERCA FARMACIE ATTORNO A UNA POSIZIONE
	public void chiamataRicerca(LatLng latlng)
	{
		// Clears the old results first so an address search starts from an empty set.
		farmacie.clear();
		System.out.println("lat: "+latlng.latitude+" lon: "+latlng.longitude);
		MultipartEntity entity=new MultipartEntity();
		Charset chars = Charset.forName("UTF-8");
		try {
			entity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(), chars));
			entity.addPart("lat", new StringBody(String.valueOf(latlng.latitude), chars));
			entity.addPart("lng", new StringBody(String.valueOf(latlng.longitude), chars));
			if(orario != null){
				entity.addPart("data_giorno", new StringBody(orario.getString("data_giorno"), chars));
				entity.addPart("ora_giorno", new StringBody(orario.getString("ora_giorno"), chars));
			}
			if(idcat != 0){
				entity.addPart("idcat", new StringBody(String.valueOf(idcat), chars));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChiamataPOST chiamataPOST = new ChiamataPOST(entity);
		chiamataPOST.execute(ws);
	}
	
	///METODO DI AGGIORNAMENTO LISTA E MAPPA
	public void popolare(ArrayList<Farmacia>farmacie)
	{
		// Keeps the user from switching mode while the view is being refreshed.
		radioGroup1.setEnabled(false);
		switch (radioGroup1.getCheckedRadioButtonId()) {
		case R.id.radioMappa:
			loadMap(farmacie);
			System.out.println("2");
			break;
		case R.id.radioElenco:
			lv.setAdapter(null);
			listaPopolata=new ArrayList<Farmacia>(farmacie);
			lv.setAdapter(new ListFarmaciaAdapter(listaPopolata));
			System.out.println("3");
			break;
		}
		radioGroup1.setEnabled(true);
	}

	/**
	 * Only shows the view when the filter is allowed; the from values are not used.
	 */
	public void showUp(View v, Float fromX, Float fromY)
	{
		if(showFiltro){
			v.setVisibility(View.VISIBLE);
		}
	}
	public void hideDown(View v, Float fromX, Float fromY)
	{
		if(showFiltro){
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a view unconditionally, unlike showUp.
	 */
	public void show(View v)
	{
		v.setVisibility(View.VISIBLE);
	}

	public void hide(View v)
	{
		// The seekbar opener stays INVISIBLE and keeps its layout space; any other view becomes
		// GONE.
		if(v.getId()==R.id.apriseekbar)
			v.setVisibility(View.INVISIBLE);
		else
			v.setVisibility(View.GONE);
	}
	
	/**
	 * Looks the map fragment up in the child manager first so a recreated view reuses it instead
	 * of adding a second one.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is built.
		if(container == null) {
			return null;
		}

		// Every view below is bound here; onResume and the listeners rely on this running first.
		layout = inflater.inflate(R.layout.free_elenco_farmacie, container, false);
		
		// While nothing is loaded the search center goes back to the last known position; loaded
		// results keep the center they were found around, e.g. that of an address search.
		if(farmacie.size()==0){
			coppiaLocation.setLatitude(FreeActivity.ultima.getLatitude());
			coppiaLocation.setLongitude(FreeActivity.ultima.getLongitude());
		}
		System.out.println("ONCREATEVIEW");
		
		lv = (ListView) layout.findViewById(R.id.listView1);
		apriseekbar = (ImageView) layout.findViewById(R.id.apriseekbar);
		chiudiseekbar = (ImageView) layout.findViewById(R.id.chiudiseekbar);
		apriseekbar.setOnClickListener(clickListener);
		chiudiseekbar.setOnClickListener(clickListener);
		map = (RelativeLayout) layout.findViewById(R.id.map);
		seekbarRL = (RelativeLayout) layout.findViewById(R.id.seekbarRL);
		rl1 = (RelativeLayout) layout.findViewById(R.id.rl1);
		relativeHeader = (RelativeLayout) layout.findViewById(R.id.relativeHeader);
		rlWidgets = (RelativeLayout) layout.findViewById(R.id.rlWidgets);

		// The address box is hidden for time-based searches and when the constructor turned it
		// off.
		if(orario != null || !showEditText){
			rl1.setVisibility(View.INVISIBLE);
		}

		raggio = (TextView) layout.findViewById(R.id.raggio);
		maxTV = (TextView) layout.findViewById(R.id.maxTV);
		// Without the filter the header and radius text are removed.
		if(!showFiltro){
			relativeHeader.setVisibility(View.GONE);
			raggio.setVisibility(View.GONE);
		}
		// This runs after the filter check, so without the edit box the header is shown again even
		// when showFiltro is false.
		if(!showEditText)
			relativeHeader.setVisibility(View.VISIBLE);
		seekBar = (SeekBar) layout.findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		radioGroup1 = (RadioGroup) layout.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(checkedListener);
		ricercaFarmacieET = (EditText) layout.findViewById(R.id.ricercaFarmacieET);
		ricercaFarmacieET.setOnKeyListener(keyListener);
		// Shared formatter with up to two decimals, used by dopoWS for the radius and maximum
		// labels.
		nf=NumberFormat.getInstance(); 
		nf.setMinimumFractionDigits(0); 
		nf.setMaximumFractionDigits(2);
		
		return layout;
	}
	
	/**
	 * Sets the support Fragment's private child manager field to null through reflection after
	 * detach; any failure, e.g. the field not existing, is only printed.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks between loading and redrawing: an empty farmacie means a new request, otherwise the
	 * kept list is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Disabled until popolare or the map load callback enables it again.
		radioGroup1.setEnabled(false);
		System.out.println("DENTRO: "+farmacie.size());
		System.out.println("DENTROPOPOLATA: "+listaPopolata.size());
		// The request is centered on coppiaLocation and carries the same optional day, time and
		// category parts as chiamataRicerca.
		if(farmacie.size()==0 ){
				MultipartEntity entity=new MultipartEntity();
				Charset chars = Charset.forName("UTF-8");
				try {
					entity.addPart("hashcode", new StringBody(FreeActivity.risposta.getHashCode(), chars));
					entity.addPart("lat", new StringBody(String.valueOf(coppiaLocation.getLatitude()), chars));
					entity.addPart("lng", new StringBody(String.valueOf(coppiaLocation.getLongitude()), chars));
					if(orario != null){
						entity.addPart("data_giorno", new StringBody(orario.getString("data_giorno"), chars));
						entity.addPart("ora_giorno", new StringBody(orario.getString("ora_giorno"), chars));
						System.out.println(orario.getString("data_giorno"));
						System.out.println(orario.getString("ora_giorno"));
					}
					if(idcat != 0){
						entity.addPart("idcat", new StringBody(String.valueOf(idcat), chars));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The task posts to ws; dopoWS then fills both lists and refreshes the view.
				ChiamataPOST chiamataPOST = new ChiamataPOST(entity);
				chiamataPOST.execute(ws);
		}
		else{
			// Copy for the same reason as in map mode: popularMarkers clears listaPopolata while
			// reading the list passed in.
			popolare(new ArrayList<Farmacia>(listaPopolata));
			System.out.println("1");
		}
	}

	///AZIONE APRI MAPPA
	public void loadMap(final ArrayList<Farmacia> farmacie)
	{
		// Re-enabled inside onMapLoaded once markers are drawn.
		radioGroup1.setEnabled(false);
		if (Utils.isGoogleMapsInstalled(main)) {
			// getMap can return null while the map is not ready; then nothing is drawn.
			mMap = fragment.getMap();
			if (mMap != null) {
				mMap.setMyLocationEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				try {
					MapsInitializer.initialize(main);
					// Starts at zoom 10 on the last known position; popularMarkers animates to the
					// results afterwards.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(FreeActivity.ultima.getLatitude(), FreeActivity.ultima.getLongitude()), 10));

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Markers are placed only after the map has loaded, so the bounds zoom in
				// centrarZoom runs on a sized map.
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						System.out.println("mappa cargado, size = "+farmacie.size());
						// Anchors the seekbar opener to the bottom of its parent before showing
						// it.
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)apriseekbar.getLayoutParams();
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						float fromX=0, fromY=0;
						showUp(apriseekbar, fromX, fromY);
						System.out.println("c");
						System.out.println("Distanza massima: "+distanzaMassima+" SeekBar: "+seekBar.getProgress());
						// The first drawing uses the full radius, so every loaded pharmacy gets a
						// marker.
						popularMarkers(farmacie,distanzaMassima);
						radioGroup1.setEnabled(true);
					}
				});
			}
		}
	}

	/**
	 * Redraws the map with only the pharmacies within distanza of coppiaLocation, rebuilds
	 * listaPopolata from them, then zooms to them.
	 */
	public void popularMarkers(final ArrayList<Farmacia> farmacie, Float distanza)
	{
		if (Utils.isGoogleMapsInstalled(main)) {
			// Clearing both keeps markers and listaPopolata in step with the current radius.
			mMap.clear();
			listaPopolata.clear();
			System.out.println("a:"+farmacie.size());
			// Flat marker centered on the user's last known position, drawn whatever the radius.
			mMap.addMarker(new MarkerOptions()
					.flat(true)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pos))
					.anchor(0.5f, 0.5f)
					.position(
							new LatLng(FreeActivity.ultima.getLatitude(), FreeActivity.ultima.getLongitude())));
			if(farmacie!=null)
				for(int i=0;i<farmacie.size();i++)
				{
					Farmacia farmacia = farmacie.get(i);
					// Inclusive limit, so at full radius the farthest pharmacy, at exactly
					// distanzaMassima, is kept.
					if(farmacia.getDistanzaFloatFromLoc(coppiaLocation)<=distanza){

						listaPopolata.add(farmacia);
						// The title holds the index in the list passed in, not in listaPopolata,
						// so the info window can look the pharmacy up again.
						MarkerOptions marker = new MarkerOptions()
						.position(new LatLng(farmacia.getLat().floatValue(), farmacia.getLon().floatValue()))
						.title(String.valueOf(i))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
						mMap.addMarker(marker);
						// Set once per kept marker; each one reads titles against the same list,
						// so the last one set serves them all.
						mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

							@Override
							public View getInfoWindow(Marker marker) {
								// Returning null keeps the default window frame and puts
								// getInfoContents inside it.
								return null;
							}

							@Override
							public View getInfoContents(Marker marker) {
								View v = null;
								if (marker.getTitle() != null) {
									// The own-position marker has no title, so it gets no info
									// window.
									int markerpos = Integer.parseInt(marker.getTitle());
									v = View.inflate(elencoFarmaciaFragment.main, R.layout.infowindow, null);
									final Farmacia farmaciaScelta = farmacie.get(markerpos);
									try {
										// The click listener is set while the window is drawn and
										// holds this pharmacy, so a click opens the details of the
										// window last shown.
										mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

											@Override
											public void onInfoWindowClick(Marker marker) {
												main.addFragments(FreeActivity.currentSelectedTab, new dettaglioFarmaciaFragment(farmaciaScelta), true, true, null);
											}
										});
									} catch (Exception e) {

										e.printStackTrace();
									}

									TextView titolo = (TextView)v.findViewById(R.id.titolo);
									titolo.setText(farmaciaScelta.getNomeFarmacia());
									TextView sottotitolo = (TextView)v.findViewById(R.id.sottotitolo);
									sottotitolo.setText(farmaciaScelta.getIndirizzo());
								}
								return v;
							}
						});
					}
				}
			// Copies listaPopolata so the zoom list is separate from the shown list.
			final ArrayList<Farmacia> listaOrdinata = new ArrayList<Farmacia>(listaPopolata);
			Collections.sort(listaOrdinata, new Comparator<Farmacia>() {
				@Override
				public int compare(Farmacia s1, Farmacia s2) {
					return 0;
				}
			});
			// At most the first ten kept pharmacies decide the zoom, e.g. 25 kept gives 10 points.
			final ArrayList<Farmacia> listaOrdinata2 = new ArrayList<Farmacia>();
			for(int i=0;i<10 && i < listaOrdinata.size();i++)
				listaOrdinata2.add(listaOrdinata.get(i));
			centrarZoom(listaOrdinata2);
		}
	}
	
	/**
	 * Chooses the camera by count: none leaves it as it is, one frames that pharmacy together with
	 * the search center, and two or more frame all points.
	 */
	public static void centrarZoom(ArrayList<Farmacia> farmacie){
		ArrayList<LatLng> punti = new ArrayList<LatLng>();
		for(Farmacia o:farmacie)
			punti.add(new LatLng(o.getLat().floatValue(), o.getLon().floatValue()));
		// No results: the camera stays where loadMap put it.
		if(farmacie.size() == 0) {
			
		}
		else if(farmacie.size() == 1){
			// A single point gives no area to frame, so the search center is added as the second
			// corner.
			ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
			latLngs.add(new LatLng(farmacie.get(0).getLat().floatValue(), farmacie.get(0).getLon().floatValue()));
			latLngs.add(new LatLng(coppiaLocation.getLatitude(), coppiaLocation.getLongitude()));
			centrarZoom2(latLngs);
		}
		else{
			// Bounds grow to cover every point, and 100 pixels of padding keeps edge markers off
			// the border.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng point : punti) {
				builder.include(point);
			}   
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
		}
		
	}
	
	/**
	 * Frames all the given points with 100 pixels of padding.
	 */
	public static void centrarZoom2(ArrayList<LatLng> punti){
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : punti) {
			builder.include(point);
		}   
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
		
		
	}
	
	/**
	 * Overload that centers one point at zoom 16 with no tilt or bearing.
	 */
	public static void centrarZoom2(LatLng punto){
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(punto, 16, 0, 0));
		mMap.animateCamera(cu);
	}

	/**
	 * Holds a row's text views in its tag so a recycled row skips findViewById.
	 */
	class ViewHolderItem {
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		TextView textView5;
	}

	///CLASSE CHIAMATA WS
	public class ChiamataPOST extends AsyncTask<String, Void, Boolean> {
		/**
		 * Progress dialog shown while the request runs; cancelling it stops the request.
		 */
		ProgressDialog pd;

		public HttpPost httppost;
		MultipartEntity entity;
		Boolean messageIntrodotto=false;
		/**
		 * Parsed reply; dopoWS reads its hashcode state and description when the status is false.
		 */
		Farmacia.FarmaciaJSON json;
		public ChiamataPOST(MultipartEntity entity){
			this.entity=entity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Built on the activity because the task reports on the UI.
			pd=new ProgressDialog(main);
			if(!messageIntrodotto) pd.setMessage("Caricando farmacie...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling aborts the HttpPost so the blocked execute returns, and marks the task
			// cancelled, so onCancelled runs instead of onPostExecute and dopoWS is skipped.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg) {
					if (httppost != null) httppost.abort();
					ChiamataPOST.this.cancel(true);
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected void onCancelled() {
		}
		/**
		 * Posts the entity to params[0], parses the JSON body with Gson into FarmaciaJSON and
		 * stores its pharmacies in the outer farmacie.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			for(int i=0;i<params.length;i++){
				System.out.println(params[i]);
			}
			Boolean status=null;
			
			HttpClient httpclient;

			InputStream is = null;
			HttpEntity httpEntity = null;

			httpclient = new DefaultHttpClient();
			try {
				// httppost is a field so the cancel listener on the UI thread can abort it.
				httppost = new HttpPost(params[0]);
				httppost.setEntity(entity);

				HttpResponse httpResponse = httpclient.execute(httppost);
				httpEntity = httpResponse.getEntity();
				Gson gson=new Gson();
				is = httpEntity.getContent();
				String risposta = Utils.convertInputStreamToString(is);
				System.out.println(risposta);
				// The parsed list replaces farmacie outright, so chiamataRicerca's clear is not
				// what empties it.
				json=gson.fromJson(risposta, Farmacia.FarmaciaJSON.class);
				farmacie=json.getFarmacie();
				status=json.getStatus();
			} catch (Exception e) {
				// Any failure, network or parse, leaves an empty list and a null status, which
				// dopoWS reports as no connection.
				e.printStackTrace();
				farmacie=new ArrayList<Farmacia>();
			}
			return status;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses through Utils with the activity before handling the result.
			Utils.dismiss(pd, main);
			dopoWS(result);

		}

		protected void onProgressUpdate(String... progress) {

		}

		/**
		 * Three outcomes: null shows the connection popup, true loads the results, false shows
		 * either "no result" or the server's description.
		 */
		public void dopoWS(Boolean status){
			if(status==null){
				Utils.popup("Connessione assente","Verificare lo stato della connessione e riprovare in seguito", main);
			}else{
				if(status){
					// Reset before the scan so a farther earlier result does not carry over.
					distanzaMassima=0f;
					for(Farmacia o:farmacie)
						if(o.getDistanzaFloatFromLoc(coppiaLocation) > distanzaMassima)
							distanzaMassima = o.getDistanzaFloatFromLoc(coppiaLocation);
					// This is the seekbar formula at progress 100, so both labels show the full
					// radius, e.g. 12.5 shows "12,5 km" or "12.5 km" by locale.
					raggio.setText("risultati per raggio "+nf.format((distanzaMassima*100)/100)+" km");
					maxTV.setText(nf.format((distanzaMassima*100)/100)+" km");

					// listaPopolata starts as the full set; popularMarkers narrows it only in map
					// mode.
					listaPopolata = new ArrayList<Farmacia>(farmacie);
					popolare(farmacie);
				}
				else{
					// A valid hashcode with a false status means the search found nothing;
					// otherwise the server description is shown through popupFinish.
					if(json.getStatohashcode()){
						farmacie=new ArrayList<Farmacia>();
						Utils.popup("Nessun risultato","Nessun risultato per la categoria scelta", main);
					}
					else
						Utils.popupFinish(json.getDescrizione(), main);
				}
			}
		}

	}

	/**
	 * Starts an address search when Enter is pressed in the edit box.
	 */
	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down event counts, so one press starts one search instead of two.
			if ((event.getAction()==KeyEvent.ACTION_DOWN) &&
					(event.getKeyCode()==KeyEvent.KEYCODE_ENTER))
			{
				getCoordinates getCoordinates = new getCoordinates();
				// The typed text goes to WS.getCoordinates to build the geocoding address;
				// getCoordinates then calls chiamataRicerca with the point found.
				getCoordinates.execute(WS.getCoordinates(ricercaFarmacieET.getText().toString()));
				Utils.chiudereKeyboard(main);
				farmacie.clear();
				// Moves the seekbar to its end so its position agrees with the full radius that
				// loadMap draws new results with.
				seekBar.setProgress(seekBar.getMax());
			}
			// Returns false so the key is not consumed and the edit box still handles it.
			return false;
		}
	};

	/**
	 * Geocodes an address by GET and starts a pharmacy search around the first match.
	 */
	class getCoordinates extends AsyncTask<String, Void, JSONObject> {
		Double lat, lon;
		ProgressDialog pd;
		JSONObject result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(main);
			pd.setMessage("Caricando farmacie...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg) {
					// Cancelling aborts the shared request in Utils and marks this task cancelled.
					Utils.request1.abort();
					cancel(true);
				}
			});
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected void onCancelled() {
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			System.out.println(params[0]);
			// Thirty-second timeout; a reply that is not a JSON object gives null and the
			// connection popup.
			String chiamata = Utils.GET(params[0], 30000);
			try{ 
				result = new JSONObject(chiamata);
			} catch(Exception e){
				lat = 0.0;
				lon = 0.0;
				e.printStackTrace();
				return null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			Utils.dismiss(pd, main);
			if(result == null){
				Utils.popup("Connessione assente","Verificare lo stato della connessione e riprovare in seguito", main);
			} else{
				try {
					// Reads results[0].geometry.location; if any step is missing both coordinates
					// become 0.0.
					lat = result.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					lon = result.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				} catch (JSONException e) {
					e.printStackTrace();
					lat = 0.0;
					lon = 0.0;
				}
				// Moves the shared search center before the search so distances and the one-point
				// zoom use the new place.
				elencoFarmaciaFragment.coppiaLocation.setLatitude(lat);
				elencoFarmaciaFragment.coppiaLocation.setLongitude(lon);
				chiamataRicerca(new LatLng(lat, lon));
			}
		}

		protected void onProgressUpdate(String... progress) {

		}
	}

	/**
	 * Shows one row per pharmacy with its name, owner, address, phone and distance from
	 * coppiaLocation.
	 */
	public class ListFarmaciaAdapter extends BaseAdapter{
		ArrayList<Farmacia> farmacie;

		public ListFarmaciaAdapter(ArrayList<Farmacia> farmacie){
			this.farmacie = farmacie;
		}

		@Override
		public int getCount() {
			return farmacie.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter reads the list it was given; popolare gives it a fresh copy, so later
			// filtering does not change rows already shown.
			Farmacia farmacia = farmacie.get(position);
			ViewHolderItem viewHolder;

			// Recycled rows reuse their holder; new rows are inflated and tagged with one.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_farmacia, parent, false);
				viewHolder = new ViewHolderItem();
				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				viewHolder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				viewHolder.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				viewHolder.textView4 = (TextView) convertView.findViewById(R.id.textView4);
				viewHolder.textView5 = (TextView) convertView.findViewById(R.id.textView5);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderItem) convertView.getTag();
			}

			// Up to three decimals, so distances keep meter precision in km, formatted by the
			// default locale.
			NumberFormat nf=NumberFormat.getInstance(); 
			nf.setMinimumFractionDigits(0); 
			nf.setMaximumFractionDigits(3);


			// Latitude and longitude are narrowed to float before the distance is measured.
			Location posizioneFarmacia = new Location(farmacia.getNome());
			posizioneFarmacia.setLatitude(farmacia.getLat().floatValue());
			posizioneFarmacia.setLongitude(farmacia.getLon().floatValue());

			viewHolder.textView1.setText(farmacia.getNomeFarmacia());

			viewHolder.textView2.setText(farmacia.getNome() + " " + farmacia.getCognome());

			viewHolder.textView3.setText(farmacia.getIndirizzo());

			viewHolder.textView5.setText("Tel. " + farmacia.getTelefono());

			// distanceTo gives meters, divided by 1000 for km, e.g. 2345 m shows "Distanza 2,345
			// km" or "2.345" by locale.
			viewHolder.textView4.setText("Distanza "+nf.format(coppiaLocation.distanceTo(posizioneFarmacia)/1000)+" km");

			return convertView;
		}
	}
}
