package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google Play services' app indexing {@code Thing} (not served here): a plain value.
 */
public class Thing {

	private Thing() {
	}

	public static class Builder {
		public Builder setName(String name) {
			return this;
		}

		public Builder setUrl(Uri url) {
			return this;
		}

		public Thing build() {
			return new Thing();
		}
	}
}
