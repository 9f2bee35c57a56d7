/*
 * Builds a small SQLite database with the six tables extraction requires and packs it as the 7z
 * archive in the external timetable folder. It then runs SetupDatabaseHelper on a DatabaseSetup
 * activity. The success case expects the database extracted beside the archive and opened with its
 * schema version. It also expects the server's timetable version copied to
 * current_timetable_version, while the cancel case expects none of these.
 */
package source.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import host.AppHost;
import host.AppTest;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import presentation.setup.DatabaseSetup;
import source.db.routes.RoutesFactory;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;

/** The extraction job: the downloaded 7z archive becomes the timetable database. */
public class SetupDatabaseHelperTest extends AppTest {

	private final File dir = new File(Environment.getExternalStorageDirectory(), "getme2");
	private final File extracted = new File(dir, "getme2Testville.db");
	private Activity activity;

	/** Packs a database holding the six required tables as the downloaded archive. */
	@Before
	public void downloadedArchive() throws IOException {
		dir.mkdirs();
		// The temporary file is deleted so that SQLite creates a new database at that path instead
		// of opening an empty file.
		File db = File.createTempFile("timetable", ".db");
		db.delete();
		SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(db, null);
		for (String table : new String[] { "agency", "stops", "routes", "trips", "stop_times", "calendar" }) {
			// Each table only needs to exist, so one integer column is enough.
			sqlite.execSQL("create table " + table + " (x integer)");
		}
		// Version 2 is what getVersion must read back after extraction.
		sqlite.setVersion(2);
		sqlite.close();
		try (SevenZOutputFile out = new SevenZOutputFile(new File(dir, "timetable.7z"))) {
			// The entry name sets the extracted file's name, which the extracted field expects.
			out.putArchiveEntry(out.createArchiveEntry(db, "getme2Testville.db"));
			out.write(java.nio.file.Files.readAllBytes(db.toPath()));
			out.closeArchiveEntry();
		}
		activity = AppHost.launch(DatabaseSetup.class);
		// The server's version is set to 4 so that a successful extraction shows up in
		// current_timetable_version.
		new SystemVariablesFactory(activity).addOrUpdateVariable(new SystemVariable("timetable_version", "4"));
	}

	@Test
	public void archiveIsExtractedIntoTheTimetableFolderAndOpens() {
		new SetupDatabaseHelper(activity).setupDatabase();
		AppHost.runTasks();
		assertEquals("Database extraction successful!", AppHost.dialogMessage());
		assertTrue(extracted.exists());
		assertTrue(new RoutesFactory(activity).doRequiredTablesExist());
		assertEquals(2, new RoutesFactory(activity).getVersion());
		assertEquals("4", new SystemVariablesFactory(activity).retrieveSystemVariable("current_timetable_version").getDescription());
	}

	@Test
	public void cancellingTheProgressDialogStopsTheExtraction() {
		new SetupDatabaseHelper(activity).setupDatabase();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The positive button of the progress dialog cancels the job. After the tasks run there
		// must be no database, no result dialog and no current version.
		progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.runTasks();
		assertFalse(extracted.exists());
		assertSame("no dialog after a cancel", progress, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(new SystemVariablesFactory(activity).retrieveSystemVariable("current_timetable_version"));
	}
}
