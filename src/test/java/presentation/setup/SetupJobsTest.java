/*
 * Walks the first-run setup against StandInServer. Welcome gathers the settings and opens
 * TimetableDownload, which saves the archive and leads to DatabaseSetup. Its extraction leads to
 * SetupComplete and then Home. The server is started before each test and its timetable version is
 * reset afterwards, so a test that raises the version leaves the next one on the starting version.
 * Most tests reach TimetableDownload through timetableDownload(), as a user would, before they
 * change the stored system variables.
 */
package presentation.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import host.AppHost;
import host.AppTest;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import presentation.Home;
import presentation.VariableBasedTextConstants;
import presentation.settings.Settings;
import source.db.routes.RoutesFactory;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.helpers.LocalSettingsHelper;
import standin.StandInServer;

/** The first run against the stand-in server: J2-J8. */
public class SetupJobsTest extends AppTest {

	@Before
	public void startServer() {
		StandInServer.start();
	}

	@After
	public void resetServer() {
		StandInServer.resetTimetableVersion();
	}

	private static File archive() {
		// The download is expected at this path under external storage, and the download test
		// compares its length with the server's archive size.
		return new File(Environment.getExternalStorageDirectory(), "getme2/timetable.7z");
	}

	/** Welcome › Next, as a user starts setup. */
	private static Activity timetableDownload() {
		AppHost.tap(AppHost.launch(Welcome.class), "Next");
		return AppHost.follow();
	}

	@Test
	public void welcomeGathersTheSettingsAndOpensTimetableDownload() {
		assertEquals(TimetableDownload.class, timetableDownload().getClass());
	}

	@Test
	public void settingsErrorsAreShown() {
		assertEquals("Nowhere is not supported yet",
				new LocalSettingsHelper(RuntimeEnvironment.getApplication()).retrieveAndUpdateLocalSettings("Nowhere", false));

		// With the server stopped, gathering the settings on Next fails and shows the error
		// dialog. The finally block restarts the server even when the assertion fails, leaving it
		// as startServer did.
		StandInServer.stop();
		try {
			AppHost.tap(AppHost.launch(Welcome.class), "Next");
			assertEquals("Unable to gather local settings, please try again later", AppHost.dialogMessage());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void licenceDetailsShowTheServersLicence() {
		AppHost.tap(timetableDownload(), "View Licence Details");
		assertTrue(AppHost.dialogMessage(), AppHost.dialogMessage().startsWith("The Testville Transit timetable is sample data."));
	}

	@Test
	public void downloadSavesTheArchiveThenNextOpensDatabaseSetup() {
		Activity screen = timetableDownload();
		AppHost.tap(screen, "Download Timetable");
		// The confirmation ends with the archive size in megabytes, and the archive here reads as
		// 0.0 MB.
		assertTrue(AppHost.dialogMessage(), AppHost.dialogMessage().endsWith("The download is 0.0 MB"));
		AppHost.answer("Yes");
		assertEquals("Timetable download successful!", AppHost.dialogMessage());
		// Comparing lengths checks that the whole archive was written, not only that a file
		// exists.
		assertEquals(StandInServer.archiveSize(), archive().length());

		AppHost.tap(screen, "Next");
		assertEquals(DatabaseSetup.class, AppHost.follow().getClass());
	}

	@Test
	public void downloadErrorsAreShown() {
		Activity screen = timetableDownload();
		// A size of "12 KB" makes the tap fail at once with the connection error and no
		// confirmation to answer. The plain "12" below does reach the Yes prompt.
		new SystemVariablesFactory(screen).addOrUpdateVariable(new SystemVariable("timetable_size", "12 KB"));
		AppHost.tap(screen, "Download Timetable");
		assertEquals("Unable to establish a connection, please try again later", AppHost.dialogMessage());

		new SystemVariablesFactory(screen).addOrUpdateVariable(new SystemVariable("timetable_size", "12"));
		// Removed external storage lets the confirmation through, but the download then ends with
		// the SD card error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppHost.tap(screen, "Download Timetable");
		AppHost.answer("Yes");
		assertEquals("No SD card found, please insert an SD card into your device", AppHost.dialogMessage());

		// a server that can't be reached
		new SystemVariablesFactory(screen).addOrUpdateVariable(new SystemVariable("timetable_address", "http://offline.example/t.7z"));
		AppHost.tap(screen, "Download Timetable");
		AppHost.answer("Yes");
		assertEquals("Unable to access timetable data, please check your Internet connection and try again", AppHost.dialogMessage());
	}

	@Test
	public void extractionNeedsTheDownloadThenOpensTheTimetable() {
		Activity screen = timetableDownload();
		// DatabaseSetup is started beside the download screen, so one test can try extraction both
		// before and after the archive exists.
		Activity setup = AppHost.start(new Intent(screen, DatabaseSetup.class));
		AppHost.tap(setup, "Extract Database");
		assertEquals("Timetable not found, please download timetable by selecting 'Download Timetable'", AppHost.dialogMessage());

		AppHost.tap(screen, "Download Timetable");
		AppHost.answer("Yes");
		AppHost.tap(setup, "Extract Database");
		assertEquals("Database extraction successful!", AppHost.dialogMessage());
		// Success is checked in the database as well as in the dialog: the required tables must
		// exist after extraction.
		assertTrue(new RoutesFactory(setup).doRequiredTablesExist());

		AppHost.tap(setup, "Next");
		assertEquals(SetupComplete.class, AppHost.follow().getClass());
	}

	@Test
	public void setupTextGivesTheMaximumTimeWhenOnlyThatIsKnown() {
		// With min_setup_time deleted, the text must give only the maximum, as "up to 3 minutes",
		// and the same text must appear on the DatabaseSetup screen.
		new SystemVariablesFactory(timetableDownload()).deleteSystemVariable("min_setup_time");
		Activity setup = AppHost.launch(DatabaseSetup.class);
		String text = new VariableBasedTextConstants(setup).getDatabaseSetupText();
		assertTrue(text, text.startsWith("Extracting the database may take up to 3 minutes."));
		assertNotNull(AppHost.findText(setup.getWindow().getDecorView(), text));
	}

	@Test
	public void consentCheckboxStoresErrorSending() {
		Activity setup = AppHost.launch(DatabaseSetup.class);
		CheckBox consent = (CheckBox) AppHost.findText(setup.getWindow().getDecorView(), "Yes! I'm fine with error information being sent");
		assertTrue(consent.isChecked());
		consent.performClick();
		// getBoolean defaults to true here, so a false can only come from a value the checkbox
		// stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(setup).getBoolean("ErrorSending", true));
	}

	@Test
	public void finishOpensHome() {
		AppHost.installTimetable();
		AppHost.tap(AppHost.launch(SetupComplete.class), "Finish");
		assertEquals(Home.class, AppHost.follow().getClass());
	}

	@Test
	public void updateCheckSaysCurrentOrOffersTheNewTimetable() {
		AppHost.installTimetable();
		AppHost.launch(Home.class);
		AppHost.runTasks();
		// The first Home launch runs an update check, and with the server on its starting version
		// it reports the timetable as current.
		assertEquals("You have the latest timetable", AppHost.dialogMessage());

		StandInServer.setTimetableVersion(2);
		Settings settings = AppHost.launch(Settings.class);
		settings.getPreferenceScreen().findPreference("UpdateCheck");
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.getPreferenceScreen().findPreference("UpdateCheck"));
		AppHost.runTasks();
		assertEquals("A new timetable has been found, would you like to use the setup guide to update to the latest timetable?", AppHost.dialogMessage());
		AppHost.answer("Yes");
		// Answering Yes must start TimetableDownload with the TimetableUpdate extra set to true.
		Intent next = AppHost.nextStarted();
		assertEquals(TimetableDownload.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("TimetableUpdate", false));

		// the user leaves Settings while the check runs: no dialog on the closing screen
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.getPreferenceScreen().findPreference("UpdateCheck"));
		settings.finish();
		AppHost.runTasks();
		// Settings is finished before the tasks run, so no result dialog appears and the latest
		// alert dialog is still a ProgressDialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}
}
