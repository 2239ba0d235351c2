/*
 * Stand-in for the Google Maps v2 renderer: nothing is drawn. The map keeps the markers added to it
 * and the camera the app moves; clear() empties the markers. The map-loaded callback runs on the
 * main looper once the fragment's view exists. Not the real library.
 *
 * For tests: getMarkers(), getCameraPosition() (target and zoom; bounds updates move the target to
 * the bounds' centre and keep the zoom), getCameraBounds() (the bounds of the last update, null
 * after a target/zoom update), showInfoWindow(marker) (what a tap on a marker shows) and
 * clickInfoWindow(marker) (a tap on that window).
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private LatLngBounds cameraBounds;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private boolean viewCreated;

	GoogleMap() {
	}

	/**
	 * This does nothing here, while Google Maps draws the location dot and throws
	 * SecurityException without a location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		// There is no layout check here, while in Google Maps a bounds update before the map has a
		// size throws IllegalStateException.
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
			cameraPosition = new CameraPosition(centre, cameraPosition.zoom, 0, 0);
			cameraBounds = b;
		} else {
			cameraPosition = new CameraPosition(update.target, update.zoom, 0, 0);
			cameraBounds = null;
		}
	}

	public void animateCamera(CameraUpdate update) {
		// The camera jumps at once here, while Google Maps animates the move.
		moveCamera(update);
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (viewCreated) {
			postMapLoaded();
		}
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}

	/** The view the info window adapter gives for a tapped marker, or null (no window). */
	public View showInfoWindow(Marker marker) {
		// Without an adapter Google Maps shows its default window with the marker's title, while
		// this stub gives null.
		if (infoWindowAdapter == null) {
			return null;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	/** A tap on the marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	void setViewCreated(boolean created) {
		viewCreated = created;
		if (created && mapLoadedCallback != null) {
			postMapLoaded();
		}
	}

	private void postMapLoaded() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback callback = mapLoadedCallback;
				mapLoadedCallback = null;
				if (callback != null && viewCreated) {
					callback.onMapLoaded();
				}
			}
		});
	}
}
