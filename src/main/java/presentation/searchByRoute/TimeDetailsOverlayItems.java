/*
 * Shows stop markers on the time-details map. Tapping a stop lists the other routes that serve it.
 * Picking one stores that route's id in the tab host's search details, turns journey search off
 * and switches to the route-selection tab. When the database is the updated version the code works
 * with int route ids; otherwise it uses string ids. In both cases it builds parallel arrays of
 * names and ids for the dialog.
 */
package presentation.searchByRoute;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import source.Application;
import source.db.routes.Routes;
import source.helpers.TimeDetailsHelper;
import source.util.ArrayUtils;
import source.util.DBAdapter;

public class TimeDetailsOverlayItems extends ItemizedOverlay<TimeDetailsOverlayItem> {

	private ArrayList<TimeDetailsOverlayItem> mOverlays = new ArrayList<TimeDetailsOverlayItem>();
	private Context context;
	private SearchByRouteTabWidget tabHost;
	private CharSequence[] items = new CharSequence[] {};
	/**
	 * Only one of routeIdsInt and routeIds is filled on a tap, matching the database version; the
	 * dialog listener indexes into whichever one was filled.
	 */
	private Integer[] routeIdsInt;
	private String[] routeIds;

	public TimeDetailsOverlayItems(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public TimeDetailsOverlayItems(Drawable defaultMarker, Context context, SearchByRouteTabWidget tabHost) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.tabHost = tabHost;
	}

	protected TimeDetailsOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		if (!shadow) {
			// The shadow pass is skipped, so markers are drawn only once per frame.
			super.draw(canvas, mapView, false);
		}
	}

	public void addOverlay(TimeDetailsOverlayItem overlay) {
		mOverlays.add(overlay);
		// populate() has to follow each add so the base overlay picks up the new item through
		// createItem and size().
		populate();
	}

	@Override
	protected boolean onTap(int index) {
		if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION) {
			items = new CharSequence[] {};
			routeIdsInt = new Integer[] {};
			TimeDetailsOverlayItem item = mOverlays.get(index);
			TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(context);
			Routes[] routes = timeDetailsHelper.retrieveAllRoutesForStopId(item.getStopId());
			for (int i = 0; i < routes.length; i++) {
				// The selected route is left out. If a stop is served by routes 1, 2 and 3 and
				// route 2 is selected, the dialog lists 1 and 3, in the order the helper returned
				// them.
				if (routes[i].getRouteIdInt() != item.getSelectedRouteIdInt()) {
					items = (CharSequence[]) ArrayUtils.addToArray(items, routes[i].getRouteNameForRoute(true), CharSequence.class);
					routeIdsInt = (Integer[]) ArrayUtils.addToArray(routeIdsInt, routes[i].getRouteIdInt(), Integer.class);
				}
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// With no other routes, the dialog shows only the stop title and a message, and has no
			// list to tap.
			if (routeIdsInt.length > 0) {
				dialog.setTitle(item.getTitle() + ". Other services include: ");
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The tapped index picks the id at the same position, because names and
						// ids were appended together.
						tabHost.getSearchDetails().setMapSelectedRouteIdInt(routeIdsInt[item]);
						tabHost.getSearchDetails().setJourneySearch(false);
						tabHost.switchTab(SearchByRouteTabWidget.ROUTE_SELECTION_INDEX);
					}
				});

			} else {
				dialog.setTitle(item.getTitle());
				dialog.setMessage("No other services are available from this stop.");
			}
			dialog.show();
		} else {
			items = new CharSequence[] {};
			routeIds = new String[] {};
			TimeDetailsOverlayItem item = mOverlays.get(index);
			TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(context);
			Routes[] routes = timeDetailsHelper.retrieveAllRoutesForStopId(item.getStopId());
			for (int i = 0; i < routes.length; i++) {
				// The string branch compares ids with equals, so routes whose string ids match the
				// selected one are skipped.
				if (!routes[i].getRouteId().equals(item.getSelectedRouteId())) {
					items = (CharSequence[]) ArrayUtils.addToArray(items, routes[i].getRouteNameForRoute(true), CharSequence.class);
					routeIds = (String[]) ArrayUtils.addToArray(routeIds, routes[i].getRouteId(), String.class);
				}
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			if (routeIds.length > 0) {
				dialog.setTitle(item.getTitle() + ". Other services include: ");
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						tabHost.getSearchDetails().setMapSelectedRouteId(routeIds[item]);
						tabHost.getSearchDetails().setJourneySearch(false);
						tabHost.switchTab(SearchByRouteTabWidget.ROUTE_SELECTION_INDEX);
					}
				});

			} else {
				dialog.setTitle(item.getTitle());
				dialog.setMessage("No other services are available from this stop.");
			}
			dialog.show();
		}
		return true;
	}
}
