/*
 * Drives the four search-by-route tabs against the sample timetable installed before each test:
 * Route, Stop, Time and Details. It also drives the stop-selection map that the Stop tab starts
 * for a result. open launches the tab host, and tab returns its current embedded activity, from
 * which list, stops and find read views. Several tests edit the installed SQLite file with
 * changeTimetable or corrupt, so the screens read the altered data. corrupt, changeTimetable and
 * CORRUPT are public and also used by the location and favourite tests.
 */
package presentation.searchByRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import GetMe2.source.R;

import host.AppHost;
import host.AppTest;
import host.Screens;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import source.db.stoptimes.StopTimeFromTo;
import source.db.trips.TripsFactory;
import source.util.DateUtil;

/** Search by route: J10-J14 through the four tabs, on the installed sample timetable. */
public class SearchByRouteTest extends AppTest {

	private SearchByRouteTabWidget tabs;

	@Before
	public void install() {
		// Runs before every test, so each starts from a fresh copy that changeTimetable and
		// corrupt may then alter.
		AppHost.installTimetable();
	}

	private void open() {
		tabs = AppHost.launch(SearchByRouteTabWidget.class);
		AppHost.runTasks();
	}

	private Activity tab() {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Exact text of the dialog shown when a read hits a corrupt database; tests compare
	 * dialogMessage with it.
	 */
	public static final String CORRUPT = "Unfortunately the database is corrupt, have you been having trouble with your SD card? "
			+ "A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.";

	/** Overwrites the table's first page on the card with junk, as a failing SD card might. */
	public static void corrupt(String table) throws IOException {
		File db = new File(Environment.getExternalStorageDirectory(), "getme2/getme2Testville.db");
		SQLiteDatabase open = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		long page = DatabaseUtils.longForQuery(open, "SELECT rootpage FROM sqlite_master WHERE name = ?", new String[] { table });
		int size = (int) DatabaseUtils.longForQuery(open, "PRAGMA page_size", null);
		open.close();
		try (RandomAccessFile file = new RandomAccessFile(db, "rw")) {
			byte[] junk = new byte[size];
			Arrays.fill(junk, (byte) 0x7F);
			// SQLite numbers pages from 1, so page p starts at byte (p - 1) * size; with size
			// 4096, root page 3 starts at byte 8192.
			file.seek((page - 1) * size);
			// A full page of one repeated filler byte replaces the table's root page, so the next
			// read of that table fails.
			file.write(junk);
		}
	}

	public static void changeTimetable(String sql) {
		File db = new File(Environment.getExternalStorageDirectory(), "getme2/getme2Testville.db");
		// Runs one statement on the installed file; tests call it before open so the screens load
		// the changed rows, or after open so only later queries see them.
		SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE).execSQL(sql);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type, int n) {
		if (type.isInstance(root) && n == 0) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View child = ((ViewGroup) root).getChildAt(i);
				T found = find(child, type, n);
				if (found != null) {
					return found;
				}
				n -= count(child, type);
			}
		}
		return null;
	}

	private static int count(View root, Class<?> type) {
		// Counts the root itself and every descendant of the type; find relies on this to skip
		// whole subtrees.
		int n = type.isInstance(root) ? 1 : 0;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				n += count(((ViewGroup) root).getChildAt(i), type);
			}
		}
		return n;
	}

	private ListView list() {
		return find(tab().getWindow().getDecorView(), ListView.class, 0);
	}

	private String routes() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list().getCount(); i++) {
			// Each item is a RouteData, and its route field is the name shown, so the rows join as
			// "10 11 40".
			names.append(((RouteData) list().getItemAtPosition(i)).route).append(' ');
		}
		return names.toString().trim();
	}

	/** Taps the route's row on the Route tab. */
	private void pickRoute(String name) {
		// list() is read afresh on each call, so it always reflects the tab that is current at
		// that moment.
		for (int i = 0; i < list().getCount(); i++) {
			if (name.equals(((RouteData) list().getItemAtPosition(i)).route)) {
				// Clicks by position with no row view, which still fires the item listener;
				// runTasks lets the next tab load.
				list().performItemClick(null, i, i);
				AppHost.runTasks();
				return;
			}
		}
		fail("no route " + name);
	}

	/** The From (4) or To (6) spinner of the Stop tab. */
	private Spinner stops(int id) {
		return (Spinner) tab().findViewById(id);
	}

	private static String items(Spinner spinner) {
		StringBuilder names = new StringBuilder();
		// Appends each entry with a trailing '|', for example "Harbour Interchange|Island Wharf|".
		for (int i = 0; i < spinner.getCount(); i++) {
			names.append(spinner.getItemAtPosition(i)).append('|');
		}
		return names.toString();
	}

	@Test
	public void routeTabListsTodaysRoutesFiltersThemAndOpensTheStops() {
		open();
		assertEquals("10 11 40 F1 T1", routes());
		View root = tab().getWindow().getDecorView();
		CheckBox bus = find(root, CheckBox.class, 0);
		int shown = 0;
		// Of the first eight check boxes in tree order, four are visible.
		for (int i = 0; i < 8; i++) {
			shown += find(root, CheckBox.class, i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(4, shown);

		// Unticking the first box drops routes 10 and 11; typing "rail" then narrows the rest to
		// T1, and Clear empties the text and restores the three routes.
		bus.performClick();
		AppHost.runTasks();
		assertEquals("40 F1 T1", routes());
		EditText text = find(root, EditText.class, 0);
		text.setText("rail");
		assertEquals("T1", routes());
		AppHost.tap(tab(), "Clear");
		assertEquals("", text.getText().toString());
		assertEquals("40 F1 T1", routes());

		pickRoute("F1");
		// Picking F1 switches to the Stop tab, with its two stops in the From spinner.
		assertEquals(SearchByRouteTabWidget.STOP_SELECTION_INDEX, tabs.getCurrentTab());
		assertEquals("Harbour Interchange|Island Wharf|", items(stops(4)));
	}

	@Test
	public void textTypedWhileTheRoutesLoadFiltersTheListThatIsTapped() {
		tabs = AppHost.launch(SearchByRouteTabWidget.class);
		// Only background work runs and the latest dialog is cancelled, so the text is typed
		// before the list's queued UI tasks run; the list that finally shows must still be
		// filtered.
		AppHost.runBackgroundWork();
		ShadowDialog.getLatestDialog().cancel();
		find(tab().getWindow().getDecorView(), EditText.class, 0).setText("rail");
		AppHost.runTasks();
		assertEquals("T1", routes());
		pickRoute("T1");
		assertEquals("T1", tabs.getSearchDetails().getSelectedRoute().getRouteShortName());
	}

	@Test
	public void aRouteColourOfThreeDigitsDrawsThePlainBackground() {
		// Gives route 10 a three-character colour; idling the main looper draws the rows, and row
		// 0 still shows route 10's name.
		changeTimetable("UPDATE routes SET route_color = 'ABC' WHERE route_id = 10");
		open();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", ((TextView) list().getChildAt(0).findViewById(R.id.route)).getText().toString());
	}

	@Test
	public void aCorruptTimetableIsReportedWhenTheRoutesLoad() throws IOException {
		// The calendar table is spoiled before the Route tab reads it.
		corrupt("calendar");
		open();
		assertEquals(CORRUPT, AppHost.dialogMessage());
	}

	@Test
	public void routeWithoutTripsIsUnavailable() {
		open();
		// Route 11's trips are deleted after the list loaded, so the pick finds none; the dialog
		// names the route and the tabs stay on the Route tab.
		changeTimetable("DELETE FROM trips WHERE route_id = 11");
		pickRoute("11");
		assertEquals("11 - Harbour Interchange - University service currently unavailable.", AppHost.dialogMessage());
		assertEquals(SearchByRouteTabWidget.ROUTE_SELECTION_INDEX, tabs.getCurrentTab());
	}

	@Test
	public void stopTabChoosesStopsThenFindTimesListsThem() {
		// With timepoint 0 at stop 3, Park Ave is hidden while only timed stops are shown, and the
		// option's tap lists it again.
		changeTimetable("UPDATE stop_times SET timepoint = 0 WHERE stop_id = 3");
		open();
		pickRoute("10");
		StopSelection stop = (StopSelection) tab();
		assertEquals("University", stop.headsign.getText().toString());
		assertEquals("Central Bus Station|Market St|Harbour Interchange|University|", items(stops(4)));
		AppHost.tap(stop, "Only show timed stops?");
		assertEquals("Central Bus Station|Market St|Park Ave|Harbour Interchange|University|", items(stops(4)));
		// Choosing University as the To stop updates the summary line; Find Times then lists only
		// times ending at stop id 5.
		Screens.choose(stops(6), "University");
		assertNotNull(AppHost.findText(stop.getWindow().getDecorView(), "10 (and alternate services) from Central Bus Station to University"));

		AppHost.tap(stop, "Find Times");
		assertEquals(SearchByRouteTabWidget.TIME_SELECTION_INDEX, tabs.getCurrentTab());
		for (StopTimeFromTo time : tabs.getSearchDetails().getStopTimes()) {
			assertEquals(5, time.getToStopId());
		}
	}

	@Test
	public void twoStopsOfOneNameAreToldApartByWhereTheyLie() {
		// Park Ave becomes a second Market St, 850 m west of the first
		changeTimetable("UPDATE stops SET stop_name = 'Market St', stop_lat = 40.75251, stop_lon = -74.0 WHERE stop_id = 3");
		open();
		pickRoute("10");
		// Two stops with one name are listed with (East) and (West) suffixes, in route order.
		assertEquals("Central Bus Station|Market St (East)|Market St (West)|Harbour Interchange|University|", items(stops(4)));
	}

	@Test
	public void arrowsSwitchTheDirection() {
		open();
		pickRoute("T1");
		Screens.choose(stops(6), "Airport");
		// View 7 switches direction; on T1 the From and To stops swap and the headsign becomes
		// Central Rail.
		tab().findViewById(7).performClick();
		AppHost.runTasks();
		assertEquals("Airport", stops(4).getSelectedItem());
		assertEquals("Central Rail", stops(6).getSelectedItem());
		assertEquals("Central Rail", ((StopSelection) tab()).headsign.getText().toString());

		// a bus switches to the nearest stops the other way, and a second switch goes back
		tabs.switchTab(0);
		pickRoute("10");
		Screens.choose(stops(6), "University");
		tab().findViewById(7).performClick();
		AppHost.runTasks();
		assertEquals("University", stops(4).getSelectedItem());
		assertEquals("Central Bus Station", stops(6).getSelectedItem());
		tab().findViewById(7).performClick();
		AppHost.runTasks();
		assertEquals("Central Bus Station", stops(4).getSelectedItem());
		assertEquals("University", stops(6).getSelectedItem());

		tabs.switchTab(0);
		pickRoute("11");
		// Route 11 cannot switch, so only a toast appears.
		tab().findViewById(7).performClick();
		assertEquals("Sorry, unable to switch service direction.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the first ItemizedOverlay on the map, which holds the stop markers.
	 */
	private static ItemizedOverlay<?> markers(MapView map) {
		for (Overlay layer : map.getOverlays()) {
			if (layer instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) layer;
			}
		}
		throw new AssertionError("no markers");
	}

	/** Taps the marker of the named stop on the map, as a finger would. */
	private static void tapStop(MapView map, String stop) {
		ItemizedOverlay<?> markers = markers(map);
		for (int i = 0; i < markers.size(); i++) {
			if (stop.equals(markers.getItem(i).getTitle())) {
				// The marker's point is projected to screen pixels, and the tap lands 2 px right
				// of and below it.
				Point at = map.getProjection().toPixels(markers.getItem(i).getPoint(), null);
				at.offset(2, 2);
				Screens.tap(map, at);
				return;
			}
		}
		fail("no marker for " + stop);
	}

	private static int lines(MapView map) {
		int n = 0;
		for (Overlay layer : map.getOverlays()) {
			// Each DirectionPathOverlay is one drawn line piece.
			n += layer instanceof DirectionPathOverlay ? 1 : 0;
		}
		return n;
	}

	/** Stop tab › "Select Stop via Map": the map screen the app starts for a result. */
	private Activity stopMap() {
		AppHost.tap(tab(), "Select Stop via Map");
		// The Stop tab starts the map for a result through the tab host, so the intent is taken
		// from the host's shadow, started by hand and kept for the reply.
		intentForMap = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		Activity map = AppHost.start(intentForMap);
		AppHost.runTasks();
		return map;
	}

	/**
	 * Request intent of the last map started; receiveResult needs it to route the map's reply
	 * back.
	 */
	private Intent intentForMap;

	private static void pick(Activity map, String stop, String button) {
		tapStop(find(map.getWindow().getDecorView(), MapView.class, 0), stop);
		// Tapping a marker opens a dialog, and the button chosen marks that stop as Depart or
		// Arrive.
		AppHost.answer(button);
	}

	@Test
	public void mapSetsTheStopsOfTheStopTab() {
		open();
		pickRoute("10");
		Activity map = stopMap();
		MapView view = find(map.getWindow().getDecorView(), MapView.class, 0);
		assertTrue(lines(view) > 0);
		tapStop(view, "University");
		// The dialog title names the stop and the colour of its line.
		assertEquals("University (red line)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		AppHost.answer("Arrive");
		pick(map, "Market St", "Depart");
		AppHost.tap(map, "Set Stops");
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

		// The map's result is delivered to the Stop tab as if the map had finished, and its
		// spinners take the picked stops.
		shadowOf(tab()).receiveResult(intentForMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		AppHost.runTasks();
		assertEquals("Market St", stops(4).getSelectedItem());
		assertEquals("University", stops(6).getSelectedItem());
	}

	@Test
	public void mapChecksTheChosenStops() {
		// bus 10 serves Market St only outbound and Harbour Interchange only inbound; bus 11 ends
		// where it starts
		changeTimetable("DELETE FROM stop_times WHERE trip_id IN (SELECT trip_id FROM trips WHERE route_id = 10 AND direction_id = 1) AND stop_id = 2"
				+ " OR trip_id IN (SELECT trip_id FROM trips WHERE route_id = 10 AND direction_id = 0) AND stop_id = 4"
				+ " OR trip_id IN (SELECT trip_id FROM trips WHERE route_id = 11) AND stop_id = 5");
		// After the edit, Set Stops refuses a departure alone, then stops in opposite directions,
		// then a departure after the arrival, and the map never finishes.
		open();
		pickRoute("10");
		Activity map = stopMap();
		pick(map, "Market St", "Depart");
		AppHost.tap(map, "Set Stops");
		assertEquals("Departure and Arrival stops are required, please select both or choose Cancel", AppHost.dialogMessage());
		pick(map, "Harbour Interchange", "Arrive");
		AppHost.tap(map, "Set Stops");
		assertTrue(AppHost.dialogMessage().startsWith("The selected stops are for sevices running in opposite directions!"));
		pick(map, "Central Bus Station", "Arrive");
		AppHost.tap(map, "Set Stops");
		assertEquals("The selected Departure stop is after the selected Arrival stop, please check your selected stops", AppHost.dialogMessage());
		assertFalse(map.isFinishing());

		// On route 11's map, Set Stops with nothing picked asks for a departure first.
		open();
		pickRoute("11");
		map = stopMap();
		AppHost.tap(map, "Set Stops");
		assertEquals("A Departure stop is required, please select one or choose Cancel", AppHost.dialogMessage());
	}

	/** Route 10 from Central Bus Station to University, alternate services as set: the Time tab. */
	private Activity times(boolean alternates) {
		open();
		pickRoute("10");
		Screens.choose(stops(6), "University");
		if (!alternates) {
			// Alternate services are on by default, so tapping the option turns them off.
			AppHost.tap(tab(), "Show alternate services?");
		}
		AppHost.tap(tab(), "Find Times");
		return tab();
	}

	/** A row of the times list as the list draws it: the first whose first leg is or is not a through service. */
	private View row(boolean through) {
		for (int i = 0; i < list().getCount(); i++) {
			// A first leg with route2 set is a through service into another route; getView draws
			// the row exactly as the list would.
			if ((((TimeData) list().getItemAtPosition(i)).timeDataItem[0].route2 != null) == through) {
				return list().getAdapter().getView(i, null, list());
			}
		}
		throw new AssertionError("no row");
	}

	private static void shows(View row, String... texts) {
		for (String text : texts) {
			assertNotNull(text, AppHost.findText(row, text));
		}
	}

	@Test
	public void timeTabListsDirectAndThroughServicesAndExtendsByADay() {
		Activity times = times(true);
		// today and the look-ahead day, each with 18 direct trips and 16 through the block
		assertEquals(68, tabs.getSearchDetails().getStopTimes().length);
		shows(row(false), "10", "Central Bus Station", "1 Station Sq, Testville", "University", "100 College Rd, Testville", "24 min trip", "2.81 km");
		shows(row(true), "Market St", "University", "10 becomes route 11 at Harbour Interchange", "26 min trip", "2.54 km");

		AppHost.tap(times, "Extend Search by One Day");
		// Extending adds a third day of 34 times to the 68 already listed.
		assertEquals(102, tabs.getSearchDetails().getStopTimes().length);
	}

	@Test
	public void withoutAlternateServicesTheRoutesThroughServicesStay() {
		times(false);
		int through = 0;
		// Every trip listed runs in direction 0, and the 32 through services, 16 for each of two
		// days, all start at stop 1.
		for (StopTimeFromTo time : tabs.getSearchDetails().getStopTimes()) {
			// no trip of the other direction (University to Central) is listed
			assertEquals(0, new TripsFactory(tabs).retrieveByTripId(time.getTripIdInt()).getDirectionId());
			if (time.isTransfer()) {
				through++;
				assertEquals(1, time.getFromStopId());
			}
		}
		assertEquals(32, through);
	}

	@Test
	public void aCalendarExceptionRemovesTheServiceOnItsDay() {
		// Every calendar_dates row is moved to today, written in yyyyMMdd form, before the times
		// are searched.
		changeTimetable("UPDATE calendar_dates SET date = " + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		times(true);
		// only the look-ahead day runs
		assertEquals(34, tabs.getSearchDetails().getStopTimes().length);
		for (StopTimeFromTo time : tabs.getSearchDetails().getStopTimes()) {
			// Date.getDate gives the day of the month, so each time must fall on tomorrow.
			assertEquals(DateUtil.addDays(new Date(), 1).getDate(), time.getFromArrivalDateTime().getDate());
		}
	}

	@Test
	public void noServicesShowsTheClock() {
		// With the service off on every weekday, the Time tab shows the empty message and its
		// sibling at index 1, and hides the list.
		changeTimetable("UPDATE calendar SET monday = 0, tuesday = 0, wednesday = 0, thursday = 0, friday = 0, saturday = 0, sunday = 0");
		Activity times = times(true);
		TextView none = AppHost.findText(times.getWindow().getDecorView(), "No services found for selected trip");
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.VISIBLE, ((ViewGroup) none.getParent()).getChildAt(1).getVisibility());
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void detailsShowTheTripAndTheOtherServicesAtItsStops() {
		times(true);
		for (int i = 0; i < list().getCount(); i++) {
			// Opens the first direct row, whose first leg has no route2.
			if (((TimeData) list().getItemAtPosition(i)).timeDataItem[0].route2 == null) {
				list().performItemClick(null, i, i);
				break;
			}
		}
		AppHost.runTasks();
		assertEquals(SearchByRouteTabWidget.DETAILS_INDEX, tabs.getCurrentTab());
		MapView map = find(tab().getWindow().getDecorView(), MapView.class, 0);
		// the trip's five stops and the eight pieces of its shape
		assertEquals(5, markers(map).size());
		assertEquals(8, lines(map));
		tapStop(map, "Park Ave");
		// Park Ave offers no other services; Harbour Interchange lists them, and choosing F1
		// reopens the Stop tab on that route.
		assertEquals("No other services are available from this stop.", AppHost.dialogMessage());

		tapStop(map, "Harbour Interchange");
		ShadowAlertDialog others = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Harbour Interchange. Other services include: ", others.getTitle().toString());
		assertEquals("F1 - Harbour Interchange - Island Wharf", others.getItems()[1].toString());
		others.clickOnItem(1);
		AppHost.runTasks();
		assertEquals(SearchByRouteTabWidget.STOP_SELECTION_INDEX, tabs.getCurrentTab());
		assertEquals("Harbour Interchange|Island Wharf|", items(stops(4)));
	}

	/** A fling across the banner at the foot of the screen, where it taps nothing. */
	private void swipe(int dx) {
		// Down, move and up at y 445 over 100 ms make a fling; a negative dx moves forward to the
		// Time tab and a positive one moves back.
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 445, 0));
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 160 + dx / 2, 445, 0));
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 160 + dx, 445, 0));
		AppHost.runTasks();
	}

	@Test
	public void swipesAndBackMoveBetweenTheTabs() {
		open();
		pickRoute("10");
		swipe(-150);
		assertEquals(SearchByRouteTabWidget.TIME_SELECTION_INDEX, tabs.getCurrentTab());
		assertTrue(tabs.getSearchDetails().getStopTimes().length > 0);
		swipe(150);
		assertEquals(SearchByRouteTabWidget.STOP_SELECTION_INDEX, tabs.getCurrentTab());

		// With Gestures off and backbutton on, a swipe no longer changes tab, while Back on the
		// Stop tab returns to the Route tab.
		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putBoolean("Gestures", false).putBoolean("backbutton", true).commit();
		swipe(150);
		assertEquals(SearchByRouteTabWidget.STOP_SELECTION_INDEX, tabs.getCurrentTab());
		tab().onBackPressed();
		assertEquals(SearchByRouteTabWidget.ROUTE_SELECTION_INDEX, tabs.getCurrentTab());
	}
}
