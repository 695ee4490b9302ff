package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' {@code AppIndexApi} (not served here): reports nothing.
 */
public class AppIndexApi {

	AppIndexApi() {
	}

	public void start(GoogleApiClient client, Action action) {
	}

	public void end(GoogleApiClient client, Action action) {
	}
}
