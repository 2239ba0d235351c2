/*
 * Stand-in for the Facebook SDK 3 sign-in used by this app; signs nobody in unless
 * Session.setSignedInUser(id, email, name) is called (the one entry point for runs and tests).
 * Not the real library.
 *
 * Opening a session (LoginButton click, openForRead, openActiveSession) goes to OPENING at once and
 * then, on the main looper, to OPENED when a user is set, or to CLOSED_LOGIN_FAILED with a
 * FacebookOperationCanceledException when nobody is. Status callbacks are posted to the main looper:
 * the session's own ones and those of the UiLifecycleHelpers of resumed activities (these follow
 * the active session). Sessions and helpers belong to their Application: a host that makes a new
 * Application for each run (Robolectric does, per test) does not hear a former run's activities.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		/**
		 * The activity is ignored, while the SDK's OpenRequest keeps it to start its login
		 * activity.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static volatile String[] signedInUser;
	private static Session activeSession;
	private static final Map<StatusCallback, Context> helperCallbacks = new LinkedHashMap<StatusCallback, Context>();

	private final Context application;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	/**
	 * Signs a user in for the following session opens, or nobody when id is null. email and name
	 * are the GraphUser's "email" and "name" properties.
	 */
	public static void setSignedInUser(String id, String email, String name) {
		signedInUser = id == null ? null : new String[] { id, email, name };
	}

	/** The signed-in user as { id, email, name }, or null. */
	static String[] signedInUser() {
		return signedInUser;
	}

	public Session(Context context) {
		application = context == null ? null : context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// No token is ever cached here, so without the login UI nothing can open.
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		// Opening a session that is not new only logs a warning here, whereas the SDK throws
		// UnsupportedOperationException.
		if (state != SessionState.CREATED) {
			Log.w("Session", "stand-in: open ignored, session is " + state);
			return;
		}
		if (openRequest != null && openRequest.callback != null) {
			callbacks.add(openRequest.callback);
		}
		state = SessionState.OPENING;
		postState(SessionState.OPENING, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				if (signedInUser != null) {
					state = SessionState.OPENED;
					notifyCallbacks(SessionState.OPENED, null);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					notifyCallbacks(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Nobody is signed in"));
				}
			}
		});
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/**
	 * Only the state changes here, since there is no token cache to clear, unlike in the SDK.
	 */
	public void closeAndClearTokenInformation() {
		if (state.isClosed()) {
			return;
		}
		state = SessionState.CLOSED;
		postState(SessionState.CLOSED, null);
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		// No login activity is ever started here.
		return false;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + "}";
	}

	boolean belongsTo(Context context) {
		return application == context.getApplicationContext();
	}

	static void addHelperCallback(StatusCallback callback, Context context) {
		helperCallbacks.put(callback, context.getApplicationContext());
	}

	static void removeHelperCallback(StatusCallback callback) {
		helperCallbacks.remove(callback);
	}

	private void postState(final SessionState newState, final Exception exception) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyCallbacks(newState, exception);
			}
		});
	}

	private void notifyCallbacks(SessionState newState, Exception exception) {
		List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
		if (this == activeSession) {
			for (Map.Entry<StatusCallback, Context> helper : helperCallbacks.entrySet()) {
				if (helper.getValue() == application && !targets.contains(helper.getKey())) {
					targets.add(helper.getKey());
				}
			}
		}
		for (StatusCallback callback : targets) {
			callback.call(this, newState, exception);
		}
	}
}
