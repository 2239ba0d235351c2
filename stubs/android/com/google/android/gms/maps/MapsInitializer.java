/*
 * Stand-in for Google Maps v2 MapsInitializer: remembers the application context that
 * BitmapDescriptorFactory decodes resources with. Not the real library.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private static volatile Context context;

	private MapsInitializer() {
	}

	public static void initialize(Context context) {
		MapsInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Stand-in plumbing for BitmapDescriptorFactory; null before initialize. */
	public static Context initializedContext() {
		return context;
	}
}
