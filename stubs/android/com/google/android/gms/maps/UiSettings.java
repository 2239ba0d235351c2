/*
 * Stand-in for Google Maps v2 UiSettings: nothing is drawn, so the switches do nothing. Not the
 * real library.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
