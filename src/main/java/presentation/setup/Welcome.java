/*
 * First setup screen: it shows the welcome text and a Next button in a bottom bar. Next runs
 * PopulateLocalVariablesTask, which shows a blocking spinner and asks LocalSettingsHelper, on a
 * background thread, to fetch and store settings for the app's location. Then, on the UI thread,
 * it either opens TimetableDownload or shows an error. The task's returnType field carries the
 * helper's result from doInBackground to onPostExecute; the AsyncTask result string itself is not
 * used.
 */
package presentation.setup;

import GetMe2.source.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;

import source.Application;
import source.activities.ExtendedActivity;
import source.helpers.LocalSettingsHelper;

public class Welcome extends ExtendedActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        float SCALE = getResources().getDisplayMetrics().density;
        
        final VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(Welcome.this.getApplicationContext());
		
        // The overall RelativeLayout which everything is added to
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
		
		// Create title
		TextView title = new TextView(this);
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
		svParams.addRule(RelativeLayout.BELOW, 1);
		// ABOVE 3 anchors the scroll area to the bottom bar, which gets id 3 below; there is no ad
		// on this screen, so the bar is always pinned to the bottom.
		svParams.addRule(RelativeLayout.ABOVE, 3);
		sv.setLayoutParams(svParams);
		
		// Create text top linear layout, needed for scrollview
		LinearLayout ll = new LinearLayout(this);
		ll.setId(2);
		ll.setPadding(5, 10, 5, 5);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		
		// Start adding titles etc to the top linear layout
		
		TextView welcome = new TextView(this);
		welcome.setText("Welcome\n");
		welcome.setTextSize(22);
		welcome.setTextColor(getResources().getColor(R.color.White));
		welcome.setGravity(Gravity.LEFT);
		ll.addView(welcome);
		
		TextView welcomeText = new TextView(this);
		welcomeText.setText(varBasedConstants.getWelcomeText());
		welcomeText.setTextSize(16);
		welcomeText.setTextColor(getResources().getColor(R.color.Gray));
		welcomeText.setGravity(Gravity.LEFT);
		ll.addView(welcomeText);
		
		// Add linear layout to scrollview and scrollview to the rl
		sv.addView(ll);
		rl.addView(sv);
		
		// Create the buttons relative layout which the next button is associated with
		RelativeLayout buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(3);
		buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
		RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsRL.setLayoutParams(buttonsRLParams);

		// Create next button
		Button nextButton = new Button(this);
		// Id 1 here is scoped to the bottom bar rather than the root layout, so it does not
		// interfere with the title's id.
		nextButton.setId(1);
		nextButton.setText("Next");
		nextButton.setTextColor(getResources().getColor(R.color.White));
		nextButton.setBackgroundResource(R.layout.buttonmedium);
		nextButton.setShadowLayer(2, 1, 1, Color.BLACK);
		
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextButtonParams.setMargins(0, (int)(7*SCALE), (int)(10*SCALE), 0);
		nextButton.setLayoutParams(nextButtonParams);
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task instance is made per click, since an AsyncTask can only be executed
				// once; the modal, non-cancelable dialog it shows keeps Next from being pressed
				// again while it runs.
				new PopulateLocalVariablesTask().execute();
			}
		});
		
		buttonsRL.addView(nextButton);
		
		// Add buttons relative layout to rl
		rl.addView(buttonsRL);
		
		setContentView(rl);
    }
    
    /**
     * returnType is written in doInBackground and read in onPostExecute; AsyncTask runs these in
     * that order, so the background result is visible when it is handled.
     */
    private class PopulateLocalVariablesTask extends AsyncTask <Void, Void, String>{
    	String returnType;
    	private ProgressDialog dialog;
    	@Override
		protected void onPreExecute() {
    		dialog = new ProgressDialog(Welcome.this);
    		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Gathering Local Data");
			VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(Welcome.this.getApplicationContext());
			dialog.setMessage(varBasedConstants.getGatheringLocalDataMsg());
			// Non-cancelable, so back cannot dismiss it before the task has finished.
			dialog.setCancelable(false);
			dialog.show();
		}
    	
    	@Override
		protected String doInBackground(Void... params) 
		{
			LocalSettingsHelper helper = new LocalSettingsHelper(Welcome.this);
			// The returned string is read by onPostExecute as "success", "failure", or otherwise a
			// message to show the user as is.
			returnType = helper.retrieveAndUpdateLocalSettings(Application.getLocation(Welcome.this), false);
			return "";
		}
    	
    	@Override
		protected void onPostExecute(String result)
    	{
    		// Dismissing can throw if the activity's window has gone, so failures are swallowed
    		// and the result is still handled.
    		if (dialog != null && dialog.isShowing())
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    // Ignore failures dismissing the dialog
                }
            }
    		// On success, Welcome is finished before TimetableDownload starts without the
    		// TimetableUpdate extra, so that screen runs in first-setup mode and its Back opens a
    		// new Welcome.
    		if(returnType.equals("success"))
    		{
    			finish();
				Intent myIntent = new Intent(Welcome.this, TimetableDownload.class);
				Welcome.this.startActivity(myIntent); 
    		}
    		else if(!(returnType.equals("failure")))
    		{
    			// Any string other than success or failure is treated as a message from the helper
    			// and shown as the dialog text.
    			if(!Welcome.this.isFinishing())
    			{
    				PresentationUtil.createDialog(Welcome.this, "Error", returnType);
    			}
    		}
    		else
    		{
    			// A plain failure gets a generic retry message.
    			if(!Welcome.this.isFinishing())
    			{
					PresentationUtil.createDialog(Welcome.this, "Error", "Unable to gather local settings, please try again later");
    			}
			}
    	}
    }
}
