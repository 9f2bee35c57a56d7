/*
 * Builds time-sorted lists of trip stop times for route searches over a range of days, and chains
 * them into multi-leg journeys. The entry points that take a SearchByRoute work out a date window
 * from the search time and a look-ahead day count read from preferences, then delegate to the
 * date-range methods. For each day, those methods find the active service ids from the weekly
 * calendar and its exceptions, query stop times, optionally expand a frequency-based trip into one
 * entry per headway, and add transfer results when trips carry block ids. There are two
 * single-trip overloads, one for string and one for integer route ids, chosen by comparing the
 * stored database version with UPDATED_DATABASE_VERSION. getStopTimesForJourney fills each planned
 * leg with stop times, then links the legs by picking, for each later leg, the first entry that
 * starts after the previous arrival plus a transfer delay.
 */
package source.helpers;

import GetMe2.source.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import presentation.searchByRoute.SearchByRoute;

import source.Application;
import source.db.calendar.CalendarFactory;
import source.db.calendardates.CalendarDates;
import source.db.calendardates.CalendarDatesFactory;
import source.db.frequencies.Frequencies;
import source.db.frequencies.FrequenciesFactory;
import source.db.journeyplanner.JourneyPlanner;
import source.db.journeyplanner.JourneyPlannerFactory;
import source.db.journeyplanner.Journies;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.StopLocation;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimeFromTo;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DateUtil;
import source.util.LocationUtil;
import source.util.StringUtil;

/**
 * Holds one factory per table plus a location helper, all built from the same context in the
 * constructor and reused by every search, so an instance is bound to that context's database and
 * preferences.
 */
public class TimeSelectionHelper {
	
	/**
	 * Used to read preferences and string resources, to check the database version and to build
	 * the factories that are created per call.
	 */
	private Context context;
	private StopTimesFactory stopTimesFac;
	private CalendarFactory calendarFac;
	private JourneyPlannerFactory journeyPlannerFac;
	private TripsFactory tripsFac;
	private FrequenciesFactory freqFac;
	private StopsFactory stopsFac;
	private LocationUtil locationUtil;
	
	public TimeSelectionHelper(Context context)
	{
		this.context = context;
		stopTimesFac = new StopTimesFactory(context);
		calendarFac = new CalendarFactory(context);
		journeyPlannerFac = new JourneyPlannerFactory(context);
		tripsFac = new TripsFactory(context);
		freqFac = new FrequenciesFactory(context);
		stopsFac = new StopsFactory(context);
		locationUtil = new LocationUtil(context);
	}
	
	/**
	 * Searches a single day: both ends of the range are the search time moved by look-ahead plus
	 * getNumberOfDaysAhead days. With a look-ahead of 2 and getNumberOfDaysAhead of 1, only the
	 * day three days after the search time is searched, which follows the window that
	 * getStopTimesForTwoPoints(SearchByRoute) covers, from the search time to two days later.
	 */
	public StopTimeFromTo[] getSubsequentStopTimesForPointToPoint(SearchByRoute searchDetails)
	{
		return getStopTimesForTwoPoints(DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead() + searchDetails.getNumberOfDaysAhead()), 
				DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead() + searchDetails.getNumberOfDaysAhead()), 
				searchDetails.getFromGeopoint(), searchDetails.getToGeopoint(), 
				searchDetails.isHasPickupType(), searchDetails.isHasDropOffType());
	}
	
	/**
	 * First search between two map points: the range runs from the search time to the search time
	 * plus the look-ahead days.
	 */
	public StopTimeFromTo[] getStopTimesForTwoPoints(SearchByRoute searchDetails)
	{
		return getStopTimesForTwoPoints(searchDetails.getSearchTime(), DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead()),
				searchDetails.getFromGeopoint(), searchDetails.getToGeopoint(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType());
	}
	
	/**
	 * The integer-id overload is used when the database is at UPDATED_DATABASE_VERSION, and the
	 * string-id overload otherwise; both receive the same date window.
	 */
	public StopTimeFromTo[] getStopTimesForSingleTrip(SearchByRoute searchDetails)
	{
		if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION)
		{
			return getStopTimesForSingleTrip(searchDetails.getSearchTime(), DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead()),
					searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getDirection(), searchDetails.getFromStop(), searchDetails.getToStop(),
					searchDetails.isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType());
		}
		else
		{
			return getStopTimesForSingleTrip(searchDetails.getSearchTime(), DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead()),
					searchDetails.getSelectedRoute().getRouteId(), searchDetails.getDirection(), searchDetails.getFromStop(), searchDetails.getToStop(),
					searchDetails.isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType());
		}
	}
	
	/**
	 * Same one-day window as getSubsequentStopTimesForPointToPoint, with the same choice between
	 * the integer and string route id.
	 */
	public StopTimeFromTo[] getSubsequentStopTimesForSingleTrip(SearchByRoute searchDetails)
	{
		if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION)
		{
			return getStopTimesForSingleTrip(DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead() + searchDetails.getNumberOfDaysAhead()), 
					DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead() + searchDetails.getNumberOfDaysAhead()),
					searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getDirection(), searchDetails.getFromStop(), searchDetails.getToStop(),
					searchDetails.isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType());
		}
		else
		{
			return getStopTimesForSingleTrip(DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead() + searchDetails.getNumberOfDaysAhead()), 
					DateUtil.addDays(searchDetails.getSearchTime(), getDaysAhead() + searchDetails.getNumberOfDaysAhead()),
					searchDetails.getSelectedRoute().getRouteId(), searchDetails.getDirection(), searchDetails.getFromStop(), searchDetails.getToStop(),
					searchDetails.isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType());
		}
	}
	
	/**
	 * Returns the look-ahead in days. The default comes from a string resource. The preference is
	 * stored as a string, so it is parsed. A preference that is not a number, such as "abc",
	 * leaves the default in place.
	 */
	private int getDaysAhead()
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int lookAhead = Integer.valueOf(context.getResources().getString(R.string.DefaultLookAhead));
			
		try
		{
			lookAhead = Integer.valueOf(sharedPreferences.getString(context.getResources().getString(R.string.LookAhead), Integer.toString(lookAhead)));
		}
		catch (NumberFormatException ex)
		{
			//If it fails, we just use the default look ahead value
		}
		
		return lookAhead;
	}
	
	/**
	 * String route id variant. It walks one day at a time from fromDate to toDate and collects
	 * every day's results into one list, which is sorted at the end.
	 */
	public StopTimeFromTo[] getStopTimesForSingleTrip(Date fromDate, Date toDate, String routeId, int direction, int fromStop, int toStop, 
			boolean includeAlternativeRoutes, boolean hasPickUpType, boolean hasDropOffType)
	{
		Date updateFromDate = (Date)fromDate.clone();
		ArrayList<StopTimeFromTo> stopTimesTempList = new ArrayList<StopTimeFromTo>();			

		while(DateUtil.isDateOneOnOrBeforeDateTwo(updateFromDate, toDate))
		{
			// Starts from the service ids that run on this day of the week, then adjusts them for
			// the date's exceptions when the calendar_dates table exists.
			String[] serviceIds = calendarFac.retrieveServiceIdsForDayOfWeek(updateFromDate);
			
			//Apply calendar exceptions: enabled ones add a service, disabled ones remove it
			if (calendarFac.doesTableExist("calendar_dates"))
			{
				CalendarDatesFactory calendarDatesFac = new CalendarDatesFactory(context);
				CalendarDates[] exceptions = calendarDatesFac.retrieveExceptions(updateFromDate);
				
				// The presence checks stop an enabled exception from adding an id twice and make a
				// disabled exception for an absent id do nothing. For example, weekday ids {A, B}
				// with enabled C and disabled A become {B, C}.
				for (int i = 0; i < exceptions.length; i++)
				{
					if (exceptions[i].isEnabled())
					{
						boolean foundServiceId = false;
						
						for (int j = 0; j < serviceIds.length; j++)
						{
							if (serviceIds[j].equals(exceptions[i].getServiceId()))
							{
								foundServiceId = true;
							}
						}
						
						if (!foundServiceId)
						{
							serviceIds = (String[])ArrayUtils.addToArray(serviceIds, exceptions[i].getServiceId(), String.class);
						}
					}
					else
					{
						boolean foundServiceId = false;
						
						for (int j = 0; j < serviceIds.length; j++)
						{
							if (serviceIds[j].equals(exceptions[i].getServiceId()))
							{
								foundServiceId = true;
							}
						}
						
						if (foundServiceId)
						{
							serviceIds = ArrayUtils.removeFromArray(serviceIds, exceptions[i].getServiceId(), String.class);
						}
					}
				}
			}
			
			// Alternatives are only searched when a destination stop is given; a toStop of -1
			// falls through to the fixed-route branch below.
			if (includeAlternativeRoutes && toStop != -1)
			{
				// Finds candidate stops around the origin and the destination, so that routes
				// serving any nearby pair can be considered, not just the chosen route.
				StopLocation[] stops = stopsFac.retrieveAllStopsForLocationSearch(stopsFac.retrieve(fromStop));
				Integer[] nearbyFromStops = locationUtil.findStopsNearStop(stops, fromStop);
				stops = stopsFac.retrieveAllStopsForLocationSearch(stopsFac.retrieve(toStop));
				Integer[] nearbyToStops = locationUtil.findStopsNearStop(stops, toStop);
				
				// Only routes that link the two nearby stop sets on today's active services are
				// queried.
				String[] routeIds = tripsFac.retrieveRouteIdsForStops(nearbyFromStops, nearbyToStops, serviceIds, hasPickUpType, hasDropOffType);
				
				for (int i = 0; i < routeIds.length; i++)
				{
					StopTimeFromTo[] stopTimesTemp = stopTimesFac.retrieveStopTimes(updateFromDate, routeIds[i], nearbyFromStops, nearbyToStops, serviceIds, 
							fromStop, toStop);
					boolean frequencySuccess = false;
					
					// A frequency-based trip is stored as one template trip, so expansion is tried
					// only when the query returns exactly one entry. If expansion yields nothing,
					// the single raw entry is kept instead.
					if (freqFac.doesTableExist() && stopTimesTemp != null && stopTimesTemp.length == 1)
					{
						StopTimeFromTo[] frequencyTimes = getStopTimesForFrequency(stopTimesTemp[0], updateFromDate);
						
						if (frequencyTimes != null && frequencyTimes.length > 0)
						{
							frequencySuccess = true;
							
							for (int j = 0; j < frequencyTimes.length; j++)
							{
								stopTimesTempList.add(frequencyTimes[j]);
							}
						}
					}
					
					if (!frequencySuccess)
					{
						for (int j = 0; j < stopTimesTemp.length; j++)
						{
							stopTimesTempList.add(stopTimesTemp[j]);
						}
					}
				}
				
				// When trips carry block ids, transfer stop times between the nearby stop sets are
				// added as well, without filtering by route.
				if (tripsFac.hasBlockId())
				{
					StopTimeFromTo[] transferTimes = stopTimesFac.retrieveStopTimesForTransfer(updateFromDate, nearbyFromStops, nearbyToStops, serviceIds,
							hasPickUpType, hasDropOffType);
					
					if (transferTimes != null)
					{
						for (int j = 0; j < transferTimes.length; j++)
						{
							stopTimesTempList.add(transferTimes[j]);
						}
					}
				}
			}
			else
			{		
				// Fixed-route branch: only the given route and direction between the exact from
				// and to stops.
				StopTimeFromTo[] stopTimesTemp = stopTimesFac.retrieveStopTimes(updateFromDate, routeId, direction, fromStop, toStop, serviceIds);
				boolean frequencySuccess = false;
				
				if (freqFac.doesTableExist() && stopTimesTemp != null && stopTimesTemp.length == 1)
				{
					StopTimeFromTo[] frequencyTimes = getStopTimesForFrequency(stopTimesTemp[0], updateFromDate);
					
					if (frequencyTimes != null && frequencyTimes.length > 0)
					{
						frequencySuccess = true;
						
						for (int i = 0; i < frequencyTimes.length; i++)
						{
							stopTimesTempList.add(frequencyTimes[i]);
						}
					}
				}
				
				if (!frequencySuccess)
				{
					for (int i = 0; i < stopTimesTemp.length; i++)
					{
						stopTimesTempList.add(stopTimesTemp[i]);
					}
				}
				
				// Transfer results are kept only when their route id matches the searched route.
				// Entries with an empty route id are skipped before equals is called.
				if (tripsFac.hasBlockId() && toStop != -1)
				{
					StopTimeFromTo[] transferTimes = stopTimesFac.retrieveStopTimesForTransfer(updateFromDate, new Integer[]{fromStop}, new Integer[]{toStop}, serviceIds,
							hasPickUpType, hasDropOffType);
					
					if (transferTimes != null)
					{
						for (int j = 0; j < transferTimes.length; j++)
						{
							if (!StringUtil.isEmpty(transferTimes[j].getRouteId()) && (transferTimes[j].getRouteId().equals(routeId)))
								stopTimesTempList.add(transferTimes[j]);
						}
					}
				}
			}
			
			// Moves to the next day; the loop ends once this date passes toDate.
			updateFromDate = DateUtil.addDays(updateFromDate, 1);
		}
		
		StopTimeFromTo[] stopTimesEmptyArray = new StopTimeFromTo[stopTimesTempList.size()];
		StopTimeFromTo[] stopTimes = stopTimesTempList.toArray(stopTimesEmptyArray);
		
		// Orders results from all days and routes by arrival time at the origin stop. The journey
		// chaining below relies on this order, so that the first match it finds is the earliest
		// one.
		Arrays.sort(stopTimes, new Comparator<StopTimeFromTo>()
		{
			@Override
			public int compare(StopTimeFromTo object1, StopTimeFromTo object2)
			{
				Date from = object1.getFromArrivalDateTime();
				Date to = object2.getFromArrivalDateTime();
				
				return from.compareTo(to);
			}
		});
		
		return stopTimes;
	}
	
	/**
	 * Integer version of the service-id step above. It starts from the weekday ids and then adds
	 * enabled exceptions and removes disabled ones for the date, with the same duplicate and
	 * absence checks.
	 */
	private Integer[] getServiceIdsForDate(Date date)
	{
		Integer[] serviceIds = calendarFac.retrieveServiceIdsForDayOfWeekInt(date);
		
		//Apply calendar exceptions: enabled ones add a service, disabled ones remove it
		if (calendarFac.doesTableExist("calendar_dates"))
		{
			CalendarDatesFactory calendarDatesFac = new CalendarDatesFactory(context);
			CalendarDates[] exceptions = calendarDatesFac.retrieveExceptions(date);
			
			for (int i = 0; i < exceptions.length; i++)
			{
				if (exceptions[i].isEnabled())
				{
					boolean foundServiceId = false;
					
					for (int j = 0; j < serviceIds.length; j++)
					{
						if (serviceIds[j].equals(exceptions[i].getServiceIdInt()))
						{
							foundServiceId = true;
						}
					}
					
					if (!foundServiceId)
					{
						serviceIds = (Integer[])ArrayUtils.addToArray(serviceIds, exceptions[i].getServiceIdInt(), Integer.class);
					}
				}
				else
				{
					boolean foundServiceId = false;
					
					for (int j = 0; j < serviceIds.length; j++)
					{
						if (serviceIds[j].equals(exceptions[i].getServiceIdInt()))
						{
							foundServiceId = true;
						}
					}
					
					if (foundServiceId)
					{
						serviceIds = ArrayUtils.removeFromArray(serviceIds, exceptions[i].getServiceIdInt(), Integer.class);
					}
				}
			}
		}
		
		return serviceIds;
	}
	
	/**
	 * Finds trips between two map points using every stop within 2500 of each point. Service ids
	 * are computed for each day in the range.
	 */
	public StopTimeFromTo[] getStopTimesForTwoPoints(Date fromDate, Date toDate, GeoPoint fromPoint, GeoPoint toPoint, boolean hasPickUpType, boolean hasDropOffType)
	{
		Date updateFromDate = (Date)fromDate.clone();
		ArrayList<StopTimeFromTo> stopTimesTempList = new ArrayList<StopTimeFromTo>();
		LocationUtil locationUtil = new LocationUtil(context);
		
		// GeoPoint gives coordinates in microdegrees, while Location holds degrees, so each
		// coordinate is converted. The empty provider name only serves to build a Location that
		// carries the coordinates.
		Location fromLocation = new Location("");
		fromLocation.setLatitude(LocationUtil.convert1E6ToDouble(fromPoint.getLatitudeE6()));
		fromLocation.setLongitude(LocationUtil.convert1E6ToDouble(fromPoint.getLongitudeE6()));
		
		Location toLocation = new Location("");
		toLocation.setLatitude(LocationUtil.convert1E6ToDouble(toPoint.getLatitudeE6()));
		toLocation.setLongitude(LocationUtil.convert1E6ToDouble(toPoint.getLongitudeE6()));
		
		// Collects all stops within 2500 of each point. If either side has none, an empty array is
		// returned and no stop-time query runs.
		StopLocation[] fromStops = locationUtil.findAllStops(2500, fromLocation);
		StopLocation[] toStops = locationUtil.findAllStops(2500, toLocation);
		StopTimeFromTo[] stopTimes;
		
		if (fromStops.length == 0 || toStops.length == 0)
		{
			stopTimes = new StopTimeFromTo[0];
		}
		else
		{
			// Reduces the stop objects to id arrays, keeping the order in which findAllStops
			// returned them.
			Integer[] fromStopIds = new Integer[0];
			int i;
			
			for (i = 0; i < fromStops.length; i++)
			{
				fromStopIds = (Integer[])ArrayUtils.addToArray(fromStopIds, fromStops[i].getStopId(), Integer.class);
			}
			
			Integer[] toStopIds = new Integer[0];
			
			for (i = 0; i < toStops.length; i++)
			{
				toStopIds = (Integer[])ArrayUtils.addToArray(toStopIds, toStops[i].getStopId(), Integer.class);
			}
			
			while(DateUtil.isDateOneOnOrBeforeDateTwo(updateFromDate, toDate))
			{	
				// Service ids are worked out again for each day, because weekday calendars and
				// exceptions differ from date to date.
				Integer[] serviceIds = getServiceIdsForDate(updateFromDate);
				// The point locations are passed along with the stop ids, together with the day
				// and its service ids.
				StopTimeFromTo[] stopTimesTemp = stopTimesFac.retrieveStopTimes(fromLocation, toLocation, updateFromDate, fromStopIds, toStopIds, serviceIds);
				
				for (int j = 0; j < stopTimesTemp.length; j++)
				{
					stopTimesTempList.add(stopTimesTemp[j]);
				}
				
				updateFromDate = DateUtil.addDays(updateFromDate, 1);
			}
			
			StopTimeFromTo[] stopTimesEmptyArray = new StopTimeFromTo[stopTimesTempList.size()];
			stopTimes = stopTimesTempList.toArray(stopTimesEmptyArray);
			
			// Same origin-arrival ordering as the single-trip search, applied only when stops were
			// found on both sides.
			Arrays.sort(stopTimes, new Comparator<StopTimeFromTo>()
			{
				@Override
				public int compare(StopTimeFromTo object1, StopTimeFromTo object2)
				{
					Date from = object1.getFromArrivalDateTime();
					Date to = object2.getFromArrivalDateTime();
					
					return from.compareTo(to);
				}
			});
		}
		
		return stopTimes;
	}
	
	/**
	 * Integer route id variant. Its flow matches the string version, but service ids come from
	 * getServiceIdsForDate and the transfer filter compares integer route ids.
	 */
	public StopTimeFromTo[] getStopTimesForSingleTrip(Date fromDate, Date toDate, int routeId, int direction, int fromStop, int toStop,
			boolean includeAlternativeRoutes, boolean hasPickUpType, boolean hasDropOffType)
	{
		Date updateFromDate = (Date)fromDate.clone();
		ArrayList<StopTimeFromTo> stopTimesTempList = new ArrayList<StopTimeFromTo>();			

		while(DateUtil.isDateOneOnOrBeforeDateTwo(updateFromDate, toDate))
		{
			Integer[] serviceIds = getServiceIdsForDate(updateFromDate);
			
			// As in the string version, alternatives need a destination stop; a toStop of -1 uses
			// the fixed-route branch.
			if (includeAlternativeRoutes && toStop != -1)
			{
				StopLocation[] stops = stopsFac.retrieveAllStopsForLocationSearch(stopsFac.retrieve(fromStop));
				Integer[] nearbyFromStops = locationUtil.findStopsNearStop(stops, fromStop);
				stops = stopsFac.retrieveAllStopsForLocationSearch(stopsFac.retrieve(toStop));
				Integer[] nearbyToStops = locationUtil.findStopsNearStop(stops, toStop);
				
				Integer[] routeIds = tripsFac.retrieveRouteIdsForStops(nearbyFromStops, nearbyToStops, serviceIds, hasPickUpType, hasDropOffType);
				
				for (int i = 0; i < routeIds.length; i++)
				{
					StopTimeFromTo[] stopTimesTemp = stopTimesFac.retrieveStopTimes(updateFromDate, routeIds[i], nearbyFromStops, nearbyToStops, serviceIds, 
							fromStop, toStop);
					boolean frequencySuccess = false;
					
					// Frequency expansion is tried only for a single template trip, and the raw
					// entry is kept if expansion returns null or nothing.
					if (freqFac.doesTableExist() && stopTimesTemp != null && stopTimesTemp.length == 1)
					{
						StopTimeFromTo[] frequencyTimes = getStopTimesForFrequency(stopTimesTemp[0], updateFromDate);
						
						if (frequencyTimes != null && frequencyTimes.length > 0)
						{
							frequencySuccess = true;
							
							for (int j = 0; j < frequencyTimes.length; j++)
							{
								stopTimesTempList.add(frequencyTimes[j]);
							}
						}
					}
					
					if (!frequencySuccess)
					{
						for (int j = 0; j < stopTimesTemp.length; j++)
						{
							stopTimesTempList.add(stopTimesTemp[j]);
						}
					}
				}
				
				// With block ids present, transfer results for the nearby stop sets are added
				// without a route filter.
				if (tripsFac.hasBlockId())
				{
					StopTimeFromTo[] transferTimes = stopTimesFac.retrieveStopTimesForTransfer(updateFromDate, nearbyFromStops, nearbyToStops, serviceIds,
							hasPickUpType, hasDropOffType);
					
					if (transferTimes != null)
					{
						for (int j = 0; j < transferTimes.length; j++)
						{
							stopTimesTempList.add(transferTimes[j]);
						}
					}
				}
			}
			else
			{		
				StopTimeFromTo[] stopTimesTemp = stopTimesFac.retrieveStopTimes(updateFromDate, routeId, direction, fromStop, toStop, serviceIds);
				boolean frequencySuccess = false;
				
				if (freqFac.doesTableExist() && stopTimesTemp != null && stopTimesTemp.length == 1)
				{
					StopTimeFromTo[] frequencyTimes = getStopTimesForFrequency(stopTimesTemp[0], updateFromDate);
					
					if (frequencyTimes != null && frequencyTimes.length > 0)
					{
						frequencySuccess = true;
						
						for (int i = 0; i < frequencyTimes.length; i++)
						{
							stopTimesTempList.add(frequencyTimes[i]);
						}
					}
				}
				
				if (!frequencySuccess)
				{
					for (int i = 0; i < stopTimesTemp.length; i++)
					{
						stopTimesTempList.add(stopTimesTemp[i]);
					}
				}
				
				// Transfers need a destination stop and are filtered here by integer route id
				// equality.
				if (tripsFac.hasBlockId() && toStop != -1)
				{
					StopTimeFromTo[] transferTimes = stopTimesFac.retrieveStopTimesForTransfer(updateFromDate, new Integer[]{fromStop}, new Integer[]{toStop}, serviceIds,
							hasPickUpType, hasDropOffType);
					
					if (transferTimes != null)
					{
						for (int j = 0; j < transferTimes.length; j++)
						{
							if (transferTimes[j].getRouteIdInt() == routeId)
								stopTimesTempList.add(transferTimes[j]);
						}
					}
				}
			}
			
			// Advances one day, which ends the loop once toDate is passed.
			updateFromDate = DateUtil.addDays(updateFromDate, 1);
		}
		
		StopTimeFromTo[] stopTimesEmptyArray = new StopTimeFromTo[stopTimesTempList.size()];
		StopTimeFromTo[] stopTimes = stopTimesTempList.toArray(stopTimesEmptyArray);
		
		// Sorts by origin arrival time, which the journey chaining needs in order to find the
		// earliest connection first.
		Arrays.sort(stopTimes, new Comparator<StopTimeFromTo>()
		{
			@Override
			public int compare(StopTimeFromTo object1, StopTimeFromTo object2)
			{
				Date from = object1.getFromArrivalDateTime();
				Date to = object2.getFromArrivalDateTime();
				
				return from.compareTo(to);
			}
		});
		
		return stopTimes;
	}
	
	/**
	 * Loads every planned leg from the journey planner table, in the order the factory returns
	 * them, and builds journeys from them.
	 */
	public Journies[] getStopTimesForJourney(SearchByRoute searchDetails, boolean isSubsequentSearch)
	{
		JourneyPlanner[] journiesForPlanning = journeyPlannerFac.retrieveAllJournies();
		return getStopTimesForJourney(searchDetails, isSubsequentSearch, journiesForPlanning);
	}
	
	//Expands a single frequency-based trip into one stop time per headway interval
	private StopTimeFromTo[] getStopTimesForFrequency(StopTimeFromTo stopTime, Date date)
	{
		// Without a frequencies table, or without a frequency row for the trip, null is returned,
		// which tells the caller to keep the raw stop time.
		if (freqFac.doesTableExist())
		{
			Frequencies freq = freqFac.retrieveByTripId(stopTime.getTripId());
			
			if (freq != null)
			{
				// Puts the stored start and end times of day onto the calendar date of the
				// searched day, so that they can be compared as full dates.
				Date startDate = DateUtil.getHH_MM_SS_AsDate(Integer.toString(freq.getStartTime()));
				startDate.setYear(date.getYear());
				startDate.setMonth(date.getMonth());
				startDate.setDate(date.getDate());
				Date endDate = DateUtil.getHH_MM_SS_AsDate(Integer.toString(freq.getEndTime()));
				endDate.setYear(date.getYear());
				endDate.setMonth(date.getMonth());
				endDate.setDate(date.getDate());
				ArrayList<StopTimeFromTo> frequencyTimes = new ArrayList<StopTimeFromTo>();
				// Seconds added to the template trip's times for each generated run; the entry
				// stores it too.
				int offset = 0;

				// Adds one run per headway while the start time is still on or before the end
				// time. For example, start 07:00, end 08:00 and a headway of 1800 give offsets 0,
				// 1800 and 3600, which is three runs.
				while(DateUtil.isDateOneOnOrBeforeDateTwoIncludeTime(startDate, endDate))
				{
					frequencyTimes.add(
							new StopTimeFromTo(
									DateUtil.addSeconds(stopTime.getFromArrivalDateTime(), offset), 
									DateUtil.addSeconds(stopTime.getToArrivalDateTime(), offset), 
									stopTime.getRouteId(), stopTime.getTripId(), stopTime.getFromStopId(), stopTime.getToStopId(), offset));
					// The start time and the offset move by the same headway, so each run's offset
					// matches its time since the first run.
					startDate = DateUtil.addSeconds(startDate, freq.getHeadwaySecs());
					offset = offset + freq.getHeadwaySecs();
				}
				
				// An empty expansion returns null rather than an empty array.
				if (frequencyTimes.size() > 0)
				{
					StopTimeFromTo[] stopTimes = new StopTimeFromTo[frequencyTimes.size()];

					return frequencyTimes.toArray(stopTimes);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Fills each planned leg's stop times, then assembles journeys whose legs connect in time.
	 * Only journeys in which every leg found a connection are returned.
	 */
	public Journies[] getStopTimesForJourney(SearchByRoute searchDetails, boolean isSubsequentSearch, JourneyPlanner[] journiesForPlanning)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The transfer delay is added with addMinutes below, so it is a count of minutes. It has
		// the same default and fallback for a bad preference value as the look-ahead.
		int transferDelay = Integer.valueOf(context.getResources().getString(R.string.DefaultTransferDelay));
		
		try
		{
			transferDelay = Integer.valueOf(sharedPreferences.getString(context.getResources().getString(R.string.TransferDelay), Integer.toString(transferDelay)));
		}
		catch (NumberFormatException ex)
		{
			//If there is error, we just use default delay
		}
		
		for (int i = 0; i < journiesForPlanning.length; i++)
		{
			// On the updated database, the leg's route id goes through retrieveRouteIdByHist to
			// get the integer route id for the integer overload. Otherwise, the stored route id is
			// passed straight to the string overload.
			if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION)
			{
				RoutesFactory routesFac = new RoutesFactory(context);
				
				// A subsequent search uses the one-day window, and a first search uses the range
				// from the search time to the search time plus the look-ahead.
				if (isSubsequentSearch)
				{
					Routes route = routesFac.retrieveRouteIdByHist(journiesForPlanning[i].getRouteId());
					
					journiesForPlanning[i].setStopTimes(getStopTimesForSingleTrip(DateUtil.addDays(searchDetails.getSearchTime(), 
							getDaysAhead() + searchDetails.getNumberOfDaysAhead()), DateUtil.addDays(searchDetails.getSearchTime(), 
									getDaysAhead() + searchDetails.getNumberOfDaysAhead()), route.getRouteIdInt(), 
									journiesForPlanning[i].getDirectionId(), journiesForPlanning[i].getFromStopId(), journiesForPlanning[i].getToStopId(),
									journiesForPlanning[i].isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType()));
				}
				else
				{
					Routes route = routesFac.retrieveRouteIdByHist(journiesForPlanning[i].getRouteId());
					
					journiesForPlanning[i].setStopTimes(getStopTimesForSingleTrip(searchDetails.getSearchTime(), DateUtil.addDays(searchDetails.getSearchTime(), 
							getDaysAhead()), route.getRouteIdInt(), journiesForPlanning[i].getDirectionId(), 
							journiesForPlanning[i].getFromStopId(), journiesForPlanning[i].getToStopId(),
							journiesForPlanning[i].isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType()));
				}
			}
			else
			{
				if (isSubsequentSearch)
				{
					journiesForPlanning[i].setStopTimes(getStopTimesForSingleTrip(DateUtil.addDays(searchDetails.getSearchTime(), 
							getDaysAhead() + searchDetails.getNumberOfDaysAhead()), DateUtil.addDays(searchDetails.getSearchTime(), 
									getDaysAhead() + searchDetails.getNumberOfDaysAhead()), journiesForPlanning[i].getRouteId(), 
									journiesForPlanning[i].getDirectionId(), journiesForPlanning[i].getFromStopId(), journiesForPlanning[i].getToStopId(),
									journiesForPlanning[i].isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType()));
				}
				else
				{
					journiesForPlanning[i].setStopTimes(getStopTimesForSingleTrip(searchDetails.getSearchTime(), DateUtil.addDays(searchDetails.getSearchTime(), 
							getDaysAhead()), journiesForPlanning[i].getRouteId(), journiesForPlanning[i].getDirectionId(), 
							journiesForPlanning[i].getFromStopId(), journiesForPlanning[i].getToStopId(),
							journiesForPlanning[i].isShowAlternateRoutes(), searchDetails.isHasPickupType(), searchDetails.isHasDropOffType()));
				}
			}
		}
		
		ArrayList<Journies> journiesList = new ArrayList<Journies>();
		// Every stop time of the first leg starts one candidate journey.
		StopTimeFromTo[] firstRouteStopTimes = journiesForPlanning[0].getStopTimes();
		
		for (int i = 0; i < firstRouteStopTimes.length; i++)
		{
			ArrayList<StopTimeFromTo> stopTimeFromToList = new ArrayList<StopTimeFromTo>();
			// A new entry is built so that the stop ids come from the planned leg while the times,
			// distance and trip and route ids come from the found stop time.
			StopTimeFromTo firstStopTime = new StopTimeFromTo();
			
			firstStopTime.setFromStopId(journiesForPlanning[0].getFromStopId());
			firstStopTime.setToStopId(journiesForPlanning[0].getToStopId());
			firstStopTime.setFromArrivalDateTime(firstRouteStopTimes[i].getFromArrivalDateTime());
			firstStopTime.setToArrivalDateTime(firstRouteStopTimes[i].getToArrivalDateTime());
			firstStopTime.setTransfer(firstRouteStopTimes[i].isTransfer());
			firstStopTime.setTripDistance(firstRouteStopTimes[i].getTripDistance());
			
			// Ids are copied in integer or string form to match the database version, the same
			// rule used when the stop times were fetched.
			if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION)
			{
				firstStopTime.setRouteIdInt(firstRouteStopTimes[i].getRouteIdInt());
				firstStopTime.setRouteId2Int(firstRouteStopTimes[i].getRouteId2Int());
				firstStopTime.setTripIdInt(firstRouteStopTimes[i].getTripIdInt());
				firstStopTime.setTripId2Int(firstRouteStopTimes[i].getTripId2Int());
			}
			else
			{
				firstStopTime.setRouteId(firstRouteStopTimes[i].getRouteId());
				firstStopTime.setRouteId2(firstRouteStopTimes[i].getRouteId2());
				firstStopTime.setTripId(firstRouteStopTimes[i].getTripId());
				firstStopTime.setTripId2(firstRouteStopTimes[i].getTripId2());
			}
			
			stopTimeFromToList.add(firstStopTime);
			// Arrival at the end of the current leg; each later leg must start after this time
			// plus the transfer delay.
			Date connectingStopTime = firstRouteStopTimes[i].getToArrivalDateTime();
			
			//Chain each following leg to the first departure after the previous arrival plus the transfer delay
			for (int j = 1; j < journiesForPlanning.length; j++)
			{
				StopTimeFromTo[] stopTimesOfInterest = journiesForPlanning[j].getStopTimes();
				StopTimeFromTo stopTime = new StopTimeFromTo();
				stopTime.setFromStopId(journiesForPlanning[j].getFromStopId());
				stopTime.setToStopId(journiesForPlanning[j].getToStopId());
				boolean foundStopTime = false;
				
				// Takes the first stop time whose start is strictly after arrival plus delay. The
				// flag makes later entries ignored. For an arrival at 08:10 with a 5 minute delay,
				// an entry at 08:15 is rejected because before is strict, and one at 08:20 is
				// taken.
				for (int k = 0; k < stopTimesOfInterest.length; k++)
				{
					if (!foundStopTime)
					{
						if (DateUtil.addMinutes(connectingStopTime, transferDelay).before(stopTimesOfInterest[k].getFromArrivalDateTime()))
						{
							stopTime.setFromArrivalDateTime(stopTimesOfInterest[k].getFromArrivalDateTime());
							stopTime.setToArrivalDateTime(stopTimesOfInterest[k].getToArrivalDateTime());
							stopTime.setTransfer(stopTimesOfInterest[k].isTransfer());
							stopTime.setTripDistance(stopTimesOfInterest[k].getTripDistance());
							
							if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION)
							{
								stopTime.setRouteIdInt(stopTimesOfInterest[k].getRouteIdInt());
								stopTime.setRouteId2Int(stopTimesOfInterest[k].getRouteId2Int());
								stopTime.setTripIdInt(stopTimesOfInterest[k].getTripIdInt());
								stopTime.setTripId2Int(stopTimesOfInterest[k].getTripId2Int());
							}
							else
							{
								stopTime.setRouteId(stopTimesOfInterest[k].getRouteId());
								stopTime.setRouteId2(stopTimesOfInterest[k].getRouteId2());
								stopTime.setTripId(stopTimesOfInterest[k].getTripId());
								stopTime.setTripId2(stopTimesOfInterest[k].getTripId2());
							}
							
							foundStopTime = true;
						}
					}
				}
				
				// A connection moves the chain's arrival forward. No connection ends this
				// candidate early.
				if (foundStopTime)
				{
					connectingStopTime = stopTime.getToArrivalDateTime();
					stopTimeFromToList.add(stopTime);
				}
				else
				{
					break;
				}
			}
			
			// Only chains with one entry per planned leg are kept. With three legs and only two
			// matched, the candidate is dropped.
			if (stopTimeFromToList.size() == journiesForPlanning.length)
			{	
				StopTimeFromTo[] stopTimeFromTos = new StopTimeFromTo[stopTimeFromToList.size()];
				Journies newJourney = new Journies();
				newJourney.setStopTimes(stopTimeFromToList.toArray(stopTimeFromTos));
				journiesList.add(newJourney);
			}
		}
		
		Journies[] journies = new Journies[journiesList.size()];
		
		return journiesList.toArray(journies);
	}
	
	/**
	 * Parses a time of day and moves it onto the year, month and day of another date, using the
	 * same steps getStopTimesForFrequency uses for its start and end times.
	 */
	public Date getStringAsDateWithSpecifiedDDMMYYYY(String theDate, Date ddmmyyyyDetails)
	{
		Date fromAsDate = DateUtil.getHH_MM_SS_AsDate(theDate);
		fromAsDate.setYear(ddmmyyyyDetails.getYear());
		fromAsDate.setMonth(ddmmyyyyDetails.getMonth());
		fromAsDate.setDate(ddmmyyyyDetails.getDate());

		return fromAsDate;
	}
}
