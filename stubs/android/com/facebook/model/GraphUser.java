/*
 * Stand-in for the Facebook SDK 3 GraphUser: the fields of the user set with
 * Session.setSignedInUser ("id", "email", "name"), read through getProperty. Not the real library.
 */
package com.facebook.model;

public interface GraphUser {

	/**
	 * It offers only getProperty, with no getId or getName.
	 */
	Object getProperty(String propertyName);
}
