/*
 * Stand-in for BugSense crash reporting: nothing is reported, the call only logs a line. Not the
 * real library.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private BugSenseHandler() {
	}

	/**
	 * The apiKey argument is ignored here.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("BugSense", "stand-in: crash reporting not started for " + context.getPackageName());
	}
}
