/*
 * Stand-in for the Facebook SDK 3 LoginButton used by this app (layout tag
 * <com.facebook.widget.LoginButton>). Not the real library. A click opens a new active Session,
 * which opens only if Session.setSignedInUser(...) was called; a click on an open session closes
 * it. It sets no text or background of its own: the layout gives them.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				// An open session is closed at once, while the SDK button asks to confirm the
				// logout first by default.
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
					return;
				}
				if (session == null || session.isClosed()) {
					session = new Session(getContext());
					Session.setActiveSession(session);
				}
				session.openForRead(new Session.OpenRequest(activity()));
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		// The signed-in user's fields are all readable here.
	}

	private Activity activity() {
		Context context = getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}
}
