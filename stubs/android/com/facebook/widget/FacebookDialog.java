/*
 * Stand-in for the Facebook SDK 3 FacebookDialog types that FreeActivity names in its
 * onActivityResult. No such dialog is ever started here. Not the real library.
 */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private PendingCall() {
		}
	}

	private FacebookDialog() {
	}
}
