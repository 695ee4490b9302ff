package com.google.android.gms.appindexing;

/**
 * Stand-in for Google Play services' app indexing {@code Action} (not served here): a plain value.
 */
public class Action {

	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	private Action() {
	}

	public static class Builder {
		public Builder(String actionType) {
		}

		public Builder setObject(Thing thing) {
			return this;
		}

		public Builder setActionStatus(String status) {
			return this;
		}

		public Action build() {
			return new Action();
		}
	}
}
