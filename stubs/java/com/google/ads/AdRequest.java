// Stand-in for the AdMob SDK 4.0 AdRequest: the options of an ad load. Nothing is ever fetched.
package com.google.ads;

/** A request for an ad. */
public class AdRequest {

	/** Why no ad came. */
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	/** Asks for test ads; the stand-in fetches none either way. Returns this request. */
	public AdRequest setTesting(boolean testing) {
		return this;
	}
}
