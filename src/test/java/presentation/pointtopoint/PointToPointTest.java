package presentation.pointtopoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.android.maps.MapView;

import host.AppHost;
import host.AppTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import presentation.SearchTypeSelection;
import presentation.searchByLocation.stopsNearMe.StopsNearMeTest;
import presentation.searchByRoute.SearchByRouteTabWidget;
import source.db.stoptimes.StopTimeFromTo;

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

	@Test
	public void planTripListsTheServicesBetweenTheTappedPoints() {
		openPointToPoint();
		mark(40.7500, -73.9900, "Depart"); // Central Bus Station
		mark(40.7750, -73.9850, "Arrive"); // University
		AppHost.tap(screen, "Plan Trip");
		SearchByRouteTabWidget tabs = (SearchByRouteTabWidget) AppHost.follow();
		AppHost.runTasks();

		assertEquals(SearchByRouteTabWidget.TIME_SELECTION_INDEX, tabs.getCurrentTab());
		String services = "";
		for (StopTimeFromTo st : tabs.getSearchDetails().getStopTimes()) {
			services += st.getRouteIdInt() + ":" + st.getFromStopId() + ">" + st.getToStopId() + " ";
		}
		assertTrue(services, services.contains("10:1>5"));
		ListView times = ReflectionHelpers.getField(tabs.getLocalActivityManager().getCurrentActivity(), "timesList");
		assertTrue(times.getAdapter().getCount() > 0);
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
