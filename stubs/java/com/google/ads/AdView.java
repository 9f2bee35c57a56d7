// Stand-in for the AdMob SDK 4.0 AdView: a plain gray banner strip reading "Advertisement". It contacts no ad
// server and reports no event by itself; a test may drive its listener through getAdListener().
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A banner ad view. */
public class AdView extends RelativeLayout implements Ad {

	private AdListener listener;

	/** A strip as high as the size's banner; the ad unit id is ignored. */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setBackgroundColor(Color.GRAY);
		TextView text = new TextView(activity);
		text.setText("Advertisement");
		text.setTextColor(Color.WHITE);
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(adSize.height * density)));
	}

	/** Loads nothing: the banner is already shown. */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** The listener last set, or null; for tests to report events with. */
	public AdListener getAdListener() {
		return listener;
	}
}
