/** Stand-in for Google Mobile Ads' AdRequest: an empty request made by its Builder. */
package com.google.android.gms.ads;

/** A request for an ad; carries nothing. */
public final class AdRequest {

	private AdRequest() {
	}

	/** Makes AdRequests. */
	public static final class Builder {

		/** @return a new request */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
