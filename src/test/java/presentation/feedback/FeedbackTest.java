package presentation.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import GetMe2.source.R;

import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import host.AppHost;
import host.AppTest;
import host.Screens;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import presentation.Home;
import standin.StandInServer;

/** J25: menu › Feedback checks the fields and posts them to the feedback server. */
public class FeedbackTest extends AppTest {

	/**
	 * Opened fresh before each test by openFeedback.
	 */
	private Feedback feedback;

	@Before
	public void openFeedback() {
		AppHost.installTimetable();
		StandInServer.clearFeedback();
		Home home = AppHost.launch(Home.class);
		AppHost.runTasks();
		shadowOf(home).clickMenuItem(R.id.feedbackText);
		feedback = (Feedback) AppHost.follow();
	}

	/** Fills in the form and taps Send Feedback; returns the title of the dialog shown. */
	private String send(String email, String comment) {
		((EditText) feedback.findViewById(4)).setText(email);
		((EditText) feedback.findViewById(6)).setText(comment);
		// The result is the title of the latest alert dialog, which tells the validation errors
		// apart from success; send relies on the form's numeric view ids, 4 for the email and 6
		// for the comment.
		AppHost.tap(feedback, "Send Feedback");
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void checkedFeedbackIsPostedToTheServer() {
		// the keyboard edits the email field as text
		EditorInfo email = new EditorInfo();
		// The class bits of the input type are masked out, so extra flags on the field do not
		// affect the check.
		feedback.findViewById(4).onCreateInputConnection(email);
		assertEquals(InputType.TYPE_CLASS_TEXT, email.inputType & InputType.TYPE_MASK_CLASS);

		// An empty comment is reported even when the email is valid, and an email without @ is
		// rejected even when a comment is present.
		assertEquals("Comment Required", send("rider@example.com", ""));
		assertEquals("Invalid Email", send("rider.example.com", "More ferries & trams"));

		// the device's id, which every Android device has
		Settings.Secure.putString(feedback.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Selecting item 1 makes the type posted feature.
		Screens.find(feedback.getWindow().getDecorView(), Spinner.class, null).setSelection(1);
		assertEquals("Feedback Sent!", send("rider@example.com", "More ferries & trams"));
		List<Map<String, String>> received = StandInServer.feedback();
		assertEquals(1, received.size());
		// The comment's & arrives as &amp;, so the app escapes it before posting; map equality
		// also proves no other fields were sent.
		assertEquals(Map.of("type", "feature", "app", "Testville Timetable", "comment", "More ferries &amp; trams",
				"androidid", "9774d56d682e549c",
				"email", "rider@example.com"), received.get(0));
	}

	@Test
	public void feedbackWithoutTheServerSaysSo() {
		StandInServer.stop();
		try {
			send("", "More ferries");
			assertEquals("Unable to send feedback, please try again later.", AppHost.dialogMessage());
		} finally {
			StandInServer.start();
		}
	}
}
