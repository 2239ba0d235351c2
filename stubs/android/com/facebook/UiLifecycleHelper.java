/*
 * Stand-in for the Facebook SDK 3 UiLifecycleHelper used by this app. Not the real library.
 * onCreate makes sure an active Session (of this Application) exists; between onResume and onPause
 * the activity's StatusCallback hears the state changes of the active session. The rest are no-ops.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null || !Session.getActiveSession().belongsTo(activity)) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		if (callback != null) {
			Session.addHelperCallback(callback, activity);
		}
	}

	public void onPause() {
		if (callback != null) {
			Session.removeHelperCallback(callback);
		}
	}

	public void onDestroy() {
	}

	/**
	 * This saves nothing, where the SDK stores the active session in the Bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * The result is not passed on to the active session, as the SDK would pass it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
		// No FacebookDialog is ever pending here.
	}
}
