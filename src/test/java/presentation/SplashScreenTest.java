/*
 * Checks where the splash screen sends the user. With no timetable on the SD card it moves on to
 * Welcome; with a timetable file that holds the six required tables it moves on to Home.
 */
package presentation;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import host.AppHost;
import host.AppTest;

import java.io.File;

import org.junit.Test;

import presentation.setup.Welcome;

public class SplashScreenTest extends AppTest {

	@Test
	public void freshInstallMovesOnToWelcome() {
		AppHost.launch(SplashScreen.class);
		AppHost.runTasks();
		assertEquals(Welcome.class.getName(), AppHost.follow().getClass().getName());
	}

	@Test
	public void timetableWithTheSixRequiredTablesMovesOnToHome() {
		File dir = new File(Environment.getExternalStorageDirectory(), "getme2");
		dir.mkdirs();
		// Each table gets one placeholder column; the test shows that the tables' names alone are
		// enough for the splash screen to move on to Home.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "getme2Testville.db"), null);
		for (String table : new String[] { "agency", "stops", "routes", "trips", "stop_times", "calendar" }) {
			db.execSQL("create table " + table + " (x integer)");
		}
		db.close();

		AppHost.launch(SplashScreen.class);
		AppHost.runTasks();
		assertEquals(Home.class.getName(), AppHost.follow().getClass().getName());
	}
}
