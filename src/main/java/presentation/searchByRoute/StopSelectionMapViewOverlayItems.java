/*
 * Turns a list of stop markers into a tappable map overlay that lets the user choose a departure
 * and an arrival stop. A tap looks for another stop close to the tapped one. If it finds one, a
 * list dialog asks which of the two was meant, and then a second dialog asks whether to depart
 * from or arrive at that stop. Choosing redraws that stop's marker with a "Depart" or "Arrive"
 * label and sets its flag. Any stop that held the same role before gets its plain icon back. The
 * chosen stops are read back by scanning the items' flags.
 */
package presentation.searchByRoute;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import source.Application;
import source.db.routes.Routes;
import source.db.trips.TripsFactory;
import source.helpers.DrawableItemHelper;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.ImageUtil;
import source.util.LocationUtil;

public class StopSelectionMapViewOverlayItems extends ItemizedOverlay<StopSelectionMapViewOverlayItem> {

	private ArrayList<StopSelectionMapViewOverlayItem> mOverlays = new ArrayList<StopSelectionMapViewOverlayItem>();
	/**
	 * Screen density used to size the labelled markers; it stays 1 when the one-argument
	 * constructor is used.
	 */
	private float SCALE = 1;
	private Context context;
	private MapView mapView;
	private Routes route;
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
	/**
	 * items and overlayItems are kept as fields so the list dialog's click listener can map a
	 * picked index back to its item; entry i of one belongs with entry i of the other.
	 */
	private CharSequence[] items = new CharSequence[] {};
	private StopSelectionMapViewOverlayItem[] overlayItems = new StopSelectionMapViewOverlayItem[] {};

	/**
	 * This constructor leaves context, map view and route unset, while the tap, dialog and marker
	 * code all use them.
	 */
	public StopSelectionMapViewOverlayItems(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public StopSelectionMapViewOverlayItems(Drawable defaultMarker, MapView mapView, Context context, Routes route) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.mapView = mapView;
		this.route = route;
		// On a display with density 1.5, for example, the markers are built with SCALE 1.5 rather
		// than 1.
		SCALE = context.getResources().getDisplayMetrics().density;
	}

	protected StopSelectionMapViewOverlayItem createItem(int i) {

		// ItemizedOverlay calls this for each index below size() during populate(), so it has to
		// serve the same list that addOverlay appends to.
		return mOverlays.get(i);
	}

	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		if (!shadow) {
			// Markers are drawn without shadows; index errors while drawing are ignored
			try {
				super.draw(canvas, mapView, false);
			} catch (ArrayIndexOutOfBoundsException e) {

			}
		}
	}

	public void addOverlay(StopSelectionMapViewOverlayItem overlay) {
		mOverlays.add(overlay);
		// populate() makes the base overlay read the new item through createItem and size();
		// without it the added stop would not be drawn or tappable.
		populate();
	}

	@Override
	protected boolean onTap(int index) {
		StopSelectionMapViewOverlayItem item1 = getItem(index);
		StopSelectionMapViewOverlayItem item2 = null;

		// Every other stop is checked, so if several stops lie within the limit, item2 ends up as
		// the last one found in list order and the rest are not offered.
		for (int i = 0; i < size(); i++) {
			// Items that share the tapped stop id are skipped, so a duplicate marker for the same
			// stop never triggers the choice dialog.
			if (getItem(i).getStopId() != item1.getStopId()) {
				if (LocationUtil.findDistanceBetweenTwoGeoPoints(getItem(i).getPoint(), item1.getPoint()) < DataConstants.DISTANCE_BETWEEN_STOP_SELECTION_STOPS) {
					item2 = getItem(i);
				}
			}
		}

		if (item2 == null) {
			createStopDirectionSelectionDialog(item1);

		} else {
			// another stop lies close by, so let the user pick one first
			createStopSelectionDialog(item1, item2);

		}

		return true;
	}

	private void createStopSelectionDialog(StopSelectionMapViewOverlayItem item1, StopSelectionMapViewOverlayItem item2) {
		AlertDialog.Builder mapInfo;
		// Both arrays are rebuilt from empty on each call, so a dialog never shows entries left
		// over from an earlier tap.
		overlayItems = new StopSelectionMapViewOverlayItem[] {};
		items = new CharSequence[] {};

		items = (CharSequence[]) ArrayUtils.addToArray(items, item1.getTitle(), CharSequence.class);
		overlayItems = (StopSelectionMapViewOverlayItem[]) ArrayUtils.addToArray(overlayItems, item1, StopSelectionMapViewOverlayItem.class);

		items = (CharSequence[]) ArrayUtils.addToArray(items, item2.getTitle(), CharSequence.class);
		overlayItems = (StopSelectionMapViewOverlayItem[]) ArrayUtils.addToArray(overlayItems, item2, StopSelectionMapViewOverlayItem.class);
		mapInfo = new AlertDialog.Builder(context);
		mapInfo.setTitle("Multiple stops found, please select your desired stop:");

		// The title of item1 goes in first, so list index 0 opens item1 and index 1 opens item2.
		mapInfo.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				createStopDirectionSelectionDialog(overlayItems[item]);

			}
		});

		mapInfo.show();
	}

	private void createStopDirectionSelectionDialog(final StopSelectionMapViewOverlayItem selectedItem) {

		AlertDialog.Builder mapInfo = new AlertDialog.Builder(context);
		StringBuffer title = new StringBuffer();
		title.append(selectedItem.getTitle());
		// The line colour is added to the title only when the route is not a train, subway, tram,
		// ferry or cable car at the current location.
		if (!route.isTrainSubwayTramFerryOrCableCar(Application.getLocation(context))) {
			title.append(" (" + getLineColour(selectedItem.getStopId()) + " line)");
		}
		mapInfo.setTitle(title.toString());
		mapInfo.setMessage("Please select if you would like to depart from or arrive here");
		// Depart, Arrive and Cancel map to the positive, neutral and negative buttons; Cancel does
		// nothing beyond the dialog's own dismissal.
		mapInfo.setPositiveButton("Depart", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setSelectedIconFromStop(selectedItem);

			}
		});
		mapInfo.setNeutralButton("Arrive", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setSelectedIconToStop(selectedItem);
			}
		});
		mapInfo.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		mapInfo.show();
	}

	/**
	 * Returns "red" only when the trips data has direction ids and the lookup for this route and
	 * stop gives anything other than 1. Otherwise, including when there are no direction ids, it
	 * returns "blue".
	 */
	private String getLineColour(int stopId) {
		TripsFactory tripsFac = new TripsFactory(context);

		// On the updated database the route is looked up by its int id; on older databases its
		// string id is used instead.
		if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION) {
			if (tripsFac.hasDirectionId() && tripsFac.retrieveDirectionIdForRouteIdAndStopId(route.getRouteIdInt(), stopId, true) != 1) {
				return "red";
			}
		} else {
			if (tripsFac.hasDirectionId() && tripsFac.retrieveDirectionIdForRouteIdAndStopId(route.getRouteId(), stopId, true) != 1) {
				return "red";
			}
		}

		return "blue";
	}

	private void setSelectedIconFromStop(StopSelectionMapViewOverlayItem selectedItem) {
		// If this stop is already the arrival stop, that role is cleared first, so one stop never
		// holds both roles.
		if (getSelectedToStop() != -1) {
			if (getSelectedToStop() == selectedItem.getStopId()) {
				resetToStops();
			}
		}
		// All from-stops are reset before the new one is marked, which leaves at most one
		// departure stop.
		resetFromStops();
		Bitmap bitmap = null;
		int resourceId = drawableItemHelper.getImageResourceForTransportType(selectedItem.getTransportType(),
				DrawableItemHelper.TRANSPORT_WITH_TIME_SELECTED_STOP);
		bitmap = ImageUtil.getBitmapForReference(context.getResources(), resourceId);
		// The marker is rebuilt from the transport type's selected-stop image with a "Depart"
		// label, scaled by SCALE.
		BitmapText transportIcon = new BitmapText(context, "Depart", bitmap, SCALE, -3);
		selectedItem.setMarker(transportIcon);
		selectedItem.setFromStop(true);
		// postInvalidate asks the map to redraw so the new marker shows up, and it can be called
		// off the UI thread.
		mapView.postInvalidate();
	}

	private void setSelectedIconToStop(StopSelectionMapViewOverlayItem selectedItem) {
		// This mirrors setSelectedIconFromStop: a stop being turned into the arrival stop first
		// loses its departure role.
		if (getSelectedFromStop() != -1) {
			if (getSelectedFromStop() == selectedItem.getStopId()) {
				resetFromStops();
			}
		}
		resetToStops();
		Bitmap bitmap = null;
		int resourceId = drawableItemHelper.getImageResourceForTransportType(selectedItem.getTransportType(),
				DrawableItemHelper.TRANSPORT_WITH_TIME_SELECTED_STOP);
		bitmap = ImageUtil.getBitmapForReference(context.getResources(), resourceId);
		BitmapText transportIcon = new BitmapText(context, "Arrive", bitmap, SCALE, 0);
		selectedItem.setMarker(transportIcon);
		selectedItem.setToStop(true);
		mapView.postInvalidate();
	}

	/**
	 * Each flagged item gets its plain transport icon back with an empty label, and its flag is
	 * cleared; items without the flag are left alone.
	 */
	public void resetFromStops() {
		for (int i = 0; i < size(); i++) {
			if (getItem(i).isFromStop()) {
				Bitmap bitmap = null;
				int resourceId = drawableItemHelper.getImageResourceForTransportType(getItem(i).getTransportType(),
						DrawableItemHelper.TRANSPORT_ICON);
				bitmap = ImageUtil.getBitmapForReference(context.getResources(), resourceId);
				BitmapText transportIcon = new BitmapText(context, "", bitmap, SCALE, 0);
				getItem(i).setMarker(transportIcon);
				getItem(i).setFromStop(false);
			}
		}
	}

	public void resetToStops() {
		for (int i = 0; i < size(); i++) {
			if (getItem(i).isToStop()) {
				Bitmap bitmap = null;
				int resourceId = drawableItemHelper.getImageResourceForTransportType(getItem(i).getTransportType(),
						DrawableItemHelper.TRANSPORT_ICON);
				bitmap = ImageUtil.getBitmapForReference(context.getResources(), resourceId);
				BitmapText transportIcon = new BitmapText(context, "", bitmap, SCALE, 0);
				getItem(i).setMarker(transportIcon);
				getItem(i).setToStop(false);

			}
		}
	}

	/**
	 * Returns the stop id of the first item flagged as the from-stop. When no item is flagged it
	 * returns -1, and the setter methods compare against that value.
	 */
	public int getSelectedFromStop() {
		for (int i = 0; i < size(); i++) {
			if (getItem(i).isFromStop()) {
				return getItem(i).getStopId();
			}
		}
		return -1;
	}

	public int getSelectedToStop() {
		for (int i = 0; i < size(); i++) {
			if (getItem(i).isToStop()) {
				return getItem(i).getStopId();
			}
		}
		return -1;
	}

}
