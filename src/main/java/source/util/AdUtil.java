/*
 * Registers an ad listener whose only action is to record the current time as the system variable
 * "last_ad_clicked" when an ad sends the user out of the app; every other callback does nothing.
 */
package source.util;

import android.content.Context;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Date;

import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;

public class AdUtil {
	
	/**
	 * context is final so the anonymous listener can use it when a callback fires later.
	 */
	public static void addListenerToAddView(final Context context, AdView adView) {
		
		// Add a listener to the ad view with generic implementation
		adView.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				// Do nothing
			}

			@Override
			public void onPresentScreen(Ad ad) {
				// Do nothing
				
			}

			@Override
			public void onLeaveApplication(Ad ad) {
				SystemVariablesFactory sysVarFac = new SystemVariablesFactory(context);
				// Stored as milliseconds since the epoch in decimal text.
				sysVarFac.addOrUpdateVariable( new SystemVariable("last_ad_clicked", Long.toString(new Date().getTime()) ) );
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				// Do nothing
				
			}

			@Override
			public void onDismissScreen(Ad ad) {
				// Do nothing
				
			}
		});
	}
}
