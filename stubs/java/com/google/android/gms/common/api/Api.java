package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' {@code Api} (Play services app indexing is not served here):
 * a name for an API added to a {@link GoogleApiClient}; it does nothing.
 */
public final class Api {
	public Api() {
	}
}
