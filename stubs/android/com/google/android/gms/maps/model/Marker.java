/*
 * Stand-in for Google Maps v2 Marker: a marker kept by the stand-in GoogleMap, with the options it
 * was added with. getTitle is what the app reads; getPosition and getIcon are for tests.
 * Not the real library.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	/** Made by the stand-in GoogleMap.addMarker only. */
	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
