package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' {@code AppIndex} (not served here); it indexes nothing.
 */
public final class AppIndex {

	public static final Api API = new Api();
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	private AppIndex() {
	}
}
