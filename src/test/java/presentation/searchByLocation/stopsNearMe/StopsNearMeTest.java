/*
 * Drives the Stops Near Me map screen under Robolectric, starting from the search-type list.
 * stopsNearMe installs the sample timetable, picks the map row, accepts the prompt and follows to
 * the StopsNearMe activity. fix then simulates a GPS location one minute later so that the screen
 * searches for stops. The tests read the results back through routes and drawn, which take the
 * screen's spinner and map from private fields by reflection. chooseRow, fix and tapMap are public
 * static and take the screen or map as a parameter, so other tests can call them too.
 */
package presentation.searchByLocation.stopsNearMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import host.AppHost;
import host.AppTest;
import host.Screens;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import presentation.SearchTypeSelection;
import presentation.searchByRoute.SearchByRouteTabWidget;
import presentation.searchByRoute.SearchByRouteTest;

/** J15 Stops Near Me Map and J16 Stops Near Me List, from SearchTypeSelection. */
public class StopsNearMeTest extends AppTest {

	/** Taps the list row showing text. */
	public static void chooseRow(Activity screen, String text) {
		// Climbs from the view that shows the text until its parent is the ListView, so that row
		// is the list's own child and getPositionForView can place it.
		View row = AppHost.findText(screen.getWindow().getDecorView(), text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		// Clicking through the list runs its item listener as a tap would, and runTasks lets any
		// screen the tap starts finish its queued work.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppHost.runTasks();
	}

	/** A minute on, the device's GPS reports a fix. */
	public static void fix(Activity screen, double lat, double lon) {
		// Moving the clock forward first gives each fix a later time and elapsed-realtime stamp
		// than the one before it, because both are read from the advanced clock.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow LocationManager hands the fix to the listeners registered for the GPS
		// provider, and runTasks lets the screen's search on it complete.
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		AppHost.runTasks();
	}

	/** A finger taps the map at a point. */
	public static void tapMap(MapView map, double lat, double lon) {
		// GeoPoint takes whole microdegrees, so 40.7500 becomes 40750000 and -73.9910 becomes
		// -73991000; the projection turns the point into the pixel that Screens.tap touches.
		Screens.tap(map, map.getProjection().toPixels(new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6)), null));
	}

	private static StopsNearMe stopsNearMe() {
		AppHost.installTimetable();
		chooseRow(AppHost.launch(SearchTypeSelection.class), "Stops Near Me Map");
		// Answering "Ok" dismisses the dialog raised on choosing the map row; follow then returns
		// the activity the row started.
		AppHost.answer("Ok");
		return (StopsNearMe) AppHost.follow();
	}

	private static String routes(Spinner spinner) {
		// Appends each spinner entry with a trailing '|', so three routes give "a|b|c|" and an
		// empty spinner gives "".
		String names = "";
		for (int i = 0; i < spinner.getCount(); i++) {
			names += spinner.getItemAtPosition(i) + "|";
		}
		return names;
	}

	/** Names of the stops drawn on the map, and the routes of the lines drawn in red. */
	private static String drawn(MapView map) {
		// TreeSets sort and de-duplicate, so the string does not depend on overlay order, and a
		// stop held by two overlays is listed once.
		TreeSet<Object> stops = new TreeSet<Object>(), red = new TreeSet<Object>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof StopsNearMeOverlayItems) {
				for (int i = 0; i < ((StopsNearMeOverlayItems) o).size(); i++) {
					stops.add(((StopsNearMeOverlayItems) o).getItem(i).getTitle());
				}
			} else if (o instanceof StopsNearMeDirectionPathOverlay && ReflectionHelpers.<Integer>getField(o, "colour") == Color.RED) {
				// Only path overlays whose private colour field is red add their route ids, which
				// separates the highlighted route from the other routes drawn.
				red.addAll(((StopsNearMeDirectionPathOverlay) o).getRouteIdInt());
			}
		}
		// Gives, for example, "[Airport, Market St] red [10]".
		return stops + " red " + red;
	}

	@Test
	public void fixDrawsNearbyStopsAndRoutesAndSelectRouteOpensTheTabs() {
		StopsNearMe screen = stopsNearMe();
		// The fix lies among the central stops; the spinner's first route, 10, is the one drawn in
		// red.
		fix(screen, 40.7500, -73.9900);
		MapView map = ReflectionHelpers.getField(screen, "mapView");
		Spinner spinner = ReflectionHelpers.getField(screen, "routeSpinner");
		assertEquals("10 - Central - University|Central Rail - Airport|40 - Central Tram - Museum|", routes(spinner));
		assertEquals("[Airport, Central Bus Station, Central Rail, Central Tram, Harbour Interchange, Library, Market St, Museum, University] red [10]", drawn(map));

		// Selecting the third entry, route 40, redraws its lines in red.
		spinner.setSelection(2);
		AppHost.runTasks();
		assertTrue(drawn(map), drawn(map).endsWith("red [40]"));

		map.getController().setZoom(17);
		// Tapping at Central Rail's coordinates selects that stop's route in the spinner and turns
		// route 20 red.
		tapMap(map, 40.7500, -73.9910); // Central Rail
		assertEquals("Central Rail - Airport", spinner.getSelectedItem());
		assertTrue(drawn(map), drawn(map).endsWith("red [20]"));

		// Select Route opens the route tabs on the Stop tab with route 20 already chosen.
		AppHost.tap(screen, "Select Route");
		SearchByRouteTabWidget tabs = (SearchByRouteTabWidget) AppHost.follow();
		AppHost.runTasks();
		assertEquals(SearchByRouteTabWidget.STOP_SELECTION_INDEX, tabs.getCurrentTab());
		assertEquals(20, tabs.getSearchDetails().getSelectedRoute().getRouteIdInt());

		fix(screen, 40.7680, -73.9860); // Harbour Interchange
		// After a fix at Harbour Interchange, Refresh searches again from there and lists route
		// F1.
		AppHost.tap(screen, "Refresh");
		assertTrue(routes(spinner), routes(spinner).contains("F1 - Harbour Interchange - Island Wharf"));
	}

	@Test
	public void withoutAFixOrFarFromEveryStopTheSearchSaysSo() {
		StopsNearMe screen = stopsNearMe();
		// Refresh before any fix reports the location as unavailable; a fix at latitude 41.0,
		// about a quarter of a degree north of the sample stops, then finds none nearby.
		AppHost.tap(screen, "Refresh");
		assertEquals("User location unavailable, please try again in a few moments once your device has found your location.", AppHost.dialogMessage());

		fix(screen, 41.0, -73.9900);
		assertEquals("Unable to find any nearby stops.", AppHost.dialogMessage());
	}

	@Test
	public void aCorruptTimetableIsReportedOnTheFirstFixAndOnRefresh() throws IOException {
		StopsNearMe screen = stopsNearMe();
		// The stops table is spoiled after install but before the first fix, so the search that
		// the fix starts reads the junk page.
		SearchByRouteTest.corrupt("stops");
		fix(screen, 40.7500, -73.9900);
		assertEquals(SearchByRouteTest.CORRUPT, AppHost.dialogMessage());

		// Reinstalling and corrupting again checks that Refresh reports the corruption too, not
		// only a fix.
		AppHost.installTimetable();
		SearchByRouteTest.corrupt("stops");
		AppHost.tap(screen, "Refresh");
		assertEquals(SearchByRouteTest.CORRUPT, AppHost.dialogMessage());
	}

	@Test
	public void stopsNearMeListIsComingSoon() {
		AppHost.installTimetable();
		// The list option opens only a dialog titled "Coming soon!" and starts no screen.
		chooseRow(AppHost.launch(SearchTypeSelection.class), "Stops Near Me List");
		assertEquals("Coming soon!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
