/*
 * Stand-in for the Facebook SDK 3 exception type used by this app. Not the real library.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
