/*
 * Tests Point to Point planning from SearchTypeSelection on the sample timetable. openPointToPoint
 * answers the opening dialog, fixes the location and reads the screen's map field. mark taps a
 * coordinate and answers Depart or Arrive. planTrip presses Plan Trip, follows the search tabs,
 * checks that they open on the Time tab, and records the services found in the services field. The
 * tests cover which services are chosen, day-specific calendars, two plans that overlap, the end
 * of location updates on destroy, and the checks made before planning.
 */
package presentation.pointtopoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import host.AppHost;
import host.AppTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import presentation.SearchTypeSelection;
import presentation.searchByLocation.stopsNearMe.StopsNearMeTest;
import presentation.searchByRoute.SearchByRoute;
import presentation.searchByRoute.SearchByRouteTabWidget;
import presentation.searchByRoute.SearchByRouteTest;
import source.db.stoptimes.StopTimeFromTo;
import source.util.DateUtil;

/** J17 Point to Point, from SearchTypeSelection. */
public class PointToPointTest extends AppTest {

	private PointToPoint screen;
	private MapView map;

	private void openPointToPoint() {
		AppHost.installTimetable();
		// Point to Point is chosen from the search types; Ok answers the dialog shown before the
		// map.
		StopsNearMeTest.chooseRow(AppHost.launch(SearchTypeSelection.class), "Point to Point");
		AppHost.answer("Ok");
		screen = (PointToPoint) AppHost.follow();
		// The location fix is placed at Central Bus Station, and the map is read by reflection
		// from the screen's mapView field.
		StopsNearMeTest.fix(screen, 40.7500, -73.9900);
		map = ReflectionHelpers.getField(screen, "mapView");
	}

	/** Taps the map and answers the Depart/Arrive question. */
	private void mark(double lat, double lon, String which) {
		StopsNearMeTest.tapMap(map, lat, lon);
		AppHost.answer(which);
	}

	/** Plans the trip: the Time tab it opens, with the services it lists as route:from>to. */
	private SearchByRouteTabWidget planTrip() {
		AppHost.tap(screen, "Plan Trip");
		SearchByRouteTabWidget tabs = (SearchByRouteTabWidget) AppHost.follow();
		AppHost.runTasks();
		assertEquals(SearchByRouteTabWidget.TIME_SELECTION_INDEX, tabs.getCurrentTab());
		// Reset on each plan, so a test sees only the latest search; route 10 from stop 1 to stop
		// 4 is recorded as 10:1>4 followed by a space.
		services = "";
		for (StopTimeFromTo st : tabs.getSearchDetails().getStopTimes()) {
			services += st.getRouteIdInt() + ":" + st.getFromStopId() + ">" + st.getToStopId() + " ";
		}
		return tabs;
	}

	/**
	 * Filled by planTrip with one route:from>to entry per stop time.
	 */
	private String services;

	@Test
	public void planTripListsTheServicesBetweenTheTappedPoints() {
		openPointToPoint();
		mark(40.7500, -73.9900, "Depart"); // Central Bus Station
		mark(40.7750, -73.9850, "Arrive"); // University
		SearchByRouteTabWidget tabs = planTrip();

		// bus 10's first trip, a short working, ends at Harbour Interchange, 0.8 km from
		// University: the later trips are tried at the stops that it chose first
		assertTrue(services, services.contains("10:1>4") && !services.contains("10:1>5"));
		// The Time tab activity's times list, read by reflection, has rows for those services.
		ListView times = ReflectionHelpers.getField(tabs.getLocalActivityManager().getCurrentActivity(), "timesList");
		assertTrue(times.getAdapter().getCount() > 0);
	}

	@Test
	public void planTripArrivesAtAStopNearBothPoints() {
		openPointToPoint();
		// every stop of bus 11 lies within 2500 m of both points
		mark(40.7680, -73.9860, "Depart"); // Harbour Interchange
		mark(40.7840, -73.9850, "Arrive"); // 1 km past University
		planTrip();
		// Route 11 and route 10 both join stop 4 to stop 5, and both appear among the services.
		assertTrue(services, services.contains("11:4>5"));
		assertTrue(services, services.contains("10:4>5"));
	}

	@Test
	public void planTripTakesEachDaysOwnServices() {
		openPointToPoint();
		Date tomorrow = DateUtil.addDays(new Date(), 1);
		// Sets tomorrow's weekday column to 0 in every calendar row. The day name is formatted in
		// US English and lowercased to match the column names, so a Tuesday gives UPDATE calendar
		// SET tuesday = 0.
		SearchByRouteTest.changeTimetable("UPDATE calendar SET " + new SimpleDateFormat("EEEE", Locale.US).format(tomorrow).toLowerCase() + " = 0");
		mark(40.7500, -73.9900, "Depart"); // Central Bus Station
		mark(40.7750, -73.9850, "Arrive"); // University
		SearchByRouteTabWidget tabs = planTrip();
		assertTrue(services, services.contains("10:1>4"));
		for (StopTimeFromTo st : tabs.getSearchDetails().getStopTimes()) {
			// getDate compares only the day of the month, so no service found may fall on
			// tomorrow's date.
			assertFalse(st.getFromArrivalDateTime().toString(), st.getFromArrivalDateTime().getDate() == tomorrow.getDate());
		}
	}

	@Test
	public void aPlanMadeAgainWhileTheFirstRunsKeepsEachPlansPoints() {
		openPointToPoint();
		mark(40.7500, -73.9900, "Depart"); // Central Bus Station
		mark(40.7750, -73.9850, "Arrive"); // University
		View plan = AppHost.findText(screen.getWindow().getDecorView(), "Plan Trip");
		plan.performClick();
		// The dialog opened by the first Plan Trip is cancelled so the map can be tapped again
		// while that search is still pending.
		ShadowDialog.getLatestDialog().cancel();
		// before the first search ends, the user departs from Harbour Interchange and plans again
		Point at = map.getProjection().toPixels(new GeoPoint(40768000, -73986000), null);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the dialog's positive button posted before the second
		// plan starts.
		shadowOf(Looper.getMainLooper()).idle();
		plan.performClick();
		AppHost.runTasks();
		// the host hands back the latest started screen first
		SearchByRoute second = (SearchByRoute) AppHost.nextStarted().getSerializableExtra("SearchDetails");
		SearchByRoute first = (SearchByRoute) AppHost.nextStarted().getSerializableExtra("SearchDetails");
		// Latitudes are compared in degrees within 0.001; the first plan kept 40.750 and the
		// second got 40.768.
		assertEquals(40.750, first.getFromGeopoint().getLatitudeE6() / 1e6, 0.001);
		assertEquals(40.768, second.getFromGeopoint().getLatitudeE6() / 1e6, 0.001);
	}

	@Test
	public void leavingTheMapEndsItsLocationUpdates() {
		openPointToPoint();
		LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// Opening the map registers at least one location listener; destroying the screen through
		// Instrumentation must remove them all.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		new Instrumentation().callActivityOnDestroy(screen);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void planTripNeedsBothPointsAtLeast400MetresApart() {
		openPointToPoint();
		AppHost.tap(screen, "Plan Trip");
		// With no points marked, Plan Trip shows the selection prompt.
		assertEquals("Please select a departure and arrival location by tapping the map.", AppHost.dialogMessage());

		mark(40.7500, -73.9900, "Depart");
		mark(40.7525, -73.9900, "Arrive"); // Market St, 279 m
		// 0.0025 degrees of latitude is about 279 m, under the 400 m minimum, so planning is
		// refused.
		AppHost.tap(screen, "Plan Trip");
		assertEquals("Departure and arrival locations must be at least 400 metres apart.", AppHost.dialogMessage());
	}
}
