/*
 * Stand-in for the Facebook SDK 3 "me" request used by this app. Not the real library. The
 * callback runs on the main looper and receives the user set with Session.setSignedInUser when the
 * session is open, otherwise a null user.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void setParameters(Bundle parameters) {
		// Every field of the signed-in user is always returned.
	}

	/**
	 * This returns nothing, while the SDK's executeAsync returns a RequestAsyncTask, and no
	 * network call is made.
	 */
	public void executeAsync() {
		executeBatchAsync(this);
	}

	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					request.deliver();
				}
			});
		}
	}

	private void deliver() {
		GraphUser user = null;
		final String[] fields = Session.signedInUser();
		if (session != null && session.isOpened() && fields != null) {
			user = new GraphUser() {
				@Override
				public Object getProperty(String propertyName) {
					if ("id".equals(propertyName)) {
						return fields[0];
					} else if ("email".equals(propertyName)) {
						return fields[1];
					} else if ("name".equals(propertyName)) {
						return fields[2];
					}
					return null;
				}
			};
		}
		if (callback != null) {
			// The Response carries no error even when the user is null, unlike the SDK, which
			// reports the failure in it.
			callback.onCompleted(user, new Response());
		}
	}
}
