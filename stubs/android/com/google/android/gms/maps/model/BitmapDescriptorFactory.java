/*
 * Stand-in for Google Maps v2 BitmapDescriptorFactory. Not the real library. fromResource decodes
 * the drawable with BitmapFactory, so a resource that is not a bitmap (an XML drawable) fails as on
 * a device. Like the real one it needs MapsInitializer.initialize(context) first.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.google.android.gms.maps.MapsInitializer;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		Context context = MapsInitializer.initializedContext();
		if (context == null) {
			throw new NullPointerException("BitmapDescriptorFactory is not initialized: call MapsInitializer.initialize first");
		}
		// An XML drawable is no bitmap, also where BitmapFactory only fakes decoding (Robolectric's
		// legacy graphics).
		TypedValue value = new TypedValue();
		context.getResources().getValue(resourceId, value, true);
		boolean xml = value.string != null && value.string.toString().endsWith(".xml");
		Bitmap bitmap = xml ? null : BitmapFactory.decodeResource(context.getResources(), resourceId);
		if (bitmap == null) {
			throw new IllegalArgumentException("Failed to decode image: resource 0x" + Integer.toHexString(resourceId) + " is not a bitmap");
		}
		return new BitmapDescriptor(resourceId, bitmap);
	}
}
