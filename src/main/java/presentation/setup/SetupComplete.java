/*
 * Shows the last wizard screen, built in code, with a 'Setup Complete' or 'Update Complete'
 * heading and text chosen by the TimetableUpdate extra. A single Finish button closes the screen.
 * Only in setup mode does it also open Home; in update mode, closing is all it does. The layout
 * and the optional ad banner use the same ID scheme as the database step: title 1, content 2,
 * button bar 3, ad 4.
 */
package presentation.setup;

import GetMe2.source.R;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import presentation.Home;
import presentation.VariableBasedTextConstants;

import source.Application;
import source.activities.ExtendedActivity;
import source.util.AdUtil;
import source.util.DataConstants;

public class SetupComplete extends ExtendedActivity {

	/**
	 * Overwritten in onCreate from the TimetableUpdate extra, which also defaults to false, so a
	 * launch without the extra is treated as first-time setup.
	 */
	private boolean isUpdate = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Density factor for dp margins: with density 2, the Finish button's 7 dp top margin
		// becomes 14 px and its 10 dp right margin becomes 20 px.
		final float SCALE = getResources().getDisplayMetrics().density;
		VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);

		Intent myIntent = getIntent();
		isUpdate = myIntent.getBooleanExtra("TimetableUpdate", false);

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		TextView title = new TextView(this);
		title.setId(1);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		title.setText(varBasedConstants.getApplicationTitle());
		title.setTextSize(20);
		title.setTextColor(getResources().getColor(R.color.White));
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title.setTypeface(null, Typeface.BOLD);
		title.setShadowLayer(5, 2, 2, Color.BLACK);

		LayoutParams titleParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setLayoutParams(titleParams);
		rl.addView(title);

		ScrollView sv = new ScrollView(this);

		LayoutParams svParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		svParams.addRule(RelativeLayout.BELOW, 1);
		// The scroll view is pinned between the title (ID 1) and the button bar (ID 3), so long
		// text scrolls instead of running under the buttons.
		svParams.addRule(RelativeLayout.ABOVE, 3);

		sv.setLayoutParams(svParams);

		LinearLayout ll = new LinearLayout(this);
		ll.setId(2);
		ll.setPadding(5, 10, 5, 5);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.setBackgroundColor(getResources().getColor(R.color.Black));

		TextView welcome = new TextView(this);
		if (isUpdate) {
			welcome.setText("Update Complete!\n");
		} else {
			welcome.setText("Setup Complete!\n");
		}
		welcome.setTextSize(22);
		welcome.setTextColor(getResources().getColor(R.color.White));
		welcome.setGravity(Gravity.LEFT);
		ll.addView(welcome);

		TextView welcomeText = new TextView(this);
		if (isUpdate) {
			welcomeText.setText(varBasedConstants.getUpdateCompleteText());
		} else {
			welcomeText.setText(varBasedConstants.getSetupCompleteText());
		}
		welcomeText.setTextSize(16);
		welcomeText.setTextColor(getResources().getColor(R.color.Gray));
		welcomeText.setGravity(Gravity.LEFT);
		ll.addView(welcomeText);

		sv.addView(ll);

		rl.addView(sv);

		// BUTTONS AND BOTTOM OF SCREEN

		RelativeLayout buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(3);
		buttonsRL.setBackgroundResource(R.drawable.mapbottombar);

		LayoutParams buttonsRLParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// With ads, the bar sits above the banner (ID 4) that is added near the end of onCreate.
		// Without ads, it rests on the bottom edge.
		if (Application.isDisplayAds(getApplicationContext())) {
			buttonsRLParams.addRule(RelativeLayout.ABOVE, 4);
		} else {
			buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		buttonsRL.setLayoutParams(buttonsRLParams);

		Button finishButton = new Button(this);
		// ID 1 only needs to be unique among the bar's children, so it doesn't clash with the
		// title's ID 1 in the outer layout.
		finishButton.setId(1);
		finishButton.setText("Finish");
		finishButton.setTextColor(getResources().getColor(R.color.White));
		finishButton.setBackgroundResource(R.layout.buttonmedium);

		finishButton.setShadowLayer(2, 1, 1, Color.BLACK);

		LayoutParams finishButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		finishButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		finishButtonParams.setMargins(0, (int) (7 * SCALE), (int) (10 * SCALE), 0);
		finishButton.setLayoutParams(finishButtonParams);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// finish runs first in both modes. Setup mode then starts Home. Update mode starts
				// nothing, so the user returns to whatever activity lies beneath this one.
				finish();

				if (!isUpdate) {
					// Go to home
					Intent myIntent = new Intent(SetupComplete.this, Home.class);
					startActivity(myIntent);
				}

			}
		});

		buttonsRL.addView(finishButton);

		rl.addView(buttonsRL);

		// AD
		if (Application.isDisplayAds(getApplicationContext())) {
			// Same ad setup as the database step: the unit is chosen by location, requests are
			// marked as test requests in dev mode, and the listener is attached after the view is
			// added.
			AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(4);

			// Set the layout of the AdMob view
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			ad.setLayoutParams(lp);

			AdRequest adReq = new AdRequest();
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);

			rl.addView(ad);
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}
		setContentView(rl);
	}

}
