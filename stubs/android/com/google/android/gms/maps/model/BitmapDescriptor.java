/*
 * Stand-in for Google Maps v2 BitmapDescriptor: the decoded marker image and the drawable it came
 * from (getResourceId, for tests). Not the real library.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public int getResourceId() {
		return resourceId;
	}
}
