// Stand-in for the AdMob SDK 4.0 AdListener: the events an ad reports. The stand-in AdView never calls them
// by itself; a test may call them through AdView.getAdListener().
package com.google.ads;

/** Receives an ad's events. */
public interface AdListener {

	/** An ad arrived. */
	void onReceiveAd(Ad ad);

	/** No ad could be had. */
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	/** The ad opened a full-screen view over the app. */
	void onPresentScreen(Ad ad);

	/** That full-screen view was closed. */
	void onDismissScreen(Ad ad);

	/** A click on the ad took the user out of the app. */
	void onLeaveApplication(Ad ad);
}
