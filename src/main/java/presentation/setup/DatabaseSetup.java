/*
 * Builds one step of the setup wizard entirely in code, in either setup or update mode depending
 * on the TimetableUpdate extra. The user extracts or updates the database through
 * SetupDatabaseHelper. Next moves on to SetupComplete only once a complete database exists and, in
 * update mode, the timetable is current. Back and the hardware back key both reopen
 * TimetableDownload. Both directions carry the mode flag forward so the wizard stays in one mode.
 * In setup mode, a checkbox stores consent to send error information; an optional ad banner sits
 * at the bottom.
 */
package presentation.setup;

import GetMe2.source.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;

import source.Application;
import source.activities.ExtendedActivity;
import source.helpers.LocalSettingsHelper;
import source.helpers.SetupDatabaseHelper;
import source.util.AdUtil;
import source.util.DataConstants;

public class DatabaseSetup extends ExtendedActivity {

	/**
	 * Read once from the TimetableUpdate extra (false when missing) and passed on to both the next
	 * and the previous screen.
	 */
	private boolean isUpdate;
	private CheckBox sendUsageData;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Display density that turns dp margins into pixels: on a density of 1.5, 10 * SCALE gives
		// 15 px.
		final float SCALE = getResources().getDisplayMetrics().density;
		VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);

		Intent myIntent = getIntent();
		isUpdate = myIntent.getBooleanExtra("TimetableUpdate", false);

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		TextView title = new TextView(this);
		// IDs 1 to 4 tie the RelativeLayout rules together: title 1, content 2, button bar 3 and
		// ad 4. The scroll view sits below 1 and above 3. The button bar sits above 4 only when an
		// ad is shown.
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
		svParams.addRule(RelativeLayout.ABOVE, 3);

		sv.setLayoutParams(svParams);

		LinearLayout ll = new LinearLayout(this);
		ll.setId(2);
		ll.setPadding(5, 10, 5, 5);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.setBackgroundColor(getResources().getColor(R.color.Black));

		TextView timetableDownload = new TextView(this);
		if (isUpdate) {
			timetableDownload.setText("Database Update\n");
		} else {
			timetableDownload.setText("Database Setup\n");
		}
		timetableDownload.setTextSize(22);
		timetableDownload.setTextColor(getResources().getColor(R.color.White));
		timetableDownload.setGravity(Gravity.LEFT);
		ll.addView(timetableDownload);

		TextView timetableDownloadText = new TextView(this);
		if (isUpdate) {
			timetableDownloadText.setText("Now that you have downloaded the timetable its time to update the database.");
		} else {
			timetableDownloadText.setText(varBasedConstants.getDatabaseSetupErrorDataText());
		}
		timetableDownloadText.setTextSize(16);
		timetableDownloadText.setTextColor(getResources().getColor(R.color.Gray));
		timetableDownloadText.setGravity(Gravity.LEFT);
		ll.addView(timetableDownloadText);

		PresentationUtil.addLineSpacer(this, ll, PresentationUtil.getDIP(this, 5), R.color.Black);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true when the preference has never been saved, so the box starts checked on
		// first run.
		boolean canSendUsageData = sharedPreferences.getBoolean(getResources().getString(R.string.ErrorSending), true);

		LinearLayout sendUsageDataLL = new LinearLayout(this);
		sendUsageDataLL.setBackgroundResource(R.drawable.stopsbg2);
		sendUsageDataLL.setOrientation(LinearLayout.VERTICAL);

		sendUsageData = new CheckBox(this);
		sendUsageData.setText("Yes! I'm fine with error information being sent");
		sendUsageData.setTextColor(getResources().getColor(R.color.Green));
		sendUsageData.setChecked(canSendUsageData);
		sendUsageData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Each click writes the box's new state straight to the default shared preferences
				// under the ErrorSending key, so leaving the screen needs no separate save step.
				SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(DatabaseSetup.this);
				SharedPreferences.Editor editor = sPrefs.edit();
				// Remember whether error information may be sent
				editor.putBoolean(getResources().getString(R.string.ErrorSending), sendUsageData.isChecked());

				editor.commit();
			}
		});

		sendUsageDataLL.addView(sendUsageData);

		ll.addView(sendUsageDataLL);

		if (isUpdate) {
			// In update mode the consent box is hidden with GONE, so it takes no space, and the
			// stored choice stays as it was.
			sendUsageDataLL.setVisibility(View.GONE);
		}

		PresentationUtil.addLineSpacer(this, ll, PresentationUtil.getDIP(this, 5), R.color.Black);

		TextView timetableDownloadSizeText = new TextView(this);
		if (isUpdate) {
			timetableDownloadSizeText.setText(varBasedConstants.getDatabaseUpdateText());
		} else {
			timetableDownloadSizeText.setText(varBasedConstants.getDatabaseSetupText());
		}
		timetableDownloadSizeText.setTextSize(16);
		timetableDownloadSizeText.setTextColor(getResources().getColor(R.color.Gray));
		timetableDownloadSizeText.setGravity(Gravity.LEFT);
		ll.addView(timetableDownloadSizeText);

		sv.addView(ll);

		rl.addView(sv);

		// BUTTONS AND BOTTOM OF SCREEN

		RelativeLayout buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(3);
		buttonsRL.setBackgroundResource(R.drawable.stopbottombar);

		LayoutParams buttonsRLParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Without ads, the bar rests on the bottom edge. With ads, it stacks above the banner with
		// ID 4, which is created later in this method; rules are resolved at layout time, so that
		// order works.
		if (Application.isDisplayAds(getApplicationContext())) {
			buttonsRLParams.addRule(RelativeLayout.ABOVE, 4);
		} else {
			buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		buttonsRL.setLayoutParams(buttonsRLParams);

		Button downloadTimetableButton = new Button(this);
		// Button IDs 1 to 3 only need to be unique among the bar's children, because
		// RelativeLayout resolves rules between siblings. They don't clash with the title's ID 1
		// in the outer layout.
		downloadTimetableButton.setId(1);
		if (isUpdate) {
			downloadTimetableButton.setText("Update Database");
		} else {
			downloadTimetableButton.setText("Extract Database");
		}
		downloadTimetableButton.setTextColor(getResources().getColor(R.color.White));
		downloadTimetableButton.setBackgroundResource(R.layout.button);

		LayoutParams downloadTimetableButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downloadTimetableButtonParams.addRule(RelativeLayout.ALIGN_TOP);
		downloadTimetableButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		downloadTimetableButtonParams.setMargins((int) (10 * SCALE), (int) (10 * SCALE), 0, 0);

		downloadTimetableButton.setShadowLayer(2, 1, 1, Color.BLACK);

		downloadTimetableButton.setLayoutParams(downloadTimetableButtonParams);
		downloadTimetableButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The same SetupDatabaseHelper call the Settings screen makes, so extraction and
				// update share one path.
				if (!isFinishing()) {
					SetupDatabaseHelper sdHelper = new SetupDatabaseHelper(DatabaseSetup.this);
					sdHelper.setupDatabase();
				}
			}
		});
		buttonsRL.addView(downloadTimetableButton);

		Button backButton = new Button(this);
		backButton.setId(2);
		backButton.setText("Back");
		backButton.setTextColor(getResources().getColor(R.color.White));
		backButton.setBackgroundResource(R.layout.buttonmedium);

		LayoutParams backButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		// Back and Next sit below the Extract/Update button (ID 1) within the bar, at its left and
		// right edges.
		backButtonParams.addRule(RelativeLayout.BELOW, 1);
		backButtonParams.setMargins((int) (10 * SCALE), (int) (19 * SCALE), 0, 0);

		backButton.setLayoutParams(backButtonParams);
		backButton.setShadowLayer(2, 1, 1, Color.BLACK);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				goBack();
			}
		});

		buttonsRL.addView(backButton);

		Button nextButton = new Button(this);
		nextButton.setId(3);
		nextButton.setText("Next");
		// Keeps the display on for as long as this button is visible in the window.
		nextButton.setKeepScreenOn(true);
		nextButton.setTextColor(getResources().getColor(R.color.White));
		nextButton.setBackgroundResource(R.layout.buttonmedium);

		LayoutParams nextButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		nextButtonParams.addRule(RelativeLayout.BELOW, 1);
		nextButtonParams.setMargins(0, (int) (19 * SCALE), (int) (10 * SCALE), 0);

		nextButton.setShadowLayer(2, 1, 1, Color.BLACK);

		nextButton.setLayoutParams(nextButtonParams);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!isFinishing()) {
					SetupDatabaseHelper sdHelper = new SetupDatabaseHelper(DatabaseSetup.this);
					// In setup mode, a complete database is enough to continue. In update mode,
					// the timetable must also be current. For example, in update mode with a
					// database present but a stale timetable, the 'Update Database' error appears
					// and the screen stays.
					if (sdHelper.doesCompleteDatabaseExist()) {
						LocalSettingsHelper lsHelper = new LocalSettingsHelper(DatabaseSetup.this);
						if (isUpdate && !lsHelper.isTimetableCurrent()) {
							if (!isFinishing()) {
								PresentationUtil.createDialog(DatabaseSetup.this, "Error", "The database wasn't updated, please select 'Update Database' before continuing.");
							}
						} else {
							// This screen finishes before SetupComplete starts, so pressing back
							// there won't return here; the update flag travels along.
							finish();
							Intent myIntent = new Intent(DatabaseSetup.this, SetupComplete.class);
							myIntent.putExtra("TimetableUpdate", isUpdate);
							startActivity(myIntent);
						}
					} else {
						if (!isFinishing()) {
							PresentationUtil.createDialog(DatabaseSetup.this, "Error", "No database was found, please setup the database before continuing by selecting the Extract Database button.");
						}
					}

				}
			}
		});

		buttonsRL.addView(nextButton);

		rl.addView(buttonsRL);

		// AD
		if (Application.isDisplayAds(getApplicationContext())) {
			// The ad unit is chosen by the app's location, and requests are marked as test
			// requests in dev mode.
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

	/**
	 * The hardware back key follows the same route as the Back button instead of only popping the
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Closes this screen and starts TimetableDownload with the current mode, so the previous step
	 * opens in the same setup or update mode.
	 */
	private void goBack() {
		finish();
		// Return to the previous page in the set up process
		Intent myIntent = new Intent(this, TimetableDownload.class);
		myIntent.putExtra("TimetableUpdate", isUpdate);
		startActivity(myIntent);
	}

}
