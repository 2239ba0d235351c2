/*
 * Stand-in for GCM device registration: no network. register() returns a registration id derived
 * from the app's package, the sender ids and a device id (ANDROID_ID, or a random id when there is
 * none) kept in SharedPreferences "gcm_stand_in", so the same device and sender always get the same
 * id. Not the real library.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * This makes a new object on each call, where the library keeps one instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * This works on any thread and without network, while the library's register throws an
	 * IOException when called on the main thread.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender ids");
		}
		StringBuilder key = new StringBuilder(context.getPackageName()).append('|').append(deviceId());
		for (String senderId : senderIds) {
			key.append('|').append(senderId);
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.toString().getBytes(Charset.forName("UTF-8")));
			return "APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private synchronized String deviceId() {
		SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.length() == 0) {
				id = UUID.randomUUID().toString();
			}
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
