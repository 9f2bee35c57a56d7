package source.db.stops;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;

import source.Application;
import source.db.shapes.ShapesFactory;
import source.db.trips.TripsFactory;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DataConstants;

public class StopsFactory extends DBAdapter {
	public StopsFactory(Context ctx) {
		super(ctx);
	}

	/**
	 * @see source.util.DBAdapter#getTableName()
	 */
	@Override
	public String getTableName() {
		return "stops";
	}

	/**
	 * The schema has no stop_address or stop_id_hist columns, although version-2 reads expect
	 * them.
	 */
	@Override
	public String getCreate() {
		return "create table "
				+ getTableName()
				+ " (stop_id integer primary key, stop_code text, stop_name text, "
				+ "stop_desc text, stop_lat real, stop_lon real, zone_id text, "
				+ "stop_url text, location_type text, parent_station text);";
	}

	/**
	 * @see source.util.DBAdapter#buildTable()
	 */
	@Override
	public void buildTable() {
		// Rebuilding drops every existing stop row.
		dropTable();
		createTable();
	}

	@Override
	public void createIndexes() {
		//do nothing
	}

	/**
	 * Inserts a stop into the stops table
	 * 
	 * @param stops - a Stops object
	 * 
	 * @return id - the row id of the inserted object
	 */
	public long insert(Stops stops) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("stop_id", stops.getStopId());
		initialValues.put("stop_code", stops.getStopCode());
		initialValues.put("stop_name", stops.getStopName());
		initialValues.put("stop_desc", stops.getStopDesc());
		initialValues.put("stop_lat", stops.getStopLat());
		initialValues.put("stop_lon", stops.getStopLon());
		initialValues.put("zone_id", stops.getZoneId());
		initialValues.put("stop_url", stops.getStopUrl());
		initialValues.put("location_type", stops.getLocationType());
		initialValues.put("parent_station", stops.getParentStation());
		// The database is opened per call and closed before returning; the insert result is -1 on
		// failure.
		open();
		long inserts = getDatabase().insert(getTableName(), null, initialValues);
		close();
		return inserts;
	}

	/**
	 * Get a stop for a certain stop id
	 * 
	 * @param stopId
	 * 
	 * @return a stop with the given id
	 */
	public Stops retrieve(int stopId) {
		Cursor mCursor = null;
		open();
		String[] queryFields;
		// Database version 2 has the extra stop_address and stop_id_hist columns. Other versions
		// would fail if they were queried for them, so the column list has to match the version
		// check below.
		if(Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION)
			queryFields = new String[]{ "stop_id", "stop_code", "stop_name", "stop_desc", "stop_lat", "stop_lon", "zone_id", 
				"stop_url", "location_type", "parent_station", "stop_address", "stop_id_hist" };
		else
			queryFields = new String[]{ "stop_id", "stop_code", "stop_name", "stop_desc", "stop_lat", "stop_lon", "zone_id", 
				"stop_url", "location_type", "parent_station" };
		
		mCursor = getDatabase().query(false, getTableName(), queryFields, "stop_id = " + stopId, null, null, null, null, null);
		Stops stop = new Stops();
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			stop.setStopId(mCursor.getInt(0));
			stop.setStopCode(mCursor.getString(1));
			stop.setStopName(mCursor.getString(2));
			stop.setStopDesc(mCursor.getString(3));
			stop.setStopLat(mCursor.getFloat(4));
			stop.setStopLon(mCursor.getFloat(5));
			stop.setZoneId(mCursor.getString(6));
			stop.setStopUrl(mCursor.getString(7));
			stop.setLocationType(mCursor.getString(8));
			stop.setParentStation(mCursor.getString(9));
			// The version is read again here and must agree with the earlier read; otherwise index
			// 10 or 11 would be missing.
			if(Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION){
				stop.setStopAddress(mCursor.getString(10));
				stop.setStopIdHist(mCursor.getString(11));}
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			stop = null;
		}
		return stop;
	}

	/**
	 * Get a location for a certain stop id
	 * 
	 * @param stopId
	 * 
	 * @return location of stop with the given id
	 */
	public Location retrieveLocation(int stopId) {
		Cursor mCursor = null;
		open();
		mCursor = getDatabase().query(
				false,
				getTableName(),
				new String[] { "stop_lat", "stop_lon" },
				"stop_id = " + stopId, null, null, null, null, null);
		Location location;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			// The empty provider name only labels the Location. Coordinates are read back as
			// floats, which loses double precision.
			location = new Location("");
			location.setLatitude(mCursor.getFloat(0));
			location.setLongitude(mCursor.getFloat(1));
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			location = null;
		}
		return location;
	}

	/**
	 * Get a stop with history for a certain stop id
	 * 
	 * @param stopId
	 * 
	 * @return a stop with the given id
	 */
	public Stops retrieveWithHistory(int stopId) {
		Cursor mCursor = null;
		open();
		mCursor = getDatabase().query(
				false,
				getTableName(),
				new String[] { "stop_id", "stop_code", "stop_name",
						"stop_desc", "stop_lat", "stop_lon", "zone_id",
						"stop_url", "location_type", "parent_station",
						"stop_id_hist" }, "stop_id = " + stopId, null, null,
				null, null, null);
		Stops stop = new Stops();
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			stop.setStopId(mCursor.getInt(0));
			stop.setStopCode(mCursor.getString(1));
			stop.setStopName(mCursor.getString(2));
			stop.setStopDesc(mCursor.getString(3));
			stop.setStopLat(mCursor.getFloat(4));
			stop.setStopLon(mCursor.getFloat(5));
			stop.setZoneId(mCursor.getString(6));
			stop.setStopUrl(mCursor.getString(7));
			stop.setLocationType(mCursor.getString(8));
			stop.setParentStation(mCursor.getString(9));
			stop.setStopIdHist(mCursor.getString(10));
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			stop = null;
		}
		return stop;
	}

	/**
	 * Get a stop for a certain historical stop id
	 * 
	 * @param stopId
	 * 
	 * @return a stop with the given historical id
	 */
	public Stops retrieve(String stopId) {
		Cursor mCursor = null;
		open();
		mCursor = getDatabase().query(
				false,
				getTableName(),
				new String[] { "stop_id", "stop_code", "stop_name",
						"stop_desc", "stop_lat", "stop_lon", "zone_id",
						"stop_url", "location_type", "parent_station",
						"stop_id_hist", "stop_address" },
				"stop_id_hist = ?", new String[] { String.valueOf(stopId) }, null, null, null, null);
		Stops stop = new Stops();
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			stop.setStopId(mCursor.getInt(0));
			stop.setStopCode(mCursor.getString(1));
			stop.setStopName(mCursor.getString(2));
			stop.setStopDesc(mCursor.getString(3));
			stop.setStopLat(mCursor.getFloat(4));
			stop.setStopLon(mCursor.getFloat(5));
			stop.setZoneId(mCursor.getString(6));
			stop.setStopUrl(mCursor.getString(7));
			stop.setLocationType(mCursor.getString(8));
			stop.setParentStation(mCursor.getString(9));
			stop.setStopIdHist(mCursor.getString(10));
			stop.setStopAddress(mCursor.getString(11));
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			stop = null;
		}
		return stop;
	}

	/**
	 * @param stopName
	 *            - the stop name to search for
	 * @return a Stop object
	 */
	public Stops retrieveByStopName(String stopName) {
		Cursor mCursor = null;
		open();
		mCursor = getDatabase().query(
				true,
				getTableName(),
				new String[] { "stop_id", "stop_code", "stop_name",
						"stop_desc", "stop_lat", "stop_lon", "zone_id",
						"stop_url", "location_type", "parent_station" },
				"stop_name= ?", new String[] { String.valueOf(stopName) }, null, null, null, null);
		Stops stop = new Stops();
		// Unlike retrieve, this returns an empty Stops object rather than null when no row has the
		// name. Only the first match is used.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			stop.setStopId(mCursor.getInt(0));
			stop.setStopCode(mCursor.getString(1));
			stop.setStopName(mCursor.getString(2));
			stop.setStopDesc(mCursor.getString(3));
			stop.setStopLat(mCursor.getFloat(4));
			stop.setStopLon(mCursor.getFloat(5));
			stop.setZoneId(mCursor.getString(6));
			stop.setStopUrl(mCursor.getString(7));
			stop.setLocationType(mCursor.getString(8));
			stop.setParentStation(mCursor.getString(9));
		}
		mCursor.close();
		close();

		return stop;
	}

	/**
	 * @param userLoc
	 *            - the user's location
	 * @return the stops around the given location
	 */
	public StopLocation[] retrieveAllStopsForLocationSearch(Location userLoc) {
		Cursor mCursor = null;

		open();
		StringBuffer where = new StringBuffer();
		// Find all stops that are within a certain latitude and longitude,
		// inside a square - in order to us later for doing a more precise
		// distance calculation
		where.append("stop_lat between "
				+ (userLoc.getLatitude() - DataConstants.STOPS_NEAR_ME_LAT_PLUS_MINUS)
				+ " and " + (userLoc.getLatitude() + DataConstants.STOPS_NEAR_ME_LAT_PLUS_MINUS)
				+ " and ");
		where.append("stop_lon between "
				+ (userLoc.getLongitude() - DataConstants.STOPS_NEAR_ME_LONG_PLUS_MINUS)
				+ " and " + (userLoc.getLongitude() + DataConstants.STOPS_NEAR_ME_LONG_PLUS_MINUS));

		mCursor = getDatabase().query(true, getTableName(),
				new String[] { "stop_id", "stop_lat", "stop_lon" },
				where.toString(), null, null, null, null, null);
		ArrayList<StopLocation> stopsList = new ArrayList<StopLocation>();

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				StopLocation stop = new StopLocation();
				stop.setStopId(mCursor.getInt(0));
				stop.setStopLat(mCursor.getFloat(1));
				stop.setStopLon(mCursor.getFloat(2));

				mCursor.moveToNext();
				stopsList.add(stop);
			}
		}
		mCursor.close();
		close();

		StopLocation[] stops = new StopLocation[stopsList.size()];
		return stopsList.toArray(stops);
	}

	public StopLocation[] retrieveAllStopsForLocationSearch(Stops stop) {
		Cursor mCursor = null;

		open();
		StringBuffer where = new StringBuffer();
		// Find all stops that are within a certain latitude and longitude,
		// inside a rectangle - in order to be used later for doing a more
		// precise distance calculation

		where.append("stop_lat between "
				+ (stop.getStopLat() - DataConstants.NEARBY_STOPS_LAT_PLUS_MINUS)
				+ " and "
				+ (stop.getStopLat() + DataConstants.NEARBY_STOPS_LAT_PLUS_MINUS)
				+ " and ");
		where.append("stop_lon between "
				+ (stop.getStopLon() - DataConstants.NEARBY_STOPS_LONG_PLUS_MINUS)
				+ " and "
				+ (stop.getStopLon() + DataConstants.NEARBY_STOPS_LONG_PLUS_MINUS));

		mCursor = getDatabase().query(false, getTableName(),
				new String[] { "stop_id", "stop_lat", "stop_lon" },
				where.toString(), null, null, null, null, null);
		ArrayList<StopLocation> stopsList = new ArrayList<StopLocation>();

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				StopLocation s = new StopLocation();
				s.setStopId(mCursor.getInt(0));
				s.setStopLat(mCursor.getFloat(1));
				s.setStopLon(mCursor.getFloat(2));

				mCursor.moveToNext();
				stopsList.add(s);
			}
		}
		mCursor.close();
		close();

		StopLocation[] stops = new StopLocation[stopsList.size()];
		return stopsList.toArray(stops);
	}

	/**
	 * @param stopIds
	 *            - comma separated list of stop IDs
	 * @return a Stop[] object
	 */
	public Stops[] retrieveByStopIds(String stopIds) {
		Cursor mCursor = null;
		open();
		mCursor = getDatabase().query(
				true,
				getTableName(),
				new String[] { "stop_id", "stop_code", "stop_name",
						"stop_desc", "stop_lat", "stop_lon", "zone_id",
						"stop_url", "location_type", "parent_station" },
				"stop_id IN (" + stopIds + ")", null, null, null, "stop_name",
				null);
		ArrayList<Stops> stopsList = new ArrayList<Stops>();

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				Stops stop = new Stops();
				stop.setStopId(mCursor.getInt(0));
				stop.setStopCode(mCursor.getString(1));
				stop.setStopName(mCursor.getString(2));
				stop.setStopDesc(mCursor.getString(3));
				stop.setStopLat(mCursor.getFloat(4));
				stop.setStopLon(mCursor.getFloat(5));
				stop.setZoneId(mCursor.getString(6));
				stop.setStopUrl(mCursor.getString(7));
				stop.setLocationType(mCursor.getString(8));
				stop.setParentStation(mCursor.getString(9));
				mCursor.moveToNext();
				stopsList.add(stop);
			}
		}
		mCursor.close();
		close();

		Stops[] stops = new Stops[stopsList.size()];
		return stopsList.toArray(stops);
	}

	// -----------------------------------GENERAL ROUTE
	// INFO-----------------------------------

	/**
	 * Get the stops involved for particular trip ids
	 * 
	 * @param tripIds
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForTripIds(String[] tripIds, int fromStopId, boolean onlyTimed, boolean exclude999,
			boolean isTrainTramFerryOrCableCar, Integer[] finalStopIds) {
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, fromStopId, -1, onlyTimed, exclude999, 
				isTrainTramFerryOrCableCar, finalStopIds);
		return retrieveStopsForStopIds(stopIds);
	}

	public Stops[] retrieveStopsForTripIds(Integer[] tripIds, int fromStopId, boolean onlyTimed, boolean exclude999,
			boolean isTrainTramFerryOrCableCar, Integer[] finalStopIds) {
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, fromStopId, -1, onlyTimed, exclude999, 
				isTrainTramFerryOrCableCar, finalStopIds);
		return retrieveStopsForStopIds(stopIds);
	}

	public Stops[] retrieve999StopsForTripIds(String[] tripIds, int stopIdToExclude,
			boolean onlyTimed, boolean isTrainTramFerryOrCableCar, Integer[] finalStopIds) {
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, stopIdToExclude, -1, 
				onlyTimed, false, true, isTrainTramFerryOrCableCar, finalStopIds);
		return retrieveStopsForStopIds(stopIds);		
	}
	
	public Stops[] retrieve999StopsForTripIds(Integer[] tripIds, int stopIdToExclude,
			boolean onlyTimed, boolean isTrainTramFerryOrCableCar, Integer[] finalStopIds) {
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, stopIdToExclude, -1, 
				onlyTimed, false, true, isTrainTramFerryOrCableCar, finalStopIds);
		return retrieveStopsForStopIds(stopIds);
	}
	
	private Integer[] retrieveStopIdsForTripIds (String[] tripIds, int stopIdToExclude, int stopSeq, 
			boolean onlyTimed, boolean exclude999, boolean isTrainTramFerryOrCableCar, Integer[] finalStopIds) {
		return retrieveStopIdsForTripIds(tripIds, stopIdToExclude, stopSeq, onlyTimed, exclude999, false, 
				isTrainTramFerryOrCableCar, finalStopIds);
	}
	
	private Integer[] retrieveStopIdsForTripIds (Integer[] tripIds, int stopIdToExclude, int stopSeq, 
			boolean onlyTimed, boolean exclude999, boolean isTrainTramFerryOrCableCar, Integer[] finalStopIds) {
		return retrieveStopIdsForTripIds(tripIds, stopIdToExclude, stopSeq, onlyTimed, exclude999, false, 
				isTrainTramFerryOrCableCar, finalStopIds);
	}

	/**
	 * Get the stop ids involved for particular trip ids
	 * 
	 * @param tripIds
	 * @return an array of stop IDs
	 */
	private Integer[] retrieveStopIdsForTripIds(String[] tripIds, int stopIdToExclude, int fromStopSeq,
			boolean onlyTimed, boolean exclude999, boolean inc999Only, boolean isTrainTramFerryOrCableCar,
			Integer[] finalStopIds) {
		Cursor mCursor = null;

		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");

		for (int i = 0; i < tripIds.length; i++) {
			if (i > 0)
				where.append(", ");
			
			where.append("'" + tripIds[i] + "'");
		}
		where.append(")");

		if (fromStopSeq != -1) {
			where.append(" and stop_sequence > " + fromStopSeq);
		}
		
		if(stopIdToExclude!= -1){
			where.append(" and stop_id != " + stopIdToExclude);
		}
		
		//Some cities include the loop/destination bus stop with sequence 999. We only want to 
		//include it when searching from this bus stop...
		if(Application.getLocation(getContext()).equals("Adelaide")) {
			if(exclude999) {
				// For train, tram, ferry or cable car, exclude999 adds no filter here, so
				// sequence-999 stops stay in the result.
				if (!isTrainTramFerryOrCableCar)
					where.append(" and stop_sequence != 999");
			} else if(inc999Only) {
				where.append(" and stop_sequence == 999");
			}
		} else {
			//we need to get the last stops for each trip (irrespective of sequence number),
			//and exclude/include those stops
			if(finalStopIds == null)
				finalStopIds = retrieveFinalStopIdsForTripIds(tripIds);
			
			// If no final stops are found, neither the include filter nor the exclude filter is
			// applied. With inc999Only, this returns every stop of the trips rather than none.
			if(finalStopIds != null && finalStopIds.length > 0) {
				if(exclude999 || inc999Only) {
					if(exclude999)
						where.append(" and stop_id not in (");
					else if (inc999Only)
						where.append(" and stop_id in (");
					
					for(int i = 0; i < finalStopIds.length; i ++) {
						if (i > 0)
							where.append(", ");
						where.append(finalStopIds[i]);
					}
					
					where.append(") ");
				}
			}
		}
		
		open();
		// The single column string "stop_id, timepoint" is passed straight into the select list,
		// so the cursor still exposes two columns at index 0 and index 1.
		mCursor = getDatabase().query(true, "stop_times", new String[] { "stop_id, timepoint" },
				where.toString(), null, null, null, null, null);
		ArrayList<Integer> stopIdsList = new ArrayList<Integer>();

		if (mCursor != null) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				if (onlyTimed == false
						|| (onlyTimed == true && mCursor.getInt(1) == 1))
					stopIdsList.add(mCursor.getInt(0));

				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();

		Integer[] stopIds = new Integer[stopIdsList.size()];
		return stopIdsList.toArray(stopIds);
		
	}

	private Integer[] retrieveStopIdsForTripIds(Integer[] tripIds, int stopIdToExclude, int fromStopSeq,
			boolean onlyTimed, boolean exclude999, boolean inc999Only, boolean isTrainTramFerryOrCableCar, 
			Integer[] finalStopIds) {
		Cursor mCursor = null;

		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");

		for (int i = 0; i < tripIds.length; i++) {
			if (i > 0)
				where.append(", ");
			
			where.append(tripIds[i]);
		}
		where.append(")");

		if (fromStopSeq != -1) {
			where.append(" and stop_sequence > " + fromStopSeq);
		}
		
		if(stopIdToExclude!= -1){
			where.append(" and stop_id != " + stopIdToExclude);
		}
		
		//Some cities include the loop/destination bus stop with sequence 999. We only want to 
		//include it when searching from this bus stop...
		if(Application.getLocation(getContext()).equals("Adelaide")) {
			if(exclude999) {
				if (!isTrainTramFerryOrCableCar)
					where.append(" and stop_sequence != 999");
			} else if(inc999Only) {
				where.append(" and stop_sequence == 999");
			}
		} else {
			
			//we need to get the last stops for each trip (irrespective of sequence number),
			//and exclude/include those stops
			if(finalStopIds == null)
				finalStopIds = retrieveFinalStopIdsForTripIds(tripIds);
			
			if(finalStopIds != null && finalStopIds.length > 0) {
				if(exclude999 || inc999Only) {
					if(exclude999)
						where.append(" and stop_id not in (");
					else if (inc999Only)
						where.append(" and stop_id in (");
					
					for(int i = 0; i < finalStopIds.length; i ++) {
						if (i > 0)
							where.append(", ");
						where.append(finalStopIds[i]);
					}
					
					where.append(") ");
				}
			}
		}
		
		open();
		mCursor = getDatabase().query(true, "stop_times", new String[] { "stop_id, timepoint" },
				where.toString(), null, null, null, null, null);
		ArrayList<Integer> stopIdsList = new ArrayList<Integer>();

		if (mCursor != null) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				if (onlyTimed == false
						|| (onlyTimed == true && mCursor.getInt(1) == 1))
					stopIdsList.add(mCursor.getInt(0));

				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();

		Integer[] stopIds = new Integer[stopIdsList.size()];
		return stopIdsList.toArray(stopIds);
		
	}
	
	/**
	 * Get the stop ID's for a particular routeid that come after a given from stop
	 * 
	 * @param routeId
	 * @param fromStopId
	 * @param stopIdToExclude
	 * @return a int array of stop IDs
	 */
	public Integer[] retrieveStopIdsForRouteIdAndToStop(String routeId, int fromStopId, int stopIdToExclude) {
		Cursor mCursor = null;

		StringBuffer where = new StringBuffer();
		where.append("trip_id in (select trip_id from trips where ");

		where.append("route_id = '" + routeId + "'");

		ShapesFactory shapesFac = new ShapesFactory(getContext());
		TripsFactory tripsFac = new TripsFactory(getContext());
		// When shapes exist for the route, grouping by shape_id keeps one trip per shape, which
		// trims repeated stop patterns. Without shapes, every trip of the route is scanned.
		if (shapesFac.doesTableExist()
				&& shapesFac.hasShapeEntries()
				&& tripsFac.hasShapeIdForRouteId(routeId)) {
			where.append(" group by shape_id");
		}

		where.append(") and st.stop_sequence > (select stop_sequence from stop_times where st.");
		where.append("trip_id = trip_id and stop_id = " + fromStopId
				+ ") and ");
		
		where.append("stop_id != " + stopIdToExclude);
		
		open();
		mCursor = getDatabase().query(true, "stop_times st", new String[] { "stop_id" },
				where.toString(), null, null, null, null, null);
		ArrayList<Integer> stopIdsList = new ArrayList<Integer>();

		if (mCursor != null) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				stopIdsList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();

		Integer[] stopIds = new Integer[stopIdsList.size()];
		return stopIdsList.toArray(stopIds);
	}
	
	/**
	 * Get the stop ID's for a particular routeid that come after a given from stop
	 * 
	 * @param routeId
	 * @param fromStopId
	 * @param stopIdToExclude
	 * @return a int array of stop IDs
	 */
	public Integer[] retrieveStopIdsForRouteIdAndToStop(int routeId, int fromStopId, int stopIdToExclude) {
		Cursor mCursor = null;

		StringBuffer where = new StringBuffer();
		where.append("trip_id in (select trip_id from trips where ");

		where.append("route_id = " + routeId);

		ShapesFactory shapesFac = new ShapesFactory(getContext());
		TripsFactory tripsFac = new TripsFactory(getContext());
		if (shapesFac.doesTableExist()
				&& shapesFac.hasShapeEntries()
				&& tripsFac.hasShapeIdForRouteId(routeId)) {
			where.append(" group by shape_id");
		}

		where.append(") and st.stop_sequence > (select stop_sequence from stop_times where st.");
		where.append("trip_id = trip_id and stop_id = " + fromStopId
				+ ") and ");
		
		where.append("stop_id != " + stopIdToExclude);
		
		open();
		mCursor = getDatabase().query(true, "stop_times st", new String[] { "stop_id" },
				where.toString(), null, null, null, null, null);
		ArrayList<Integer> stopIdsList = new ArrayList<Integer>();

		if (mCursor != null) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				stopIdsList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();

		Integer[] stopIds = new Integer[stopIdsList.size()];
		return stopIdsList.toArray(stopIds);
	}

	/**
	 * Get the final stop ID's for particular trip ids
	 * 
	 * @param tripIds
	 * @return an int array of final stop IDs
	 */
	public Integer[] retrieveFinalStopIdsForTripIds(String[] tripIds) {
		// Works out the stop ids that end at least one of the given trips and never appear
		// mid-trip in any of them. An empty tripIds array produces the clause "trip_id in ()".
		Cursor mCursor = null;
		ArrayList<FinalStops> fullStopsList = new ArrayList<FinalStops>();

		open();
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");

		for (int i = 0; i < tripIds.length; i++) {
			if (i > 0)
				where.append(", ");
			where.append("'" + tripIds[i] + "'");
		}
		where.append(")");

		mCursor = getDatabase().query(false, "stop_times",
				new String[] { "trip_id", "stop_id", "stop_sequence" },
				where.toString(), null, null, null, "trip_id, stop_sequence", null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				fullStopsList.add(new FinalStops(mCursor.getString(0), mCursor.getInt(1), mCursor.getInt(2)));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		
		ArrayList<Integer> invalidStopsList = new ArrayList<Integer>();
		ArrayList<Integer> finalStopsList = new ArrayList<Integer>();
		
		//now determine which stops in the final list are actually final
		for(int i = 0; i < fullStopsList.size(); i ++) {
			//if this stop was already found not to be final, ignore it
			if(invalidStopsList.contains(fullStopsList.get(i).getStopId()))
				continue;
			
			// Handles a stop at the start of a trip, or one already marked final. If the next row
			// continues the same trip, that is, its sequence is not 1, then this stop cannot be
			// final anywhere. It is dropped from the final list and blacklisted, so later rows
			// cannot add it back.
			if(fullStopsList.get(i).getStopSequence() == 1 
					|| finalStopsList.contains(fullStopsList.get(i).getStopId())) {
				// A sequence-1 stop that is also the last row overall, or that is followed by
				// another sequence-1 row, passes through without being added or blacklisted.
				if((i + 1 < fullStopsList.size() && fullStopsList.get(i + 1).getStopSequence() != 1)) {
					//a stop followed by more stops of the same trip cannot be a final stop
					int index = finalStopsList.indexOf(fullStopsList.get(i).getStopId());
					if (index != -1)
						finalStopsList.remove(index);
					
					invalidStopsList.add(fullStopsList.get(i).getStopId());
					continue;
				}
			} else if((i + 1 < fullStopsList.size() && fullStopsList.get(i + 1).getStopSequence() == 1) || (i + 1 == fullStopsList.size())) {
				//if a stop with sequence 1 (start of the next trip) follows this stop, this is a final stop,
				//the same goes for the last stop in the list
				finalStopsList.add(fullStopsList.get(i).getStopId());
			}
		}

		Integer[] stopIds = new Integer[finalStopsList.size()];
		return finalStopsList.toArray(stopIds);
	}
	
	/**
	 * Get the final stop ID's for particular trip ids
	 * 
	 * @param tripIds
	 * @return an int array of final stop IDs
	 */
	public Integer[] retrieveFinalStopIdsForTripIds (Integer[] tripIds) {
		// Same final-stop logic as the String overload, but the trip ids are appended unquoted as
		// numbers.
		Cursor mCursor = null;
		ArrayList<FinalStops> fullStopsList = new ArrayList<FinalStops>();

		open();
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");

		for (int i = 0; i < tripIds.length; i++) {
			if (i > 0)
				where.append(", ");
			where.append(tripIds[i]);
		}
		where.append(")");

		mCursor = getDatabase().query(false, "stop_times",
				new String[] { "trip_id", "stop_id", "stop_sequence" },
				where.toString(), null, null, null, "trip_id, stop_sequence", null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				fullStopsList.add(new FinalStops(mCursor.getInt(0), mCursor.getInt(1), mCursor.getInt(2)));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();

		ArrayList<Integer> invalidStopsList = new ArrayList<Integer>();
		ArrayList<Integer> finalStopsList = new ArrayList<Integer>();
		
		//now determine which stops in the final list are actually final
		for(int i = 0; i < fullStopsList.size(); i ++) {
			//if this stop was already found not to be final, ignore it
			if(invalidStopsList.contains(fullStopsList.get(i).getStopId()))
				continue;
			
			if(fullStopsList.get(i).getStopSequence() == 1 
					|| finalStopsList.contains(fullStopsList.get(i).getStopId())) {
				if((i + 1 < fullStopsList.size() && fullStopsList.get(i + 1).getStopSequence() != 1)) {
					//a stop followed by more stops of the same trip cannot be a final stop
					int index = finalStopsList.indexOf(fullStopsList.get(i).getStopId());
					if (index != -1)
						finalStopsList.remove(index);
					
					invalidStopsList.add(fullStopsList.get(i).getStopId());
					continue;
				}
			} else if((i + 1 < fullStopsList.size() && fullStopsList.get(i + 1).getStopSequence() == 1) || (i + 1 == fullStopsList.size())) {
				//if a stop with sequence 1 (start of the next trip) follows this stop, this is a final stop,
				//the same goes for the last stop in the list
				finalStopsList.add(fullStopsList.get(i).getStopId());
			}
		}

		Integer[] stopIds = new Integer[finalStopsList.size()];
		return finalStopsList.toArray(stopIds);
	}

	/**
	 * Get the stops involved for a particular set of stop ids
	 * 
	 * @param stopIds
	 * @return a Stop objects array
	 */
	private Stops[] retrieveStopsForStopIds(Integer[] stopIds) {
		Cursor mCursor = null;

		StringBuffer where = new StringBuffer();
		where.append("stop_id in (");

		// An empty stopIds array produces "stop_id in ()".
		for (int i = 0; i < stopIds.length; i++) {
			if (i > 0)
				where.append(", ");
			where.append(stopIds[i]);
		}

		where.append(")");

		open();
		mCursor = getDatabase().query(
				true,
				getTableName(),
				new String[] { "stop_id", "stop_code", "stop_name",
						"stop_desc", "stop_lat", "stop_lon", "zone_id",
						"stop_url", "location_type", "parent_station" },
				where.toString(), null, null, null, "stop_code, stop_name",
				null);
		ArrayList<Stops> stopsList = new ArrayList<Stops>();

		if (mCursor != null) {
			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {
				Stops stop = new Stops();
				stop.setStopId(mCursor.getInt(0));
				stop.setStopCode(mCursor.getString(1));
				stop.setStopName(mCursor.getString(2));
				stop.setStopDesc(mCursor.getString(3));
				stop.setStopLat(mCursor.getFloat(4));
				stop.setStopLon(mCursor.getFloat(5));
				stop.setZoneId(mCursor.getString(6));
				stop.setStopUrl(mCursor.getString(7));
				stop.setLocationType(mCursor.getString(8));
				stop.setParentStation(mCursor.getString(9));
				mCursor.moveToNext();
				stopsList.add(stop);
			}
		}
		mCursor.close();
		close();

		Stops[] stops = new Stops[stopsList.size()];

		// Rows are ordered by stop_code and then stop_name before duplicate names are
		// disambiguated. The order therefore decides which stop in a pair counts as first.
		return renameIdenticalStops(stopsList.toArray(stops));
	}

	/**
	 * Appends a compass suffix to pairs of stops that share a name, so they can be told apart in a
	 * list. Only the first two matches for a name are handled per pass; a third stop with the same
	 * name stays unrenamed unless a later outer iteration pairs it with another unrenamed stop.
	 * Once renamed, a stop is skipped, so it is never renamed twice.
	 */
	private Stops[] renameIdenticalStops(Stops[] stops) {
		//check if there are any 2 stops with the same name
		for (int i = 0; i < stops.length; i++) {
			if (!stops[i].isRenamed()) {
				ArrayList<Integer> matchingLocs = new ArrayList<Integer>();

				for (int j = 0; j < stops.length; j++) {

					if (stops[j].isRenamed() || stops[i].isRenamed())
						continue;

					if (stops[j].getStopName().equals(stops[i].getStopName())) {
						matchingLocs.add(j);
					}

					// Stop after two matches; the pair includes stop i itself, because j also
					// visits i.
					if (matchingLocs.size() == 2)
						break;
				}

				// for any 2 identical stops, indicate where each stop is
				// located in relation to the other. Base this on their location
				// bearing
				if (matchingLocs.size() == 2) {
					Location location1 = stops[matchingLocs.get(0)].getLocation();
					Location location2 = stops[matchingLocs.get(1)].getLocation();

					// bearingTo returns degrees east of true north in the range -180 to 180, so
					// it is first brought into 0 to 360. Exact values of 45, 135 or 225 fall
					// through to the final East/West branch.
					float bearing = location1.bearingTo(location2);
					if (bearing < 0) {
						bearing += 360;
					}

					// The bearing is measured from the first stop to the second. A bearing near 0
					// means the second stop lies north of the first, so the first is labelled
					// South and the second North. The other branches follow the same logic for
					// east (about 90), south (about 180) and west.
					if (bearing < 45 || bearing > 315) {
						stops[matchingLocs.get(0)].setStopName(stops[matchingLocs
								.get(0)].getStopName()
								+ " (South)");
						stops[matchingLocs.get(1)].setStopName(stops[matchingLocs
								.get(1)].getStopName()
								+ " (North)");

						stops[matchingLocs.get(0)].setRenamed(true);
						stops[matchingLocs.get(1)].setRenamed(true);

					} else if (bearing > 45 && bearing < 135) {
						stops[matchingLocs.get(0)].setStopName(stops[matchingLocs
								.get(0)].getStopName()
								+ " (West)");
						stops[matchingLocs.get(1)].setStopName(stops[matchingLocs
								.get(1)].getStopName()
								+ " (East)");

						stops[matchingLocs.get(0)].setRenamed(true);
						stops[matchingLocs.get(1)].setRenamed(true);

					} else if (bearing > 135 && bearing < 225) {
						stops[matchingLocs.get(0)].setStopName(stops[matchingLocs
								.get(0)].getStopName()
								+ " (North)");
						stops[matchingLocs.get(1)].setStopName(stops[matchingLocs
								.get(1)].getStopName()
								+ " (South)");

						stops[matchingLocs.get(0)].setRenamed(true);
						stops[matchingLocs.get(1)].setRenamed(true);

					} else {
						stops[matchingLocs.get(0)].setStopName(stops[matchingLocs
								.get(0)].getStopName()
								+ " (East)");
						stops[matchingLocs.get(1)].setStopName(stops[matchingLocs
								.get(1)].getStopName()
								+ " (West)");

						stops[matchingLocs.get(0)].setRenamed(true);
						stops[matchingLocs.get(1)].setRenamed(true);
					}
				}
			}
		}

		return stops;
	}

	/**
	 * Get the stops involved for a particular routeId. This is a superset of
	 * all possible stops, taking in all directions.
	 * 
	 * @param routeId
	 * @param stopId
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForRouteId(String routeId, int stopId, int fromStopSeq,
			boolean onlyTimed, boolean isTrainTramFerryOrCableCar) {
		String[] tripIds = new TripsFactory(getContext()).retrieveTripIdsForRouteId(routeId, true, -1);
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, stopId, fromStopSeq, 
				onlyTimed, false, isTrainTramFerryOrCableCar, null);
		return retrieveStopsForStopIds(stopIds);
	}

	/**
	 * Get the stops involved for a particular routeId. This is a superset of
	 * all possible stops, taking in all directions, without the stop to exclude.
	 * 
	 * @param routeId
	 * @param stopId
	 * @param stopIdToExclude
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForRouteId(String routeId, int stopId, int fromStopSeq, 
			boolean onlyTimed, boolean isTrainTramFerryOrCableCar, int stopIdToExclude) {
		String[] tripIds = new TripsFactory(getContext()).retrieveTripIdsForRouteId(routeId, true, -1);
		// stopId is passed as the exclusion id, and stopIdToExclude is then removed again in
		// memory.
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, stopId, fromStopSeq, 
				onlyTimed, false, isTrainTramFerryOrCableCar, null);
	
		// The array is rebuilt one element at a time, giving quadratic copying on long lists. The
		// != test compares an Integer with an int, so it unboxes and compares values.
		Integer[] stopIdsWithExclusion = new Integer[0];
		
		for (int i = 0; i < stopIds.length; i ++) {
			if(stopIds[i] != stopIdToExclude) {
				stopIdsWithExclusion = (Integer[]) ArrayUtils.addToArray(stopIdsWithExclusion, stopIds[i], Integer.class);
			}
		}
		return retrieveStopsForStopIds(stopIdsWithExclusion);
	}
	
	/**
	 * Get the stops involved for a particular routeId. This is a superset of
	 * all possible stops, taking in all directions, without the stop to exclude.
	 * 
	 * @param routeId
	 * @param stopId
	 * @param stopIdToExclude
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForRouteId(int routeId, int stopId, int fromStopSeq, 
			boolean onlyTimed, boolean isTrainTramFerryOrCableCar, int stopIdToExclude) {
		Integer[] tripIds = new TripsFactory(getContext()).retrieveTripIdsForRouteId(routeId, true, -1);
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, stopId, fromStopSeq, 
				onlyTimed, false, isTrainTramFerryOrCableCar, null);
	
		Integer[] stopIdsWithExclusion = new Integer[0];
		
		for (int i = 0; i < stopIds.length; i ++) {
			if(stopIds[i] != stopIdToExclude) {
				stopIdsWithExclusion = (Integer[]) ArrayUtils.addToArray(stopIdsWithExclusion, stopIds[i], Integer.class);
			}
		}
		return retrieveStopsForStopIds(stopIdsWithExclusion);
	}
	
	/**
	 * Get the stops involved for a particular routeId and a particular to stop
	 * 
	 * @param routeId
	 * @param fromStopId
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForRouteIdAndToStop(String routeId, int fromStopId, int stopIdToExclude) {
		Integer[] stopIds = retrieveStopIdsForRouteIdAndToStop(routeId,
				fromStopId, stopIdToExclude);
		return retrieveStopsForStopIds(stopIds);
	}
	
	/**
	 * Get the stops involved for a particular routeId and a particular to stop
	 * 
	 * @param routeId
	 * @param fromStopId
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForRouteIdAndToStop(int routeId, int fromStopId, int stopIdToExclude) {
		Integer[] stopIds = retrieveStopIdsForRouteIdAndToStop(routeId,
				fromStopId, stopIdToExclude);
		return retrieveStopsForStopIds(stopIds);
	}

	/**
	 * Get the stops involved for a particular routeId for a particular
	 * direction
	 * 
	 * @param routeId
	 * @param directionId
	 * @param stopId
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForRouteIdAndDirection(String routeId, int directionId,
			int stopId, int fromStopSeq, boolean onlyTimed, boolean isTrainTramFerryOrCableCar) {
		String[] tripIds = new TripsFactory(getContext()).retrieveTripIdsForRouteId(
				routeId, true, directionId);
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, stopId, fromStopSeq, 
				onlyTimed, false, isTrainTramFerryOrCableCar, null);
		return retrieveStopsForStopIds(stopIds);
	}

	/**
	 * Get the stops involved for a particular routeId for a particular
	 * direction
	 * 
	 * @param routeId
	 * @param directionId
	 * @param stopId
	 * @return a Stop objects array
	 */
	public Stops[] retrieveStopsForRouteIdAndDirection(int routeId, int directionId,
			int stopId, int fromStopSeq, boolean onlyTimed, boolean isTrainTramFerryOrCableCar) {
		Integer[] tripIds = new TripsFactory(getContext()).retrieveTripIdsForRouteId(
				routeId, true, directionId);
		Integer[] stopIds = retrieveStopIdsForTripIds(tripIds, stopId, fromStopSeq, 
				onlyTimed, false, isTrainTramFerryOrCableCar, null);
		return retrieveStopsForStopIds(stopIds);
	}

	/**
	 * Get the transport type for a particular stop
	 * 
	 * @param stopId
	 * @return the transport type
	 */
	public int retrieveTransportTypeForStop(int stopId) {
		Cursor mCursor = null;

		open();
		mCursor = getDatabase()
				.query(false,
						getTableName()
								+ " s, routes r, trips t, stop_times st ",
						new String[] { "route_type" },
						"r.route_id = t.route_id and t.trip_id = st.trip_id and st.stop_id = s.stop_id and s.stop_id = "
								+ stopId, null, null, null, null, "1");
		int transportType;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			transportType = mCursor.getInt(0);
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			transportType = -1;
		}
		return transportType;
	}
}
