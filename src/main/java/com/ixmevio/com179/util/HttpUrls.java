/*
 * Holds the base addresses for the website, the API and image files as constants.
 */
package com.ixmevio.com179.util;

public class HttpUrls {
	public static final String ixmevio = "http://www.sportsapp.example";
	public static final String POSTHTTP = "http://api.sportsapp.example";
	public static final String IMAGEPATH = "http://www.sportsapp.example/file";
}
