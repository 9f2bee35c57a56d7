/*
 * Map overlay that lets the user pick a departure and an arrival point by tapping the map. A tap
 * that is not part of a two-finger pinch opens a dialog; choosing Depart or Arrive removes the
 * previous point of that kind from the item list and adds a new marker. addItem updates the list
 * and then calls populate so the base ItemizedOverlay reads it again through size and createItem.
 * getDeparturePoint and getArrivalPoint read the selected points back, returning null when none
 * has been picked.
 */
package presentation.pointtopoint;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

public class LocationSelectOverlayItems extends ItemizedOverlay<LocationSelectOverlayItem> {

	/**
	 * Backing store for the overlay; the base class reads it only through size and createItem, so
	 * changes must be followed by populate().
	 */
	private ArrayList<LocationSelectOverlayItem> overlayItemList = new ArrayList<LocationSelectOverlayItem>();

	private Context context;
	private MapView mapView;

	//true while a two finger gesture is in progress, so it is not treated as a tap
	private boolean isPinch;

	public LocationSelectOverlayItems(Drawable marker, Context context, MapView mapView) {
		// The default marker is anchored at its bottom centre; populate() runs at once on the
		// empty list so the overlay starts with zero items.
		super(boundCenterBottom(marker));
		populate();
		this.context = context;
		this.mapView = mapView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		int fingers = e.getPointerCount();
		// Each new gesture starts as a possible tap; a move with two pointers marks it as a pinch
		// so that the tap the gesture may produce is ignored.
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			isPinch = false;
		}

		if(e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2){
			isPinch = true;
		}

		return super.onTouchEvent(e, mapView);
	}

	@Override
	public boolean onTap (final GeoPoint p, MapView mapView) {

		//ignore taps that are part of a pinch
		if(isPinch){
			// Returning false leaves the tap unhandled by this overlay.
			return false;
		}
		else {
			createSelectionDialog(p);
			return true;
		}
	}

	/**
	 * Display dialog asking whether the user wants to depart from or arrive here
	 */
	private void createSelectionDialog(final GeoPoint p) {
		android.app.AlertDialog.Builder dialog;

		dialog = new AlertDialog.Builder(context);
		dialog.setTitle("Location Selection");
		dialog.setMessage("Please select if you would like to depart from or arrive here");

		dialog.setPositiveButton("Depart",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//remove the old departure point if one exists
				for(int i=0; i<overlayItemList.size(); i++){
					if(overlayItemList.get(i).isDeparture()){
						overlayItemList.remove(i);
					}
				}

				//add the new departure point
				addItem(p, true);
			}
		});

		dialog.setNeutralButton("Arrive",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//remove the old arrival point if one exists
				for(int i=0; i<overlayItemList.size(); i++){
					if(!overlayItemList.get(i).isDeparture()){
						overlayItemList.remove(i);
					}
				}

				//add the new arrival point
				addItem(p, false);
			}
		});

		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//nothing to do
			}
		});

		dialog.show();
	}

	public void addItem(GeoPoint p, boolean isDeparture) {
		LocationSelectOverlayItem newItem = new LocationSelectOverlayItem(p, isDeparture);
		Drawable drawable;

		if(isDeparture){
			drawable = context.getResources().getDrawable(R.drawable.departureicon);
		}
		else {
			drawable = context.getResources().getDrawable(R.drawable.arrivalicon);
		}

		if(drawable != null){
			// Centres the icon on the point rather than resting it on its bottom edge, e.g. a
			// 32x32 icon gets bounds -16,-16 to 16,16.
			drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight() / 2, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
			newItem.setMarker(drawable);
		}

		overlayItemList.add(newItem);

		// Requests a redraw from any thread; populate() then makes the base class pick up the new
		// item.
		mapView.postInvalidate();
		populate();
	}

	@Override
	protected LocationSelectOverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}
	@Override
	public int size() {
		return overlayItemList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Always passes false for shadow, so marker shadows are never drawn.
		super.draw(canvas, mapView, false);
	}

	/**
	 * Returns the first item flagged as departure, or null if none has been chosen.
	 */
	public GeoPoint getDeparturePoint(){
		for(int i=0; i<overlayItemList.size(); i++){
			if(overlayItemList.get(i).isDeparture()){
				return overlayItemList.get(i).getPoint();
			}
		}
		return null;
	}

	/**
	 * Returns the first item not flagged as departure, or null if no arrival has been chosen.
	 */
	public GeoPoint getArrivalPoint(){
		for(int i=0; i<overlayItemList.size(); i++){
			if(!overlayItemList.get(i).isDeparture()){
				return overlayItemList.get(i).getPoint();
			}
		}
		return null;
	}
}
