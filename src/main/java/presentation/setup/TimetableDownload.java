/*
 * First step of timetable setup, also reused to update an existing timetable, as chosen by the
 * boolean extra read into isUpdate. onCreate builds the whole screen in code: a title, a scrolling
 * block of explanatory text, a bottom bar with Download, Back and Next buttons and, when ads are
 * enabled, a banner below that bar. Download hands the work to DownloadTimetableHelper. Next moves
 * on only once that helper reports a timetable present; it then records today's date and opens
 * DatabaseSetup with the same update flag. Back, by button or hardware key, closes this screen and
 * reopens Welcome.
 */
package presentation.setup;

import GetMe2.source.R;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Date;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;

import source.Application;
import source.activities.ExtendedActivity;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.helpers.DownloadTimetableHelper;
import source.util.AdUtil;
import source.util.DataConstants;
import source.util.DateUtil;

public class TimetableDownload extends ExtendedActivity {

	// Fields required between steps
	boolean isUpdate = false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Pixels per density-independent pixel; the margins below multiply dp values by it and
        // truncate, so 10 dp on a density of 1.5 gives 15 px.
        float SCALE = getResources().getDisplayMetrics().density;
        
        final VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(TimetableDownload.this);
        
        Intent myIntent = getIntent();
        // Defaults to false when the extra is absent, which is how Welcome starts this screen;
        // true switches the body text, adds the update warning, hides Back and is passed on to
        // DatabaseSetup.
        isUpdate = myIntent.getBooleanExtra("TimetableUpdate", false);
        
        // The overall RelativeLayout which everything is added to
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
		
		// Create title
		TextView title = new TextView(this);
		// Id 1 is the anchor the ScrollView is placed below; ids only need to be unique among
		// children of one RelativeLayout, so the buttons inside the bottom bar can reuse 1 to 3
		// without clashing with these.
		title.setId(1);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		title.setText(varBasedConstants.getApplicationTitle());
		title.setTextSize(20);
		title.setTextColor(getResources().getColor(R.color.White));
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title.setTypeface(null, Typeface.BOLD);
		title.setShadowLayer(5, 2, 2, Color.BLACK);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setLayoutParams(titleParams);
		
		rl.addView(title);
		
		// Create scrollview
		ScrollView sv = new ScrollView(this);
		RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The scroll area sits between the title (id 1) and the bottom button bar (id 3), so long
		// text scrolls instead of pushing the buttons off screen.
		svParams.addRule(RelativeLayout.BELOW, 1);
		svParams.addRule(RelativeLayout.ABOVE, 3);
		sv.setLayoutParams(svParams);
		
		// Create text top linear layout, needed for scrollview
		LinearLayout ll = new LinearLayout(this);
		ll.setId(2);
		ll.setPadding(5, 10, 5, 5);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		
		// Start adding titles etc to the top linear layout
		
		TextView timetableDownload = new TextView(this);
		timetableDownload.setText("Timetable Download\n");
		timetableDownload.setTextSize(22);
		timetableDownload.setTextColor(getResources().getColor(R.color.White));
		timetableDownload.setGravity(Gravity.LEFT);
		ll.addView(timetableDownload);
		
		TextView timetableDownloadText = new TextView(this);
		// The body text differs between first setup and update, depending on isUpdate.
		timetableDownloadText.setText(varBasedConstants.getTimetableDownloadText(isUpdate));
		timetableDownloadText.setTextSize(16);
		timetableDownloadText.setTextColor(getResources().getColor(R.color.Gray));
		timetableDownloadText.setGravity(Gravity.LEFT);
		ll.addView(timetableDownloadText);
		
		PresentationUtil.addLineSpacer(this, ll, PresentationUtil.getDIP(this, 5), R.color.Black);
		
		Button licenceButton = new Button(this);
		licenceButton.setText("View Licence Details");
		licenceButton.setTextColor(getResources().getColor(R.color.White));
		licenceButton.setBackgroundResource(R.layout.button);
		licenceButton.setShadowLayer(2, 1, 1, Color.BLACK);
		licenceButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Skips the dialog if the activity is already closing, so no dialog is attached to
				// a window that is going away.
				if(!TimetableDownload.this.isFinishing())
				{
					PresentationUtil.createDialog(TimetableDownload.this, "Licence Agreement", varBasedConstants.getLicence());
				}
			}
		});
		ll.addView(licenceButton);
		
		// The warning about possibly losing favourite routes is shown only in update mode, with
		// its own spacer above it.
		if(isUpdate){
			PresentationUtil.addLineSpacer(this, ll, PresentationUtil.getDIP(this, 5), R.color.Black);
			TextView updateWarningText = new TextView(this);
			updateWarningText.setText("Important: Sometimes transport agencies change critical components of timetable data related to routes and stops, as a result there is a very small chance some favourite routes will be lost due to updating your timetable.");
			updateWarningText.setTextSize(16);
			updateWarningText.setTextColor(getResources().getColor(R.color.Gray));
			updateWarningText.setGravity(Gravity.LEFT);
			ll.addView(updateWarningText);
		}
		
		PresentationUtil.addLineSpacer(this, ll, PresentationUtil.getDIP(this, 5), R.color.Black);
		
		TextView timetableDownloadSizeText = new TextView(this);
		timetableDownloadSizeText.setText(varBasedConstants.getTimetableDownloadTextDownloadTime());
		timetableDownloadSizeText.setTextSize(16);
		timetableDownloadSizeText.setTextColor(getResources().getColor(R.color.Gray));
		timetableDownloadSizeText.setGravity(Gravity.LEFT);
		ll.addView(timetableDownloadSizeText);
		
		// Add linear layout to scrollview and scrollview to the rl
		sv.addView(ll);
		rl.addView(sv);
		
		// Create the buttons relative layout which the download, back and next buttons are associated with
		RelativeLayout buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(3);
		buttonsRL.setBackgroundResource(R.drawable.stopbottombar);
		RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The bar is stacked above the ad banner (id 4) when ads are on, and otherwise pinned to
		// the bottom; the same check guards creating the banner further down, so the anchor exists
		// whenever it is referenced.
		if(Application.isDisplayAds(getApplicationContext())){
			buttonsRLParams.addRule(RelativeLayout.ABOVE, 4);
		}else{
			buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		buttonsRL.setLayoutParams(buttonsRLParams);
		
		// Create download timetable button
		Button downloadTimetableButton = new Button(this);
		downloadTimetableButton.setId(1);
		downloadTimetableButton.setText("Download Timetable");
		downloadTimetableButton.setTextColor(getResources().getColor(R.color.White));
		downloadTimetableButton.setBackgroundResource(R.layout.button);
		downloadTimetableButton.setShadowLayer(2, 1, 1, Color.BLACK);
		
		RelativeLayout.LayoutParams downloadTimetableButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downloadTimetableButtonParams.addRule(RelativeLayout.ALIGN_TOP);
		downloadTimetableButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		downloadTimetableButtonParams.setMargins((int)(10*SCALE), (int)(10*SCALE), 0, 0);
		downloadTimetableButton.setLayoutParams(downloadTimetableButtonParams);
		
		downloadTimetableButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(!TimetableDownload.this.isFinishing())
				{
					DownloadTimetableHelper downloadHelper = new DownloadTimetableHelper(TimetableDownload.this);
					// A false return from getTimetableSizeAndDownload is reported as a connection
					// failure; isFinishing is checked again after the call so the error dialog is
					// not shown if the activity began closing meanwhile.
					if(!TimetableDownload.this.isFinishing() && (!downloadHelper.getTimetableSizeAndDownload()))
					{
						PresentationUtil.createDialog(TimetableDownload.this, "Error", "Unable to establish a connection, please try again later");
					}
				}
			}
		});
		
		buttonsRL.addView(downloadTimetableButton);
		
		// Create back button
		Button backButton = new Button(this);
		backButton.setId(2);
		backButton.setText("Back");
		backButton.setTextColor(getResources().getColor(R.color.White));
		backButton.setBackgroundResource(R.layout.buttonmedium);
		backButton.setShadowLayer(2, 1, 1, Color.BLACK);
		
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		// BELOW 1 refers to the Download button in this same bar, so Back sits under it on the
		// left; Next mirrors this on the right.
		backButtonParams.addRule(RelativeLayout.BELOW, 1);
		backButtonParams.setMargins((int)(10*SCALE), (int)(19*SCALE), 0, 0);
		backButton.setLayoutParams(backButtonParams);
		
		backButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		buttonsRL.addView(backButton);
		
		// In update mode Back is hidden, but onBackPressed still routes to goBack, so the hardware
		// key still returns to Welcome.
		if(isUpdate){
			backButton.setVisibility(View.GONE);
		}

		// Create next button
		Button nextButton = new Button(this);
		nextButton.setId(3);
		nextButton.setText("Next");
		nextButton.setTextColor(getResources().getColor(R.color.White));
		nextButton.setBackgroundResource(R.layout.buttonmedium);
		nextButton.setShadowLayer(2, 1, 1, Color.BLACK);
		
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		nextButtonParams.addRule(RelativeLayout.BELOW, 1);
		nextButtonParams.setMargins(0, (int)(19*SCALE), (int)(10*SCALE), 0);
		nextButton.setLayoutParams(nextButtonParams);
				
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TimetableDownload.this.isFinishing())
				{
					DownloadTimetableHelper downloadTimetableHelper = new DownloadTimetableHelper(TimetableDownload.this);
					// If no timetable is present yet, the click does nothing, so the user has to
					// download first.
					if(downloadTimetableHelper.doesTimetableExistInApplication()){
						SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(TimetableDownload.this);
						// Stores today's date as the last_update system variable, formatted by
						// DateUtil.dateToStringYYYYMMDD, before leaving this step.
						sysVarsFac.addOrUpdateVariable(new SystemVariable("last_update", DateUtil.dateToStringYYYYMMDD(new Date())));
						// This screen is finished before DatabaseSetup starts, so it is not left
						// on the back stack; the update flag is forwarded so the next step knows
						// which flow it is in.
						finish();
						Intent myIntent = new Intent(TimetableDownload.this, DatabaseSetup.class);
						myIntent.putExtra("TimetableUpdate", isUpdate);
						startActivity(myIntent);
					}
				}
			}
		});
		
		buttonsRL.addView(nextButton);
		
		// Add buttons relative layout to rl
		rl.addView(buttonsRL);
		
		// Add the ad view
        if(Application.isDisplayAds(getApplicationContext())){
	        // The ad unit id is chosen from the app's stored location via DataConstants.
	        AdView ad= new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
	        ad.setId(4);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			// Initiate a generic request to load it with an ad
			AdRequest adReq = new AdRequest();
			// Test ads are requested when the app is in dev mode.
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
	        ad.loadAd(adReq);
			rl.addView(ad);
			// Add a listener to the ad
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
        }
		
		// The root layout is set only after every child, including the optional banner, has been
		// added.
		setContentView(rl);
    }

	@Override
	public void onBackPressed() {
		// The hardware back key behaves like the Back button instead of simply finishing, so it
		// always lands on Welcome.
		goBack();
	}
	
	private void goBack()
	{
		// Finishing first removes this screen from the back stack, so it is not kept underneath
		// the new Welcome.
		finish();
		Intent myIntent = new Intent(TimetableDownload.this, Welcome.class);
		TimetableDownload.this.startActivity(myIntent); 
	}
}
