package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Queue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import presentation.setup.DatabaseSetup;
import source.Application;
import source.helpers.DownloadTimetableHelper;
import source.helpers.LocalSettingsHelper;
import source.helpers.SetupDatabaseHelper;
import standin.StandInServer;

/**
 * The host's part of running the app in Robolectric: the device state (a mounted SD card), the
 * background work of the app's AsyncTasks (held in a queue and run when asked), starting the
 * activities the app asks for, and finding views by their text as a user would.
 */
public final class AppHost {

	/**
	 * Static, so the queue outlives a single test; prepareDevice clears it before each test.
	 */
	private static final Queue<Runnable> background = new ArrayDeque<Runnable>();

	private AppHost() {
	}

	/**
	 * Mounts the SD card, gives the app the device's SAX parser and holds the app's background
	 * work until {@link #runTasks()}.
	 */
	public static void prepareDevice() {
		// Must be set before the app first asks for a SAX parser, since the factory is looked up
		// through this property.
		System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceSaxParserFactory.class.getName());
		// a spinner tells its listener of a new selection once, on layout, as on the device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// a new process: the app's cached database version is not known yet
		ReflectionHelpers.setStaticField(Application.class, "DB_VERSION", -1);
		// The app's SD card checks see mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		background.clear();
		// From here on, each AsyncTask's background work waits in the queue and runs only in
		// runTasks or runBackgroundWork.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/** Runs the held background work and the main looper until both are quiet. */
	public static void runTasks() {
		do {
			// Idling the main looper first lets queued UI work post more background tasks before
			// the queue is polled.
			shadowOf(Looper.getMainLooper()).idle();
			// One task per pass, so results it posts to the main looper are handled before the
			// next task runs.
			Runnable task = background.poll();
			if (task != null) {
				task.run();
			}
		} while (!background.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the held background work alone; what it hands back waits on the main looper. */
	public static void runBackgroundWork() {
		// Tasks queued while this runs are run too, since polling goes on until the queue is
		// empty. The main looper is never idled here.
		for (Runnable task = background.poll(); task != null; task = background.poll()) {
			task.run();
		}
	}

	/** Starts an activity as the launcher or the system would, up to resumed and visible. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		// An explicit intent for type, with no extras.
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		// Each call takes the intent off the recorded list, so the next call returns the following
		// one, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next activity the app asked for; fails when it asked for none. */
	public static Activity follow() {
		Intent next = nextStarted();
		assertNotNull("no activity was started", next);
		return start(next);
	}

	public static Activity start(Intent intent) {
		try {
			// The intent must name an explicit component; an implicit intent has no component and
			// fails here.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first view under root whose text equals text, or null. */
	public static TextView findText(View root, String text) {
		// contentEquals compares characters, so styled text also matches. The search is
		// depth-first in child order, and the first match wins.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing text in the activity's window, then lets the app's work run. */
	public static void tap(Activity activity, String text) {
		TextView view = findText(activity.getWindow().getDecorView(), text);
		assertNotNull("nothing shows \"" + text + "\"", view);
		view.performClick();
		runTasks();
	}

	/** The message of the latest alert dialog the app showed. */
	public static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the button showing text on the latest dialog, then lets the app's work run. */
	public static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the three standard buttons are searched, not list items or custom views.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			// The latest dialog must be an AlertDialog, or this cast throws.
			android.widget.Button button = ((AlertDialog) dialog).getButton(which);
			if (button != null && text.contentEquals(button.getText())) {
				button.performClick();
				runTasks();
				return;
			}
		}
		throw new AssertionError("the latest dialog has no button \"" + text + "\"");
	}

	/**
	 * Installs the stand-in server's timetable as the app does: gathers the local settings,
	 * downloads the archive and extracts the database, through the app's own helpers.
	 */
	public static void installTimetable() {
		// The server must be running before the settings and download steps contact it.
		StandInServer.start();
		Activity activity = launch(DatabaseSetup.class);
		new LocalSettingsHelper(activity).retrieveAndUpdateLocalSettings(Application.getLocation(activity), false);
		new DownloadTimetableHelper(activity).getTimetableSizeAndDownload();
		// Confirms the dialog getTimetableSizeAndDownload shows; answer then runs the held
		// background work.
		answer("Yes");
		new SetupDatabaseHelper(activity).setupDatabase();
		// Extraction runs in the held background work and reports through a dialog, checked next.
		runTasks();
		// The exact message text is the success test; any other message becomes the failure text.
		if (!"Database extraction successful!".equals(dialogMessage())) {
			throw new AssertionError(dialogMessage());
		}
		activity.finish();
	}
}
