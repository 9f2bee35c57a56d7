/*
 * Opens Settings from the Home menu on an installed timetable, then checks the listed preferences,
 * runs the download and extract jobs from there, and shows that two list preferences change a trip
 * search. Each test starts from openSettings, which leaves the activity in the settings field.
 * titles, tap and choose all read that activity's list, so they work only after it has run.
 * plannedTrip passes settings as the context of TimeSelectionHelper, so values picked through
 * choose reach the same search.
 */
package presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import host.AppHost;
import host.AppTest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import presentation.Home;
import presentation.searchByRoute.SearchByRoute;
import source.db.journeyplanner.JourneyPlanner;
import source.db.journeyplanner.Journies;
import source.db.stoptimes.StopTimeFromTo;
import source.helpers.TimeSelectionHelper;

/** J9: menu › Settings, its jobs, and the preferences the searches read. */
public class SettingsTest extends AppTest {

	private Settings settings;

	@Before
	public void openSettings() {
		AppHost.installTimetable();
		Home home = AppHost.launch(Home.class);
		AppHost.runTasks();
		shadowOf(home).clickMenuItem(R.id.settingsText);
		settings = (Settings) AppHost.follow();
	}

	/** The titles of the preferences the screen lists. */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Preference) adapter.getItem(i)).getTitle().toString());
		}
		return titles;
	}

	/** Taps the preference with this title, then lets the app's work run. */
	private void tap(String title) {
		ListView list = settings.getListView();
		// The row is found by its title's position in titles(), so the tap follows the title even
		// if the preference order changes.
		int position = titles().indexOf(title);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.runTasks();
	}

	/** Taps a list preference and picks one of its entries. */
	private void choose(String title, String entry) {
		tap(title);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter entries = dialog.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Entries are matched by their shown text, such as "10 minutes", not by their stored
			// values.
			if (entry.equals(entries.getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		AppHost.runTasks();
	}

	@Test
	public void everyPreferenceIsShownAndDownloadAndExtractRunTheirJobs() {
		assertEquals(List.of("Update Check", "Download Timetable", "Extract Database", "Update Interval", "Look Ahead",
				"Transfer Delay", "Nearby Stop Distance", "Gestures", "Back Button", "Send Error Information"), titles());

		tap("Download Timetable");
		AppHost.answer("Yes");
		assertEquals("Timetable download successful!", AppHost.dialogMessage());
		tap("Extract Database");
		assertEquals("Database extraction successful!", AppHost.dialogMessage());
	}

	/** Plans the sample trip (bus 10 from 1 to 4, ferry from 4 to 12): its days and shortest transfer in minutes. */
	private String plannedTrip() {
		SearchByRoute search = new SearchByRoute();
		search.setSearchTime(new Date());
		JourneyPlanner[] legs = { new JourneyPlanner("RTE-10", 1, 4, 0, null, 0, false), new JourneyPlanner("RTE-F1", 4, 12, 0, null, 1, false) };
		Set<Integer> days = new HashSet<Integer>();
		long shortest = Long.MAX_VALUE;
		for (Journies journey : new TimeSelectionHelper(settings).getStopTimesForJourney(search, false, legs)) {
			StopTimeFromTo[] times = journey.getStopTimes();
			Calendar departure = Calendar.getInstance();
			departure.setTime(times[0].getFromArrivalDateTime());
			// Days are counted as distinct day-of-year values of each journey's first departure,
			// so several journeys on one day count once.
			days.add(departure.get(Calendar.DAY_OF_YEAR));
			// The wait is the ferry's arrival at its first stop minus the bus's arrival at stop 4,
			// in whole minutes. A bus in at :14 and a ferry at :20 give 360000 ms / 60000 = 6.
			shortest = Math.min(shortest, (times[1].getFromArrivalDateTime().getTime() - times[0].getToArrivalDateTime().getTime()) / 60000);
		}
		return days.size() + " days, " + shortest + " min";
	}

	@Test
	public void lookAheadAndTransferDelayChangeTheTripSearch() {
		assertEquals("2 days, 6 min", plannedTrip());
		choose("Look Ahead", "2 extra days");
		// With a 10 minute delay, the :20 ferry comes 6 minutes after the :14 bus, which is too
		// soon. The shortest wait becomes the :50 ferry, 36 minutes, and the two extra days raise
		// the days searched from 2 to 3.
		choose("Transfer Delay", "10 minutes");
		assertEquals("3 days, 36 min", plannedTrip());
	}
}
