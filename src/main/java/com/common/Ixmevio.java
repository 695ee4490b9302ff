/*
 * Keeps one lazily created shared instance that holds a single KJHttp client, and writes debug
 * messages to the Android log under one tag.
 */
package com.common;

import android.util.Log;

import org.kymjs.kjframe.KJHttp;

/**
 * App-wide helpers: the shared KJHttp client and a debug log.
 */
public class Ixmevio {

	private static final String TAG = "Ixmevio";
	private static Ixmevio instance;

	private final KJHttp kjHttp = new KJHttp();

	public static synchronized Ixmevio instance() {
		if (instance == null) {
			instance = new Ixmevio();
		}
		return instance;
	}

	public KJHttp getKJHttp() {
		return kjHttp;
	}

	public static void log(String msg) {
		// String.valueOf logs a null message as the text null.
		Log.d(TAG, String.valueOf(msg));
	}
}
