/*
 * Shows one or more pharmacies on a Google map held in a child SupportMapFragment.
 * onActivityCreated finds or adds that child and stores it in the static fragment field. onResume
 * then calls loadMap, which takes the GoogleMap into the static mMap, places the camera on the
 * user's position and waits for the map-loaded callback to draw markers and recentre. centrarZoom,
 * centrare and popularMarkers all use mMap, so they depend on loadMap having stored a non-null map
 * first. Each pharmacy marker's title holds its index in the list, which the info window adapter
 * parses back to find the pharmacy.
 */
package farma.r.free.fragments.servizi.elencofarmacie;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import farma.r.R;
import farma.r.free.FreeActivity;
import farma.r.resources.BaseFreeFragment;
import farma.r.resources.Utils;
import farma.r.var.Farmacia;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class mappaFragment extends BaseFreeFragment {
	View layout;
	/**
	 * Both static fields are shared by every instance, so the most recently set map and map
	 * fragment are used.
	 */
	private static SupportMapFragment fragment;
	private static GoogleMap mMap;
	ArrayList<Farmacia> lista = new ArrayList<Farmacia>();

	public mappaFragment() {
		super();
	}

	/**
	 * This is the constructor used by the detail screen, giving a one-element list.
	 */
	public mappaFragment(Farmacia farmacia) {
		lista.add(farmacia);
	}

	public mappaFragment(ArrayList<Farmacia> lista) {
		this.lista = lista;
	}

	/**
	 * With no points nothing happens, and one point zooms to level 12. Two or more points build
	 * bounds around all of them and animate with 100 px padding.
	 */
	public static void centrarZoom(ArrayList<LatLng> lista) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		for (LatLng x : lista) {
			latLngs.add(x);
		}
		if (latLngs.size() == 0) {
			// caso vuoto
		} else {
			if (latLngs.size() == 1) {
				// caso array di dimensione 1
				centrare(latLngs.get(0));

			} else {
				// caso generico con array > 1
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LatLng marker : latLngs) {
					builder.include(marker);
				}
				LatLngBounds bounds = builder.build();
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						100));
			}
		}
	}

	public static void centrare(LatLng l) {
		CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(l, 12);
		mMap.animateCamera(yourLocation);
	}

	public void loadMap(final ArrayList<Farmacia> farmacie) {
		if (Utils.isGoogleMapsInstalled(main)) {
			// getMap can return null before the map is ready; then no settings, camera move or
			// load callback are applied.
			mMap = fragment.getMap();
			if (mMap != null) {
				mMap.setMyLocationEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				try {
					// Initialises the Maps library before the camera update is built, then starts
					// at zoom 11 on the user's position; any failure is only printed.
					MapsInitializer.initialize(main);
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							FreeActivity.ultima.getLatitude(),
							FreeActivity.ultima.getLongitude()), 11));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						// Markers are drawn only once the map has loaded. Centring then uses just
						// the first pharmacy, so centrarZoom takes its single-point branch at zoom
						// 12; farmacie must not be empty.
						popularMarkers(farmacie);
						ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
						latLngs.add(new LatLng(farmacie.get(0).getLat().floatValue(),
								farmacie.get(0).getLon().floatValue()));
						centrarZoom(latLngs);
					}
				});
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
		FragmentManager fm = getChildFragmentManager();
		// The existing child map fragment is reused when found, so a new one is added only on
		// first creation.
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		layout = inflater.inflate(R.layout.mappafragment, container, false);

		return layout;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detach, uses reflection to set the support Fragment's private
			// mChildFragmentManager field to null; any reflection failure is only printed.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMap(lista);
	}

	public void popularMarkers(final ArrayList<Farmacia> farmacie) {
		if (Utils.isGoogleMapsInstalled(main)) {
			// Clears earlier markers, then adds the user's position as a flat icon anchored at its
			// centre and without a title.
			mMap.clear();
			mMap.addMarker(new MarkerOptions()
					.flat(true)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_pos))
					.anchor(0.5f, 0.5f)
					.position(
							new LatLng(FreeActivity.ultima.getLatitude(),
									FreeActivity.ultima.getLongitude())));

			for (int i = 0; i < farmacie.size(); i++) {
				Farmacia farmacia = farmacie.get(i);
				MarkerOptions marker = new MarkerOptions().position(
						new LatLng(farmacia.getLat().floatValue(), farmacia.getLon().floatValue()))
						.title(String.valueOf(i))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker));
				mMap.addMarker(marker);
				// Each loop iteration installs a new adapter, replacing the previous one. Every
				// adapter captures the same list, so the last one behaves the same for all
				// markers.
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker arg0) {
						// Returning null here makes the map use its default frame, filled by
						// getInfoContents.
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						View app = null;
						// The user-position marker has no title, so no content is built for it and
						// null is returned.
						if (marker.getTitle() != null) {
							int index = Integer.parseInt(marker.getTitle());
							app = View.inflate(main, R.layout.infowindow, null);
							Farmacia farm = farmacie.get(index);
							((TextView) app.findViewById(R.id.titolo))
									.setText(farm.getNomeFarmacia());
							((TextView) app.findViewById(R.id.sottotitolo))
									.setText(farm.getIndirizzo());
						}
						return app;
					}
				});
			}
		}
	}
}
