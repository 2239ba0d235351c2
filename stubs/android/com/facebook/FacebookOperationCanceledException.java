/*
 * Stand-in for the Facebook SDK 3 "canceled" exception: what a login or a feed dialog reports when
 * nobody is signed in (see Session.setSignedInUser). Not the real library.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
