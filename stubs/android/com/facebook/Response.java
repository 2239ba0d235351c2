/*
 * Stand-in for the Facebook SDK 3 request response. The app only receives it and reads nothing from
 * it. Not the real library.
 */
package com.facebook;

public class Response {

	Response() {
	}
}
