package source.util;

import GetMe2.source.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;

import source.db.stops.StopLocation;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;

/**
 * Stop searches and distance helpers. Distances come from Location.distanceTo and are in metres.
 */
public class LocationUtil {

	private Context context;
	StopsFactory stopsFac;
	
	public LocationUtil(Context context){
		this.context = context;
		stopsFac = new StopsFactory(context);
	}
	
	/**
	 * Uses a specified array of stops to return all stops that are within 
	 * the user specified "nearby stops" region near the primary stop.
	 */
	public Integer[] findStopsNearStop(StopLocation[] stops, int primaryStopId) {

		// The stop to search around
		Stops primaryStop = stopsFac.retrieve(primaryStopId);
		
		// Retrieves the geographical location of the primary stop
		Location primaryStopLocation = primaryStop.getLocation();

		// List of local stops
		ArrayList<Integer> nearbyStops = new ArrayList<Integer>();

		// Preferences of the application
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Initialising the maximum allowed distance in metres to something
		// which makes sense
		int nearbyStopsDistance = Integer.valueOf(context.getResources()
				.getString(R.string.DefaultNearbyStopDistance));

		// Retrieves the user defined "local" distance as a preference for the
		// application
		try {
			// The preference is stored as a string. A value that does not parse keeps the resource
			// default; the default itself must parse or valueOf throws.
			nearbyStopsDistance = Integer.valueOf(sharedPreferences.getString(
					context.getResources().getString(R.string.NearbyStopDistance),
					Integer.toString(nearbyStopsDistance)));
		} catch (NumberFormatException e) {
		}

		// Determines which stops are near this stop
		for (int i = 0; i < stops.length; ++i) {
			// Inclusive bound. The primary stop itself passes at distance 0 if it is in stops.
			if (primaryStopLocation.distanceTo(stops[i].getLocation()) <= nearbyStopsDistance) {
				// Adds the stops that are within the user specified distance
				// of the primary stop
				nearbyStops.add(stops[i].getStopId());
			}
		}

		return nearbyStops.toArray(new Integer[nearbyStops.size()]);
	}

	/**
	 * Retrieves all the stops that are within the specified "radius" (in metres) around the users current location 
	 */
	public StopLocation[] findAllStops(Integer radius, Location userLocation){

		// Retrieves all the stops in one go
		StopLocation[] stops = stopsFac.retrieveAllStopsForLocationSearch(userLocation);
		
		// Retrieves all the stops within the specified radius of the users specified location
		ArrayList<StopLocation> nearbyStops = new ArrayList<StopLocation>(); 
		
		// Sets the distance on every stop, including those left out. findStopsNearMe later reads
		// that value.
		for(int x = 0; x < stops.length; x++){
			
			stops[x].setDistanceFromUser(userLocation.distanceTo(stops[x].getLocation()));
			
			// Inclusive here, while findStopsNearMe uses a strict comparison.
			if(stops[x].getDistanceFromUser() <= radius){
				nearbyStops.add(stops[x]);
			}			
		}
		
		// Converts the "Nearby Stops" List to an array and returns 
		return nearbyStops.toArray(new StopLocation[nearbyStops.size()]);	
	}
	
	/**
	 * The default implementation of findAllStops(radius, userLocation), using a radius of 3000 metres
	 */
	public StopLocation[] findAllStops(Location userLocation){
		// 3000 metres.
		return findAllStops(3000, userLocation);
	}
	
	/**
	 * Finds the stops that are closer to the user than the specified radius
	 * @param stopLocations the locations of the stops, with their distance from the user
	 * @param radius as an integer (which is returned from a intent or preference)
	 * @return an array of stops within the specified radius (from the user)
	 */
	public Stops[] findStopsNearMe(StopLocation[] stopLocations, Integer radius){
		
		ArrayList<Stops> stopsList = new ArrayList<Stops>(); 
		
		for(int x = 0; x < stopLocations.length; x++){

			// Relies on getDistanceFromUser having been set, as findAllStops does. Each match
			// costs its own retrieve.
			if(stopLocations[x].getDistanceFromUser() < radius){
				stopsList.add(stopsFac.retrieve(stopLocations[x].getStopId()));
			}
		}

		// Creates a stops array to store all the stops found within the specified distance 
		Stops[] stops = new Stops[stopsList.size()];
		
		return stopsList.toArray(stops); 
 	}
	
	/**
	 * Converts the latitude or longitude from "double" into an "integer x 1.E6"  
	 * @param latLong the "double" latitude or longitude
	 * @return an "integer x 1.E6"  based upon that specified "double" latitude or longitude 
	 */
	public static int convertDoubleTo1E6(double latLong){
		// The cast truncates toward zero. For example, 12.3456789 gives 12345678.
		return (int)(latLong * 1E06);
	}
	
	/**
	 * Converts the latitude or longitude from "integer x 1.E6" into a "double"
	 * @param input the "integer x 1.E6" latitude or longitude 
	 * @return a "double" representation based upon that specified "integer x 1.E6" latitude or longitude
	 */
	public static double convert1E6ToDouble(int input){
		// 12345678 gives 12.345678.
		return input / 1E06;
	}
	
	/**
	 * Finds the distance between two stops 
	 */
	public float findDistanceBetweenTwoStops(int stopId1, int stopId2){
		Stops stop1 = stopsFac.retrieve(stopId1);
		Stops stop2 = stopsFac.retrieve(stopId2);
		
		return stop1.getLocation().distanceTo(stop2.getLocation());
	}
	
	/**
	 * Finds the distance (between two GeoPoints) in metres
	 */
	public static float findDistanceBetweenTwoGeoPoints(GeoPoint gp1, GeoPoint gp2){

		// These Location objects exist only to use distanceTo. Latitude and longitude are
		// converted from E6 integers to degrees first.
		Location l1 = new Location("");
		l1.setLatitude(LocationUtil.convert1E6ToDouble(gp1.getLatitudeE6()));
		l1.setLongitude(LocationUtil.convert1E6ToDouble(gp1.getLongitudeE6()));

		Location l2 = new Location("");
		l2.setLatitude(LocationUtil.convert1E6ToDouble(gp2.getLatitudeE6()));
		l2.setLongitude(LocationUtil.convert1E6ToDouble(gp2.getLongitudeE6()));
		
		// Returns it in metres
		return l2.distanceTo(l1); 
	}
	
	/** 
	 *  Formats the specified distance (of a trip) to provide an 'estimated trip distance'
	 *  to be display on screen.  
	 */
	public static String formatTripDistance(int metersDistance, boolean estimated){
		// Widened to float so both overloads share one format.
		return formatTripDistance((float) metersDistance, estimated);
	}
	
	/**
	 * Formats the specified distance (of a trip) to provide an 'estimated trip distance'
	 * to be display on screen.
	 */
	public static String formatTripDistance(float distance, boolean estimated){
		
		// "#.00" always gives two decimals but no leading zero. For example, 800 m gives ".80 km"
		// and 2500 m gives "2.50 km".
		DecimalFormat df = new DecimalFormat("#.00"); 
        // Formats the distance between the two stops in kms
        String tripDistance = (df.format(distance/1000.0F) + " km");
       
        // If the kms is only hundreds of metres, prefix the beginning decimal point with a zero (i.e. .80 km becomes 0.80 km)
        if(tripDistance.charAt(0) == df.getDecimalFormatSymbols().getDecimalSeparator()){
        	// Compared against the locale's decimal separator, so comma locales get the zero too.
        	// A "~" prefix marks an estimate, e.g. "~0.80 km".
        	tripDistance = (estimated ? "~" : "") + "0" + tripDistance;
        }
        else{
        	tripDistance = (estimated ? "~" : "") + tripDistance;
        }
        
        return tripDistance;
	}
}
