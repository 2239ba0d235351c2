/*
 * Stand-in for the Facebook SDK 3 feed dialog used by this app. Not the real library. Nothing is
 * drawn: show() logs the post and, on the main looper, calls the listener with a Bundle holding a
 * "post_id" when the session is open (a user was set with Session.setSignedInUser), otherwise with
 * a FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The context is ignored here, where the SDK builder needs it to make the dialog window.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}

	private static int posts;

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session != null && session.isOpened()) {
					// Post ids come from a counter in this process, not from the server as in the
					// SDK.
					String postId = "feed_" + (++posts);
					Log.i("WebDialog", "stand-in feed post " + postId + ": name=" + parameters.getString("name") + " link="
							+ parameters.getString("link") + " description=" + parameters.getString("description"));
					Bundle values = new Bundle();
					values.putString("post_id", postId);
					if (listener != null) {
						listener.onComplete(values, null);
					}
				} else {
					Log.i("WebDialog", "stand-in feed dialog canceled: nobody signed in");
					if (listener != null) {
						listener.onComplete(null, new FacebookOperationCanceledException("Nobody is signed in"));
					}
				}
			}
		});
	}
}
