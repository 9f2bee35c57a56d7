/*
 * Converts between planner journeys and stored favourite journeys. addTripToFavourites writes each
 * leg of a journey array as a favourite row under one shared journey identifier.
 * convertFavouriteJourniesToJourneyPlanner builds planner journeys back from favourite display
 * items. Both methods branch on whether Application.getDBVersion equals
 * DBAdapter.UPDATED_DATABASE_VERSION: when it does, history stop ids and the history route id are
 * used, otherwise the plain numeric ids.
 */
package source.helpers;

import android.content.Context;

import presentation.FavouriteDataItem;

import source.Application;
import source.db.favouritejourneys.FavouriteJourneys;
import source.db.favouritejourneys.FavouriteJourneysFactory;
import source.db.journeyplanner.JourneyPlanner;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.IntegerUtil;

public class TripPlannerHelper {

	private Context context;
	
	
	public TripPlannerHelper(Context context) {
		this.context = context;
	}
	
	
	
	public boolean addTripToFavourites(JourneyPlanner[] journies, String customName) {
		boolean result = false;
		try {
			FavouriteJourneysFactory favJourneysFac = new FavouriteJourneysFactory(context);
			// Fetched once before the loop so that every leg saved by this call carries the same
			// identifier.
			int journeyIdentifier = favJourneysFac.getJourneyIdentifier();
			
			StopsFactory stopsFac = new StopsFactory(context);
			for (int i=0; i < journies.length; i++) {
				if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION) {
					JourneyPlanner journey = journies[i];
					// The departure stop is used without a null check, so a missing one throws and
					// the method returns false; a missing arrival stop stores null as the to-stop.
					Stops fromStop = stopsFac.retrieveWithHistory(journey.getFromStopId());
					Stops toStop = stopsFac.retrieveWithHistory(journey.getToStopId());
					
					favJourneysFac.insert (new FavouriteJourneys(journeyIdentifier, journey.getRouteId(),
										       fromStop.getStopIdHist(),
										       toStop!=null?toStop.getStopIdHist():null,
									           journey.getDirectionId(),
									           customName,
									           IntegerUtil.booleanToInteger(journey.isShowAlternateRoutes()),
									           journey.getTripSequence()));
				} else {
					JourneyPlanner journey = journies[i];
					// With the older schema the numeric stop ids are stored as decimal strings,
					// e.g. 42 becomes "42".
					favJourneysFac.insert (new FavouriteJourneys(journeyIdentifier, journey.getRouteId(),
										       Integer.toString(journey.getFromStopId()),
										       Integer.toString(journey.getToStopId()),
									           journey.getDirectionId(),
									           customName,
									           IntegerUtil.booleanToInteger(journey.isShowAlternateRoutes()),
									           journey.getTripSequence()));
				}
			}
			// Reached only after every leg is inserted; a failure partway returns false but does
			// not undo the rows this call already inserted.
			result = true;
			
		} catch (Exception e) {
			// Do nothing;
		}
		return result;
	}
	
	
	
	public JourneyPlanner[] convertFavouriteJourniesToJourneyPlanner(FavouriteDataItem[] data) {
		// Grows by one copy per item, so an empty input yields an empty array rather than null.
		JourneyPlanner[] journeyPlanner = new JourneyPlanner[0];
		JourneyPlanner journey;
		for (int i=0; i < data.length; i++) {
			if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION) {
				journey = new JourneyPlanner(data[i].getRoute().getRouteIdHist(),
											 data[i].getDepartureStop().getStopId(),
											 (data[i].getArrivalStop()!=null?data[i].getArrivalStop().getStopId():-1),
											 data[i].getDirectionId(),
											 data[i].getCustomName(),
											 data[i].getSequence(),
											 data[i].isAlternateRoutes());
				
				journeyPlanner = (JourneyPlanner[]) ArrayUtils.addToArray(journeyPlanner, journey, JourneyPlanner.class);
			} else {
				journey = new JourneyPlanner(data[i].getRoute().getRouteId(),
						 					 data[i].getDepartureStop().getStopId(),
						 					 (data[i].getArrivalStop()!=null?data[i].getArrivalStop().getStopId():-1),
						 					 data[i].getDirectionId(),
						 					 data[i].getCustomName(),
						 					 data[i].getSequence(),
						 					 data[i].isAlternateRoutes());
				
				journeyPlanner = (JourneyPlanner[]) ArrayUtils.addToArray(journeyPlanner, journey, JourneyPlanner.class);
			}
		}
		return journeyPlanner;
	}
}
