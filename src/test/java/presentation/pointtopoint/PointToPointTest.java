package presentation.pointtopoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.android.maps.MapView;

import host.AppHost;
import host.AppTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import presentation.SearchTypeSelection;
import presentation.searchByLocation.stopsNearMe.StopsNearMeTest;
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
		StopsNearMeTest.chooseRow(AppHost.launch(SearchTypeSelection.class), "Point to Point");
		AppHost.answer("Ok");
		screen = (PointToPoint) AppHost.follow();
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
		services = "";
		for (StopTimeFromTo st : tabs.getSearchDetails().getStopTimes()) {
			services += st.getRouteIdInt() + ":" + st.getFromStopId() + ">" + st.getToStopId() + " ";
		}
		return tabs;
	}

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
		assertTrue(services, services.contains("11:4>5"));
		assertTrue(services, services.contains("10:4>5"));
	}

	@Test
	public void planTripTakesEachDaysOwnServices() {
		openPointToPoint();
		Date tomorrow = DateUtil.addDays(new Date(), 1);
		SearchByRouteTest.changeTimetable("UPDATE calendar SET " + new SimpleDateFormat("EEEE", Locale.US).format(tomorrow).toLowerCase() + " = 0");
		mark(40.7500, -73.9900, "Depart"); // Central Bus Station
		mark(40.7750, -73.9850, "Arrive"); // University
		SearchByRouteTabWidget tabs = planTrip();
		assertTrue(services, services.contains("10:1>4"));
		for (StopTimeFromTo st : tabs.getSearchDetails().getStopTimes()) {
			assertFalse(st.getFromArrivalDateTime().toString(), st.getFromArrivalDateTime().getDate() == tomorrow.getDate());
		}
	}

	@Test
	public void planTripNeedsBothPointsAtLeast400MetresApart() {
		openPointToPoint();
		AppHost.tap(screen, "Plan Trip");
		assertEquals("Please select a departure and arrival location by tapping the map.", AppHost.dialogMessage());

		mark(40.7500, -73.9900, "Depart");
		mark(40.7525, -73.9900, "Arrive"); // Market St, 279 m
		AppHost.tap(screen, "Plan Trip");
		assertEquals("Departure and arrival locations must be at least 400 metres apart.", AppHost.dialogMessage());
	}
}
