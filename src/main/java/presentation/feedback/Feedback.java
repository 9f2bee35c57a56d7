/*
 * Builds a feedback form in code: a title bar that closes the activity, a scrolling area with a
 * notice, a type spinner, email and comment fields and a send button, plus an optional banner ad
 * at the bottom. The send handler checks the fields in order and, if they pass, hands the selected
 * type code, comment, device Android ID and email to FeedbackUploader. The spinner's entries are
 * filled from DataConstants.getFeedbackTypes() in array order, and getFeedbackTypeForSelection
 * depends on that order to map a position back to a code. The activity also listens for the soft
 * keyboard and hides the ad while it is shown, so the ad field is only used when ads are enabled.
 */
package presentation.feedback;

import GetMe2.source.R;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import presentation.PresentationUtil;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.layouts.RelativeLayoutThatDetectsSoftKeyboard;
import source.layouts.RelativeLayoutThatDetectsSoftKeyboard.Listener;
import source.util.AdUtil;
import source.util.DataConstants;
import source.util.FeedbackUploader;
import source.util.StringUtil;

/**
 * Registered as the keyboard listener of its own root layout, so onSoftKeyboardShown is called
 * back from the layout built in onCreate.
 */
public class Feedback extends ExtendedActivity implements Listener {

	private EditText commentEditText;
	private EditText emailEditText;
	/**
	 * Its item positions line up with the DataConstants.getFeedbackTypes() array, because the
	 * adapter is filled in that order.
	 */
	private Spinner feedbackTypeSpinner;
	/**
	 * Only created when Application.isDisplayAds is true; otherwise it stays null.
	 */
	private AdView ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root layout reports keyboard show and hide to this activity, which toggles the ad's
		// visibility.
		RelativeLayoutThatDetectsSoftKeyboard parentRL = new RelativeLayoutThatDetectsSoftKeyboard(this);
		parentRL.setListener(this);
		parentRL.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		parentRL.setBackgroundColor(getResources().getColor(R.color.Black));

		Button titleButton = new Button(this);
		titleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		titleButton.setText("Feedback");
		titleButton.setTextSize(20);
		titleButton.setTextColor(getResources().getColor(R.color.White));
		titleButton.setGravity(Gravity.CENTER);
		titleButton.setPadding(0, 0, 0, 0);
		titleButton.setIncludeFontPadding(false);
		titleButton.setShadowLayer(5, 2, 2, Color.BLACK);
		// Ids 1, 2 and 3 in the root layout are the title, the scroll view and the ad;
		// RelativeLayout rules resolve ids among siblings, so the same numbers are reused inside
		// the nested layouts.
		titleButton.setId(1);
		LayoutParams titleButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleButton.setLayoutParams(titleButtonParams);
		titleButton.setTypeface(null, Typeface.BOLD);
		titleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the title acts as a back button and closes the screen.
				finish();
			}
		});
		parentRL.addView(titleButton);

		ScrollView sv = new ScrollView(this);
		sv.setId(2);
		LayoutParams svParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		svParams.addRule(RelativeLayout.BELOW, 1);
		// Id 3 is the ad view, which only exists when ads are enabled, so the rule is only added
		// in that case.
		if(Application.isDisplayAds(getApplicationContext()))
			svParams.addRule(RelativeLayout.ABOVE, 3); //if ads will be loaded, layout so the ad doesnt overlap the feedback bar
		sv.setLayoutParams(svParams);
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		//tell user the feedback is read
		StandardTextView feedbackIsReadText = new StandardTextView(this);
		// Inside rl, id 1 is this notice and id 2 is the form block below it, which the send
		// button is placed under.
		feedbackIsReadText.setId(1);
		feedbackIsReadText.setTextSize(16);
		feedbackIsReadText.setTextColor(getResources().getColor(R.color.White));
		feedbackIsReadText.setText("Your feedback is read! Stay tuned for the next version to see your requested changes.");
		feedbackIsReadText.setBackgroundResource(R.drawable.textgreenbg);
		feedbackIsReadText.setGravity(Gravity.CENTER);
		feedbackIsReadText.setPadding(10, 0, 10, 0);
		feedbackIsReadText.setShadowLayer(2, 1, 1, Color.BLACK);
		LayoutParams feedbackIsReadTextParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		feedbackIsReadTextParams.setMargins(PresentationUtil.getDIP(this, 5), PresentationUtil.getDIP(this, 5), PresentationUtil.getDIP(this, 5), PresentationUtil.getDIP(this, 5));
		feedbackIsReadText.setLayoutParams(feedbackIsReadTextParams);
		rl.addView(feedbackIsReadText);

		//create the layout that holds the feedback fields
		LinearLayout feedbackLL = new LinearLayout(this);
		feedbackLL.setBackgroundResource(R.drawable.stopsbg2);
		feedbackLL.setOrientation(LinearLayout.VERTICAL);
		feedbackLL.setId(2);
		LayoutParams feedbackLLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the form block under the notice, id 1 within rl.
		feedbackLLParams.addRule(RelativeLayout.BELOW, 1);
		feedbackLLParams.setMargins(PresentationUtil.getDIP(this, 5), PresentationUtil.getDIP(this, 5), PresentationUtil.getDIP(this, 5), PresentationUtil.getDIP(this, 5));
		feedbackLL.setLayoutParams(feedbackLLParams);

		RelativeLayout feedbackRL = new RelativeLayout(this);
		feedbackRL.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		//feedback type selection
		StandardTextView feedbackTypeText = new StandardTextView(this);
		// Within feedbackRL the ids run 1 to 6: type label, spinner, email label, email field,
		// comment label, comment field.
		feedbackTypeText.setId(1);
		feedbackTypeText.setTextSize(18);
		feedbackTypeText.setTextColor(getResources().getColor(R.color.Green));
		feedbackTypeText.setText("Type: ");
		LayoutParams feedbackTypeTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		feedbackTypeTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		feedbackTypeTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Baseline alignment with the spinner (id 2) lines the label text up with the spinner
		// text.
		feedbackTypeTextParams.addRule(RelativeLayout.ALIGN_BASELINE, 2);
		feedbackTypeText.setLayoutParams(feedbackTypeTextParams);
		feedbackRL.addView(feedbackTypeText);

		feedbackTypeSpinner = new Spinner(this);
		feedbackTypeSpinner.setId(2);
		ArrayAdapter<String> feedbackTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		feedbackTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for(int j=0; j<DataConstants.getFeedbackTypes().length; j++){
			feedbackTypeAdapter.add(DataConstants.getFeedbackTypes()[j].getDescription());
		}
		feedbackTypeSpinner.setAdapter(feedbackTypeAdapter);
		LayoutParams feedbackTypeSpinnerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		feedbackTypeSpinnerParams.addRule(RelativeLayout.RIGHT_OF, 1);
		feedbackTypeSpinnerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Aligning the spinner's left edge with the email field (id 4) makes the inputs start in
		// one column.
		feedbackTypeSpinnerParams.addRule(RelativeLayout.ALIGN_LEFT, 4);
		feedbackTypeSpinner.setLayoutParams(feedbackTypeSpinnerParams);
		feedbackRL.addView(feedbackTypeSpinner);

		//this is for the email address
		StandardTextView emailText = new StandardTextView(this);
		emailText.setId(3);
		emailText.setTextSize(18);
		emailText.setTextColor(getResources().getColor(R.color.Green));
		emailText.setText("Email: ");
		LayoutParams emailTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emailTextParams.addRule(RelativeLayout.BELOW, 1);
		emailTextParams.addRule(RelativeLayout.BELOW, 2);
		emailTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Aligned on the email field's baseline (id 4) so the label sits level with the typed
		// text.
		emailTextParams.addRule(RelativeLayout.ALIGN_BASELINE, 4);
		emailText.setLayoutParams(emailTextParams);
		feedbackRL.addView(emailText);

		emailEditText = new EditText(this);
		emailEditText.setId(4);
		emailEditText.setGravity(Gravity.TOP);
		// Suggestions are turned off so the keyboard does not try to autocorrect an email address.
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		emailEditText.setHint("(optional)");
		LayoutParams emailEditTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emailEditTextParams.addRule(RelativeLayout.RIGHT_OF, 3);
		emailEditTextParams.addRule(RelativeLayout.BELOW, 2);
		emailEditTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Aligning with the comment field (id 6) keeps the email and comment inputs in the same
		// column.
		emailEditTextParams.addRule(RelativeLayout.ALIGN_LEFT, 6);
		emailEditText.setLayoutParams(emailEditTextParams);
		feedbackRL.addView(emailEditText);

		//this is for the actual feedback
		StandardTextView commentText = new StandardTextView(this);
		commentText.setId(5);
		commentText.setTextSize(18);
		commentText.setTextColor(getResources().getColor(R.color.Green));
		commentText.setText("Comment: ");
		LayoutParams commentTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commentTextParams.addRule(RelativeLayout.BELOW, 3);
		commentTextParams.addRule(RelativeLayout.BELOW, 4);
		commentTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Baseline alignment with the comment field (id 6) keeps the label level with its first
		// line.
		commentTextParams.addRule(RelativeLayout.ALIGN_BASELINE, 6);
		commentText.setLayoutParams(commentTextParams);
		feedbackRL.addView(commentText);

		commentEditText = new EditText(this);
		commentEditText.setId(6);
		// Eight minimum lines give the comment box a fixed starting height even when empty.
		commentEditText.setMinLines(8);
		commentEditText.setGravity(Gravity.TOP);
		LayoutParams commentEditTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commentEditTextParams.addRule(RelativeLayout.RIGHT_OF, 5);
		commentEditTextParams.addRule(RelativeLayout.BELOW, 4);
		commentEditTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		commentEditText.setLayoutParams(commentEditTextParams);
		feedbackRL.addView(commentEditText);

		//add rl to ll
		feedbackLL.addView(feedbackRL);
		//add ll to parent rl
		rl.addView(feedbackLL);

		//finally add the send button
		Button sendFeedback = new Button(this);
		sendFeedback.setTextColor(getResources().getColor(R.color.White));
		sendFeedback.setBackgroundResource(R.layout.button);
		sendFeedback.setText("Send Feedback");
		sendFeedback.setShadowLayer(2, 1, 1, Color.BLACK);
		sendFeedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//check for required fields first, tell the user if they are not met
				
				//the feedback comment is required
				if(StringUtil.isEmpty(commentEditText.getText().toString())){
					//display error
					if(!isFinishing()){
						PresentationUtil.createDialog(Feedback.this, "Comment Required", "Please enter a comment in the comment text box.");
					}
				}
				else if(!StringUtil.isEmpty(emailEditText.getText().toString()) && !StringUtil.isValidEmailAddress(emailEditText.getText().toString())) {
					//display email validation error
					if(!isFinishing()){
						PresentationUtil.createDialog(Feedback.this, "Invalid Email", "Please check the email address you have entered as it is not valid.");
					}
				}
				else {
					//all required fields are filled in, upload the fields to the server

					if(!isFinishing()){
						//upload data to the server
						FeedbackUploader feedbackUploader = new FeedbackUploader(Feedback.this);
						// The device's Android ID is sent along with the feedback, together with
						// the email text, which may be an empty string.
						String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
						feedbackUploader.sendToServer(getFeedbackTypeForSelection(), commentEditText.getText().toString(), androidId, emailEditText.getText().toString());
					}
				}
			}
		});
		LayoutParams sendFeedbackParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sendFeedbackParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the button under the form block, id 2 within rl.
		sendFeedbackParams.addRule(RelativeLayout.BELOW, 2);
		sendFeedback.setLayoutParams(sendFeedbackParams);
		rl.addView(sendFeedback);

		//add parent to scroll view then add scroll view to parent rl
		sv.addView(rl);
		parentRL.addView(sv);

		//Just load the ad if ads are enabled
		if(Application.isDisplayAds(getApplicationContext())){
			// Create the adView
			ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(3);
			RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,          			
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			// Initiate a generic request to load it with an ad
			AdRequest adReq = new AdRequest();
			// In dev mode the request is marked as a test request.
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			// Added after the scroll view; its ALIGN_PARENT_BOTTOM rule pins it to the bottom, and
			// the scroll view's ABOVE 3 rule keeps the form from running under it.
			parentRL.addView(ad);
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}

		setContentView(parentRL);
		
		// Keeps the soft keyboard hidden when the screen opens, instead of popping it up for the
		// first text field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Maps the spinner position back to a feedback type code, e.g. position 2 returns
	 * getFeedbackTypes()[2].getCode(); this relies on the adapter having been filled in array
	 * order and on the spinner having a selected item.
	 */
	private String getFeedbackTypeForSelection(){
		return DataConstants.getFeedbackTypes()[feedbackTypeSpinner.getSelectedItemPosition()].getCode();
	}

	/**
	 * Hides the ad while the keyboard is up so it does not take space from the form, and shows it
	 * again when the keyboard closes; the isDisplayAds check matches the one that decided whether
	 * ad was created.
	 */
	public void onSoftKeyboardShown(boolean isShowing) {
		if(Application.isDisplayAds(getApplicationContext())){
			ad.setVisibility(isShowing ? View.GONE : View.VISIBLE);
		}
	}
}
