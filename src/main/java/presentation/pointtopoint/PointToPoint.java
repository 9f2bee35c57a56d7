package presentation.pointtopoint;

import GetMe2.source.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.Date;
import java.util.List;

import presentation.PresentationUtil;
import presentation.searchByRoute.SearchByRoute;
import presentation.searchByRoute.SearchByRouteTabWidget;

import source.Application;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.helpers.TimeSelectionHelper;
import source.util.AdUtil;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.LocationUtil;

/**
 * Map screen where the user taps a departure and an arrival point, then plans a trip between them.
 * The map, the button bar and the optional ad banner are laid out by view id: map 1, bar 2, ad 3.
 */
public class PointToPoint extends MapActivity  {
	
	private MapView mapView;
	private LocationManager locationManager;
    private LocationListener locationListener;
	private Location userLocation;
	private MyPointToPointLocationOverlay myLocationOverlay;
	/**
	 * Each Plan Trip press starts a new search object, which its task keeps, so a search still
	 * running is not changed by the next press.
	 */
	SearchByRoute searchDetails = new SearchByRoute();
	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);    	
    	    	
    	// Density factor that turns dp into pixels, e.g. 7dp at density 1.5 gives a 10 pixel top
    	// margin.
    	final float SCALE = getResources().getDisplayMetrics().density;
    	
    	RelativeLayout parentRL = new RelativeLayout(this);
    	parentRL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	parentRL.setBackgroundColor(getResources().getColor(R.color.Black));
        
        // The maps key depends on dev mode, location and the ads setting, so it must be built from
        // the same flags as the rest of the screen.
        mapView = new MapView(this, DataConstants.getMapsKey(Application.isDevMode(getApplicationContext()), Application.getLocation(getApplicationContext()), Application.isDisplayAds(getApplicationContext())));
        mapView.setId(1);
        mapView.setBuiltInZoomControls(true);
        mapView.setClickable(true);
        RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mapViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The map fills the space above the button bar (id 2), so the bar's id must stay in step
        // with this rule.
        mapViewParams.addRule(RelativeLayout.ABOVE, 2);
        mapView.setLayoutParams(mapViewParams);
        parentRL.addView(mapView);
        
        RelativeLayout buttonsRL = new RelativeLayout(this);
        buttonsRL.setId(2);
    	buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
    	RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	// With ads on, the bar sits above the banner (id 3); without ads it is pinned to the
    	// bottom. The banner is only created under the same check below.
    	if (Application.isDisplayAds(getApplicationContext())) {
    		buttonsRLParams.addRule(RelativeLayout.ABOVE, 3);
    	} else {
    		buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	}
    	
    	buttonsRL.setLayoutParams(buttonsRLParams);
    	
    	/**Display a plan route button*/
    	Button planTrip = new Button(this);
        // Ids only need to be unique among siblings, so this 1 does not clash with the map's id in
        // the parent layout.
        planTrip.setId(1);
        planTrip.setText("Plan Trip");
        planTrip.setTextColor(getResources().getColor(R.color.White));
        planTrip.setBackgroundResource(R.layout.button);
        planTrip.setShadowLayer(2,1,1,Color.BLACK);
        RelativeLayout.LayoutParams planTripParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        planTripParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        planTripParams.setMargins(0, (int) (7 * SCALE), 0, 0);
        planTrip.setLayoutParams(planTripParams);
        
        //Sets onClickListener for button to calculate the stop times and open the SearchByRouteTabWidget activity.
        planTrip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Both points stay null unless a LocationSelectOverlayItems overlay is on the map.
				// If several are present, the last one wins.
				GeoPoint departurePoint = null, arrivalPoint = null;
				
				/**Retrieve departure and arrival locations stored in overlays*/
				for(int i = 0; i < mapView.getOverlays().size(); i++) 
	            	if( mapView.getOverlays().get(i) instanceof LocationSelectOverlayItems) {
	            		departurePoint = ((LocationSelectOverlayItems) mapView.getOverlays().get(i)).getDeparturePoint();
	            		arrivalPoint = ((LocationSelectOverlayItems) mapView.getOverlays().get(i)).getArrivalPoint();
	            	}
				
				if(departurePoint != null && arrivalPoint != null) {
					/**If the departure and arrival points are less than 400metres away, display error to user*/
					if(LocationUtil.findDistanceBetweenTwoGeoPoints(departurePoint, arrivalPoint) < 400) {
						PresentationUtil.createDialog(PointToPoint.this, "Error", "Departure and arrival locations must be at least 400 metres " +
						"apart.");
					} else {
						searchDetails = new SearchByRoute();
						searchDetails.setFromGeopoint(departurePoint);
						searchDetails.setToGeopoint(arrivalPoint);
						/**If departure and arrival point are at least 400 metres apart, calculate the stop 
						times departing from the departure point in the background. Then 
						display the results in the SearchByRouteTabWidget activity*/
						new ProcessGetStopTimesForPointsTask().execute();
					}
				} else {
					PresentationUtil.createDialog(PointToPoint.this, "Error", "Please select a departure and arrival location "
							+ "by tapping the map.");
				}
			}       	
        });
        
        buttonsRL.addView(planTrip);
        parentRL.addView(buttonsRL);
        
        if (Application.isDisplayAds(getApplicationContext())) {
        	AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext()))); 
			ad.setId(3);
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);

			AdRequest adReq = new AdRequest(); 
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq); 

			parentRL.addView(ad);
            AdUtil.addListenerToAddView(getApplicationContext(), ad);
        }
        
        // The content view is set only after all children are added, so the ABOVE rules point at
        // views that already exist.
        setContentView(parentRL);
    }
    
    /**Sets up MyLocationOverlay to enable the user to be determine current position*/
	private MyPointToPointLocationOverlay createLocationManager() {
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener(){
     
            public void onLocationChanged(Location location) {
            	// A null location is stored but skips centring, so the map keeps its current view.
            	userLocation = location;
            	if(userLocation != null) {
					//Centre the map on the user's location
					GeoPoint point = new GeoPoint(LocationUtil.convertDoubleTo1E6(userLocation.getLatitude()), 
							LocationUtil.convertDoubleTo1E6(userLocation.getLongitude()));
					mapView.getController().setCenter(point);
					mapView.getController().setZoom(12);
            	}
            }
     
            public void onStatusChanged(String provider, int status,
                    Bundle extras) {               
            }
     
            public void onProviderEnabled(String provider) {                  
            }
     
            public void onProviderDisabled(String provider) {
            }
        };
        // Each provider is asked on its own, so a missing network provider still leaves GPS
        try{
        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				60000,
				20,
				locationListener);
        }catch(Exception e){}
        try{
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				60000,
				20,
				locationListener);
        }catch(Exception e){}
        MyPointToPointLocationOverlay myLocation = new MyPointToPointLocationOverlay(this, mapView);
		myLocation.enableMyLocation();
		return myLocation;
	}
	
	/**Overwriting onResume lifecycle method to display overlays on the map*/
	@Override
	protected void onResume(){
		super.onResume();
		// onResume runs on every return to this screen, so each overlay is added only when none of
		// its type is present. This avoids stacking duplicate overlays and listeners.
		boolean hasDepartArriveOverlay = false, hasLocationOverlay = false;
		
		for(int i = 0; i < mapView.getOverlays().size(); i++) 
        	if(mapView.getOverlays().get(i) instanceof LocationSelectOverlayItems) {
        		hasDepartArriveOverlay = true;
        	}else if(mapView.getOverlays().get(i) instanceof MyPointToPointLocationOverlay) {
        		hasLocationOverlay = true;
        	}
		
		if(!hasDepartArriveOverlay) {
			/**Add overlays to the map for the user to be able to determine current location, and to 
			 * be able to select departure and arrival points.*/
			Drawable marker = getResources().getDrawable(R.drawable.busicon);
        	LocationSelectOverlayItems locationSelectOverlay = new LocationSelectOverlayItems(marker, this, mapView);
        	mapView.getOverlays().add(locationSelectOverlay);
		}
		if(!hasLocationOverlay){
			// createLocationManager re-registers the listener, which only happens here when no
			// location overlay exists yet.
			myLocationOverlay = createLocationManager();
			if(myLocationOverlay != null){
				List<Overlay> mapOverlays = mapView.getOverlays(); 
				mapOverlays.add(myLocationOverlay);
			}
		}
	}

    
    
	/**Stops the location updates and the overlay's tracking that onResume started*/
	@Override
	protected void onDestroy() {
		myLocationOverlay.disableMyLocation();
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
    
    @Override
    protected boolean isRouteDisplayed()
    {
        // Route not displayed
        return false;
    }
    
    /**Background task to retrieve the stop times departing from the departure point
     * and arriving at the arrival point*/
	   private class ProcessGetStopTimesForPointsTask extends AsyncTask<Void, Void, String> {
		   
		   private ProgressDialog dialog;
		   // The search object of the press that started this task
		   private final SearchByRoute searchDetails = PointToPoint.this.searchDetails;
	        
		   //Start up the progress dialog
		   protected void onPreExecute() 
	        {	   
			   dialog = new ProgressDialog(PointToPoint.this);
			   dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			   dialog.setTitle("Calculating Times");
			   dialog.setMessage("This may take a few moments");
			   // The dialog can be cancelled, but onPostExecute still starts the results activity.
			   dialog.setCancelable(true);
			   dialog.show();
	        }
	 
	        //Generate the list of stoptimes between the departure point and the arrival point.
	        protected String doInBackground(Void... unused) {
	        	
	        	searchDetails.setVersion2Schema(Application.getDBVersion(PointToPoint.this) == DBAdapter.UPDATED_DATABASE_VERSION);
	        	// Clears any results on the search object before the schema flags are set again.
	        	searchDetails.setJournies(null);
	        	searchDetails.setStopTimes(null);
	        	searchDetails.setJourneySearch(false);
				searchDetails.setSearchTime(new Date());
				searchDetails.setHasDirectionId(tripsFac.hasDirectionId());
				searchDetails.setHasTimepoint(stopTimesFac.hasTimepoint());
				searchDetails.setHasPickupType(stopTimesFac.hasPickupType());
				searchDetails.setHasDropOffType(stopTimesFac.hasDropOffType());
				searchDetails.setInitialStopsViewing(true);
				searchDetails.setShowAlternateRoutes(true);
				searchDetails.setFavouriteRoute(false);
				
				TimeSelectionHelper tsh = new TimeSelectionHelper(PointToPoint.this);
				// The stop times must be fetched after the flags above are set, because the search
				// reads them from searchDetails.
				searchDetails.setStopTimes(tsh.getStopTimesForTwoPoints(searchDetails));
		            
				// Marked as point to point only after the search, together with the "PointToPoint"
				// extra passed to the results screen.
				searchDetails.setPointToPointSearch(true);
				
	            return("");
	        }
	 
	        //Launch the SearchByRouteTabWidget search to display the list of stoptimes and stops in relation to the list of stoptimes.
	        protected void onPostExecute(String result) 
	        {
	        	// The check covers a dialog the user already cancelled.
	        	if(dialog != null && dialog.isShowing()) {
	        		dialog.dismiss();
	        	}
	        	
	            Intent myIntent = new Intent(PointToPoint.this, SearchByRouteTabWidget.class);
	            myIntent.putExtra("SearchDetails", searchDetails);
	            myIntent.putExtra("PointToPoint", true);
	            startActivity(myIntent);
	        }
	    } 

}
