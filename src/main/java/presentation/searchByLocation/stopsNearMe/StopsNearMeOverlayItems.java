/*
 * Holds bus-stop markers as a map overlay and, when one is tapped, shows the routes serving that
 * stop and selects one in the route spinner. Markers go in through addOverlay; the map then reads
 * them back through size and createItem. A tap looks up each route id with RoutesFactory. If the
 * stop has one route, that route is selected at once; if it has several, a dialog lists them and
 * the chosen row is selected. The database version decides whether the integer or the string route
 * ids are read, and tap handling relies on the context and spinner given to the four-argument
 * constructor.
 */
package presentation.searchByLocation.stopsNearMe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.Spinner;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import source.Application;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.util.ArrayUtils;
import source.util.DBAdapter;

public class StopsNearMeOverlayItems extends ItemizedOverlay<StopsNearMeOverlayItem> {

	 private ArrayList<StopsNearMeOverlayItem> mOverlays = new ArrayList<StopsNearMeOverlayItem>();
	 private String overlayType;
	 /**
	  * Dialog labels and their route ids are parallel arrays: label i names the route whose id is
	  * at index i, so the row index the dialog reports picks the id.
	  */
	 private CharSequence[] items = new CharSequence[0];
	 private String[] routeIds = new String[0];
	 private Integer[] routeIdsInt = new Integer[0];
	 private Spinner routeSpinner;
	 private Context context;
	 
	 public StopsNearMeOverlayItems(Drawable defaultMarker) {
		    // boundCenterBottom anchors each marker's bottom centre on its stop point.
		    super(boundCenterBottom(defaultMarker));
	 }
	 
	 public StopsNearMeOverlayItems(Drawable defaultMarker, Context context, String overlayType, 
			 Spinner routeSpinner) {
		    super(boundCenterBottom(defaultMarker));
		    this.context = context;
		    this.overlayType = overlayType;
		    this.routeSpinner = routeSpinner;
	 }

	 @Override
	 protected StopsNearMeOverlayItem createItem(int i) {
		    return mOverlays.get(i);
	 }

	 @Override
	 public int size() {
		    return mOverlays.size();
	 }
	 
	 @Override
	 public void draw(Canvas canvas, MapView mapView, boolean shadow){
		 // The shadow pass is skipped, so markers are drawn once with no shadow.
		 if(!shadow){
			 super.draw(canvas, mapView, false);
		 }
	 }

	 public void addOverlay(StopsNearMeOverlayItem overlay) {
		    mOverlays.add(overlay);
		    // populate must follow each add so the base class reads the new size; an item added
		    // without it is not drawn or tappable.
		    populate();
	 }
	 
	 public String getOverlayType() {
		return overlayType;
	}

	public void setOverlayType(String overlayType) {
		this.overlayType = overlayType;
	}

	 @Override
	 protected boolean onTap(int index) {
		// The arrays start empty on each tap, so labels and ids from an earlier tap do not carry
		// into this stop's dialog.
		items = new CharSequence[0];
		routeIds = new String[0];
		routeIdsInt = new Integer[0];
	 	StopsNearMeOverlayItem item = mOverlays.get(index);
	 	
	 	
	 	/**If the database is version 2, the routes of the stop are held as integer ids*/
	 	final RoutesFactory routesFac = new RoutesFactory(context);
	 	        	        	
	 	// Only an updated-version database reads the integer ids; any other version reads the
	 	// string ids.
	 	if(Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION){
	 		if(item != null && item.getRouteIdsInt() != null && item.getRouteIdsInt().length > 0) {
				//If there is exactly one route available then display that route in the routes spinner
				if(item.getRouteIdsInt().length == 1){
					Routes route = routesFac.retrieveRouteId(item.getRouteIdsInt()[0]);
					// The spinner is matched by route name, and every matching position is
					// selected in turn, so the last match wins.
					for(int i = 0; i < routeSpinner.getAdapter().getCount(); i++){
						if(routeSpinner.getItemAtPosition(i).equals(route.getRouteNameForRoute(true))){
							routeSpinner.setSelection(i);
						}
					}
				}else{
					/**If there are multiple routes available then display a dialog showing the routes departing from 
					 * this stop so the user can select a different route to view locations of.*/
			    	final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					for(int i = 0; i < item.getRouteIdsInt().length; i++) {
			        	Routes route = routesFac.retrieveRouteId(item.getRouteIdsInt()[i]);		        	
			        	// For a stop with route ids 5 and 9, items becomes [name of 5, name of 9]
			        	// and routeIdsInt becomes [5, 9]; picking the second row passes 1, which
			        	// looks up id 9.
			        	items = (CharSequence[]) ArrayUtils.addToArray(items, route.getRouteNameForRoute(true), CharSequence.class);        	
			        	routeIdsInt = (Integer[]) ArrayUtils.addToArray(routeIdsInt, item.getRouteIdsInt()[i], Integer.class);		        	
			        }
					dialog.setTitle(item.getTitle() + ". Available services: ");
			        dialog.setItems(items, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int item) {
			            	// The listener reads the field at click time, so it sees the arrays as
			            	// rebuilt by the latest tap.
			            	Routes route = routesFac.retrieveRouteId(routeIdsInt[item]);
			            	for(int i = 0; i < routeSpinner.getAdapter().getCount(); i++){
								if(routeSpinner.getItemAtPosition(i).equals(route.getRouteNameForRoute(true))){
									routeSpinner.setSelection(i);
								}
							}
			            }
			        });
			        dialog.show();
			    }
			}else{
				// A stop with no integer route ids gets a plain message dialog instead of a list.
				final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(item.getTitle());
		        dialog.setMessage("No other services are available from this stop.");
		        dialog.show();		
			}
	 	}else{
	 		/** If there is exactly one route available then display that route in the routes spinner*/
			if(item != null && item.getRouteIds() != null && item.getRouteIds().length > 0) {
				if(item.getRouteIds().length == 1){
					Routes route = routesFac.retrieveRouteId(item.getRouteIds()[0]);
					for(int i = 0; i < routeSpinner.getAdapter().getCount(); i++){
						if(routeSpinner.getItemAtPosition(i).equals(route.getRouteNameForRoute(true))){
							routeSpinner.setSelection(i);
						}
					}
				}else{
					/**If there are multiple routes available then display a dialog showing the routes departing from 
					 * this stop so the user can select a different route to view locations of.*/
			    	final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					for(int i = 0; i < item.getRouteIds().length; i++) {
			        	Routes route = routesFac.retrieveRouteId(item.getRouteIds()[i]);		        	
			        	items = (CharSequence[]) ArrayUtils.addToArray(items, route.getRouteNameForRoute(true), CharSequence.class);        	
			        	routeIds = (String[]) ArrayUtils.addToArray(routeIds, item.getRouteIds()[i], String.class);		        	
			        }
					dialog.setTitle(item.getTitle() + ". Available services: ");
			        dialog.setItems(items, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int item) {
			            	Routes route = routesFac.retrieveRouteId(routeIds[item]);
			            	for(int i = 0; i < routeSpinner.getAdapter().getCount(); i++){
								if(routeSpinner.getItemAtPosition(i).equals(route.getRouteNameForRoute(true))){
									routeSpinner.setSelection(i);
								}
							}
			            }
			        });
			        dialog.show();
			    }
			}else{
				// A stop with no string route ids gets the same message dialog.
				final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(item.getTitle());
		        dialog.setMessage("No other services are available from this stop.");
		        dialog.show();		
			}
	 	}
		// Returning true marks the tap as handled by this overlay.
		return true;
	 }
		
}
