package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' {@code GoogleApiClient} (Play services app indexing is not
 * served here). It connects to nothing.
 */
public class GoogleApiClient {

	private GoogleApiClient() {
	}

	public void connect() {
	}

	public void disconnect() {
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
