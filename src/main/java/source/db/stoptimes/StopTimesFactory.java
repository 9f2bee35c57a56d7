package source.db.stoptimes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.Date;

import source.Application;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.trips.TripsFactory;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.StringUtil;

public class StopTimesFactory extends DBAdapter {
	
	private StopsFactory stopsFac = new StopsFactory(getContext());
	
	public StopTimesFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return "stop_times";
	}

	@Override
	public String getCreate() {
		return "create table " +
				getTableName() +
				" (trip_id text, " +
				"arrival_time text, " +
				"departure_time text, " +
				"stop_id integer, " +
				"stop_sequence integer, " +
				"stop_headsign text, " +
				"pickup_type integer, " +
				"drop_off_type integer, " +
				"shape_dist_traveled text, " +
				"timepoint integer);";
	}

	@Override
	public void buildTable() {
		// Rebuilding drops all existing stop times before the empty table is created again.
		dropTable();
		createTable();
	}
	
	@Override
	public void createIndexes() {
		// Indexes on trip_id and stop_id support the lookups in this class, which almost all
		// filter on one of those columns.
		open();
		// create index to increase performance
		getDatabase().execSQL("CREATE INDEX stop_times_trip_id ON " + getTableName() + "(trip_id);");
		getDatabase().execSQL("CREATE INDEX stop_times_stop_id ON " + getTableName() + "(stop_id);");
		close();
	}
	
	public long insert(StopTimes stopTimes) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("trip_id", stopTimes.getTripId());
		initialValues.put("arrival_time", stopTimes.getArrivalTime());
		initialValues.put("stop_id", stopTimes.getStopId());
		initialValues.put("stop_sequence", stopTimes.getStopSequence());
		initialValues.put("stop_headsign", stopTimes.getStopHeadsign());
		initialValues.put("pickup_type", stopTimes.getPickupType());
		initialValues.put("drop_off_type", stopTimes.getDropOffType());
		initialValues.put("shape_dist_traveled", stopTimes.getShapeDistTraveled());
		initialValues.put("timepoint", stopTimes.getTimepoint());
		open();
		long inserts = getDatabase().insert(getTableName(), null, initialValues);
		close();
		return inserts;
	}
	
	public StopTimes[] retrieveByTripId(String tripId) {
		open();
		// Rows come back ordered by stop_sequence, which is the trip's stop order.
		Cursor mCursor = getDatabase().query(true, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id", "stop_sequence", "stop_headsign", "pickup_type", "drop_off_type", "shape_dist_traveled", "timepoint"},
					"trip_id = '" + tripId + "'", 
					null, null, null, "stop_sequence", null);
		ArrayList<StopTimes> stopTimesList = new ArrayList<StopTimes>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   StopTimes stopTimes  = new StopTimes();
			   stopTimes.setTripId(mCursor.getString(0));
			   stopTimes.setArrivalTime(mCursor.getString(1));
			   stopTimes.setStopId(mCursor.getInt(2));
			   stopTimes.setStopSequence(mCursor.getInt(3));
			   stopTimes.setStopHeadsign(mCursor.getString(4));
			   stopTimes.setPickupType(mCursor.getInt(5));
			   stopTimes.setDropOffType(mCursor.getInt(6));
			   stopTimes.setShapeDistTraveled(mCursor.getInt(7));
			   stopTimes.setTimepoint(mCursor.getInt(8));
			   mCursor.moveToNext();
			   stopTimesList.add(stopTimes);
		   }
		}
		mCursor.close();
		close();
		StopTimes[] stopTimes = new StopTimes[stopTimesList.size()];
		return stopTimesList.toArray(stopTimes);
	}
	
	public StopTimes[] retrieveByTripId(int tripId) {
		open();
		Cursor mCursor = getDatabase().query(true, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id", "stop_sequence", "stop_headsign", "pickup_type", "drop_off_type", "shape_dist_traveled", "timepoint"},
					"trip_id = " + tripId, 
					null, null, null, "stop_sequence", null);
		ArrayList<StopTimes> stopTimesList = new ArrayList<StopTimes>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   StopTimes stopTimes  = new StopTimes();
			   stopTimes.setTripId(mCursor.getString(0));
			   // The integer trip id variant reads arrival_time as an int, matching the
			   // integer-time schema.
			   stopTimes.setArrivalTimeInt(mCursor.getInt(1));
			   stopTimes.setStopId(mCursor.getInt(2));
			   stopTimes.setStopSequence(mCursor.getInt(3));
			   stopTimes.setStopHeadsign(mCursor.getString(4));
			   stopTimes.setPickupType(mCursor.getInt(5));
			   stopTimes.setDropOffType(mCursor.getInt(6));
			   stopTimes.setShapeDistTraveled(mCursor.getInt(7));
			   stopTimes.setTimepoint(mCursor.getInt(8));
			   mCursor.moveToNext();
			   stopTimesList.add(stopTimes);
		   }
		}
		mCursor.close();
		close();
		StopTimes[] stopTimes = new StopTimes[stopTimesList.size()];
		return stopTimesList.toArray(stopTimes);
	}
	
	/**
	 * Retrieve the stop times for trip Ids ordered by stop Id
	 * @param tripIds - String format
	 * @return
	 */
	public StopTimes[] retrieveStopTimesByTripIdsOrderByStopId(String tripIds) {
		open();
		// Callers must pass the ids already joined with "','" between them, since only the outer
		// quotes are added here.
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id", "stop_sequence", "stop_headsign", "pickup_type", "drop_off_type", "shape_dist_traveled", "timepoint"},
					"trip_id IN ('" + tripIds + "')", 
					null, null, null, "stop_id", null);
		ArrayList<StopTimes> stopTimesList = new ArrayList<StopTimes>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   StopTimes stopTimes  = new StopTimes();
			   stopTimes.setTripId(mCursor.getString(0));
			   stopTimes.setArrivalTime(mCursor.getString(1));
			   stopTimes.setStopId(mCursor.getInt(2));
			   stopTimes.setStopSequence(mCursor.getInt(3));
			   stopTimes.setStopHeadsign(mCursor.getString(4));
			   stopTimes.setPickupType(mCursor.getInt(5));
			   stopTimes.setDropOffType(mCursor.getInt(6));
			   stopTimes.setShapeDistTraveled(mCursor.getInt(7));
			   stopTimes.setTimepoint(mCursor.getInt(8));
			   mCursor.moveToNext();
			   stopTimesList.add(stopTimes);
		   }
		}
		mCursor.close();
		close();
		StopTimes[] stopTimes = new StopTimes[stopTimesList.size()];
		return stopTimesList.toArray(stopTimes);
	}
	
	public StopTimes[] retrieveStopTimesByTripIdsOrderByStopSequence(String[] tripIds) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");
		for(int i = 0; i < tripIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append("'" + tripIds[i] + "'");
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id", "stop_sequence", "stop_headsign", "pickup_type", "drop_off_type", "shape_dist_traveled", "timepoint"},
					where.toString(), 
					null, null, null, "trip_id, stop_sequence", null);
		ArrayList<StopTimes> stopTimesList = new ArrayList<StopTimes>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   StopTimes stopTimes  = new StopTimes();
			   stopTimes.setTripId(mCursor.getString(0));
			   stopTimes.setArrivalTime(mCursor.getString(1));
			   stopTimes.setStopId(mCursor.getInt(2));
			   stopTimes.setStopSequence(mCursor.getInt(3));
			   stopTimes.setStopHeadsign(mCursor.getString(4));
			   stopTimes.setPickupType(mCursor.getInt(5));
			   stopTimes.setDropOffType(mCursor.getInt(6));
			   stopTimes.setShapeDistTraveled(mCursor.getInt(7));
			   stopTimes.setTimepoint(mCursor.getInt(8));
			   mCursor.moveToNext();
			   stopTimesList.add(stopTimes);
		   }
		}
		mCursor.close();
		close();
		StopTimes[] stopTimes = new StopTimes[stopTimesList.size()];
		return stopTimesList.toArray(stopTimes);
	}
	
	public StopTimes[] retrieveStopTimesByTripIdsOrderByStopSequence(Integer[] tripIds) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");
		for(int i = 0; i < tripIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(tripIds[i]);
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id", "stop_sequence", "stop_headsign", "pickup_type", "drop_off_type", "shape_dist_traveled", "timepoint"},
					where.toString(), 
					null, null, null, "trip_id, stop_sequence", null);
		ArrayList<StopTimes> stopTimesList = new ArrayList<StopTimes>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   StopTimes stopTimes  = new StopTimes();
			   // Trip ids are read as ints for the integer schema.
			   stopTimes.setTripIdInt(mCursor.getInt(0));
			   stopTimes.setArrivalTime(mCursor.getString(1));
			   stopTimes.setStopId(mCursor.getInt(2));
			   stopTimes.setStopSequence(mCursor.getInt(3));
			   stopTimes.setStopHeadsign(mCursor.getString(4));
			   stopTimes.setPickupType(mCursor.getInt(5));
			   stopTimes.setDropOffType(mCursor.getInt(6));
			   stopTimes.setShapeDistTraveled(mCursor.getInt(7));
			   stopTimes.setTimepoint(mCursor.getInt(8));
			   mCursor.moveToNext();
			   stopTimesList.add(stopTimes);
		   }
		}
		mCursor.close();
		close();
		StopTimes[] stopTimes = new StopTimes[stopTimesList.size()];
		return stopTimesList.toArray(stopTimes);
	}
	
	/**
	 * Used to retrieve the arrival times at the from/to stops for the trips of a particular route in the trips table
	 * @param routeId
	 * @param directionId
	 * @param serviceIds
	 * @param fromStopId
	 * @param toStopId
	 * @return
	 */
	public BasicStopTime[] getArrivalTimeByRouteId(String routeId, int directionId, String[] serviceIds, int fromStopId, int toStopId) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in ");
		where.append("(select trip_id from trips where ");
		// A direction of -1 means any direction, and a to stop of -1 queries only the from stop.
		if (directionId != -1) {
			where.append("direction_id = " + directionId + " and ");
		}
		where.append("service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append("'" + serviceIds[i] + "'");
		}
		where.append(") and route_id = '" + routeId + "') and stop_id in (" + fromStopId);
		if (toStopId != -1) {
			where.append(", " + toStopId);
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id"},
					where.toString(), 
					null, null, null, "trip_id, stop_sequence", null);
		ArrayList<BasicStopTime> stopTimesList = new ArrayList<BasicStopTime>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   stopTimesList.add(new BasicStopTime(mCursor.getString(0), mCursor.getString(1), mCursor.getInt(2)));
			   mCursor.moveToNext();
		   }
		}
		mCursor.close();
		close();
		BasicStopTime[] stopTimes = new BasicStopTime[stopTimesList.size()];
		return stopTimesList.toArray(stopTimes);
	}
	
	/**
	 * Used to retrieve the arrival times at the from/to stops for the trips of a particular route in the trips table
	 * @param routeId
	 * @param directionId
	 * @param serviceIds
	 * @param fromStopId
	 * @param toStopId
	 * @return
	 */
	public BasicStopTime[] getArrivalTimeByRouteId(int routeId, int directionId, Integer[] serviceIds, int fromStopId, int toStopId) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in ");
		where.append("(select trip_id from trips where ");
		if (directionId != -1) {
			where.append("direction_id = " + directionId + " and ");
		}
		where.append("service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(serviceIds[i]);
		}
		where.append(") and route_id = " + routeId + ") and stop_id in (" + fromStopId);
		if (toStopId != -1) {
			where.append(", " + toStopId);
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id", "shape_dist_traveled"},
					where.toString(), 
					null, null, null, "trip_id, stop_sequence", null);
		ArrayList<BasicStopTime> stopTimesList = new ArrayList<BasicStopTime>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   stopTimesList.add(new BasicStopTime(mCursor.getInt(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3)));
			   mCursor.moveToNext();
		   }
		}
		mCursor.close();
		close();
		BasicStopTime[] stopTimes = new BasicStopTime[stopTimesList.size()];
		return stopTimesList.toArray(stopTimes);
	}
	
	/**
	 * Used to retrieve the arrival times at the from/to stops for the trips of a particular route in the trips table. Groups the stop times by trip_id as well
	 * @param routeId
	 * @param serviceIds
	 * @param fromStopId
	 * @param toStopId
	 * @return
	 */
	public BasicStopTimeGroup[] getArrivalTimeByRouteId(String routeId, String[] serviceIds, Integer[] fromStopId, Integer[] toStopId) {
		StringBuffer where = new StringBuffer();
		where.append("trip_id in ");
		where.append("(select trip_id from trips where ");
		where.append("service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append("'" + serviceIds[i] + "'");
		}
		where.append(") and route_id = '" + routeId + "') and stop_id in (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(fromStopId[i]);
		}
		// A null or empty toStopId is allowed and queries only the from stops. An empty fromStopId
		// is not allowed, because the list would then start with a comma.
		if (toStopId != null && toStopId.length > 0) {
			for (int i = 0; i < toStopId.length; i++) {
				where.append(", " + toStopId[i]);
			}
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"trip_id", "arrival_time", "stop_id", "stop_sequence"},
					where.toString(), 
					null, null, null, "trip_id, stop_sequence", null);
		ArrayList<BasicStopTimeGroup> stopTimesGroupList = new ArrayList<BasicStopTimeGroup>();
		ArrayList<BasicStopTime> stopTimesList = new ArrayList<BasicStopTime>();
		String currentTripId = null;
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   // Rows arrive ordered by trip, so a change of trip_id closes the current group. The
			   // last group is flushed after the loop.
			   if (currentTripId == null) {
				   currentTripId = mCursor.getString(0); 
			   }
			   if (!currentTripId.equals(mCursor.getString(0))) {
				   stopTimesGroupList.add(new BasicStopTimeGroup(stopTimesList.toArray(new BasicStopTime[stopTimesList.size()])));
				   stopTimesList.clear();
				   currentTripId = mCursor.getString(0);
			   }
			   // The row mapping depends on the schema version: version 2 reads ids and times as
			   // ints.
			   if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION) {
				   stopTimesList.add(new BasicStopTime(mCursor.getInt(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3)));
			   } else {
				   stopTimesList.add(new BasicStopTime(mCursor.getString(0), mCursor.getString(1), mCursor.getInt(2), mCursor.getInt(3)));
			   }
			   mCursor.moveToNext();
		   }
		   // This flushes the final trip group, which the in-loop check never reaches.
		   if (stopTimesList.size() > 0) {
			   stopTimesGroupList.add(new BasicStopTimeGroup(stopTimesList.toArray(new BasicStopTime[stopTimesList.size()])));
		   }
		}
		mCursor.close();
		close();
		return stopTimesGroupList.toArray(new BasicStopTimeGroup[stopTimesGroupList.size()]);
	}
	
	/**
	 * Used to retrieve the distinct route ids for the selected stops
	 * @param stopId
	 * @param serviceIds - service id condition appended to the where clause
	 * @return
	 */
	private ArrayList<Integer> retrieveRouteIdsForStops(Integer[] stopId, String serviceIds) {
		// The serviceIds argument is a ready-made SQL fragment starting with " and".
		StringBuffer where = new StringBuffer();
		where.append("st.trip_id = t.trip_id");
		where.append(serviceIds);
		where.append(" and st.stop_id in (");
		for (int i = 0; i < stopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(stopId[i]);
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(true, 
					getTableName() + " st, trips t",
					new String[]{"t.route_id"},
					where.toString(), 
					null, null, null, null, null);
		ArrayList<Integer> routeIdList = new ArrayList<Integer>();
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   routeIdList.add(mCursor.getInt(0));
			   mCursor.moveToNext();
		   }
		}
		mCursor.close();
		close();
		return routeIdList;
	}
	
	/**
	 * Used to retrieve the departure/arrival times for the from/to stops of a route grouped by trip (only trips with more than one matching stop are kept)
	 * @param serviceIds - service id condition appended to the where clause
	 * @param routeId
	 * @param fromStopId
	 * @param toStopId
	 * @return
	 */
	public BasicStopTimeGroup[] getArrivalTime(String serviceIds, int routeId, Integer[] fromStopId, Integer[] toStopId) {
		StringBuffer where = new StringBuffer();
		where.append("t.route_id = " + routeId);
		where.append(" and st.trip_id = t.trip_id");
		where.append(serviceIds);
		where.append(" and st.stop_id in (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(fromStopId[i]);
		}
		if (toStopId != null && toStopId.length > 0) {
			for (int i = 0; i < toStopId.length; i++) {
				where.append(", " + toStopId[i]);
			}
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName() + " st, trips t",
					new String[]{"st.trip_id", "st.arrival_time", "st.stop_id", "st.stop_sequence", "st.shape_dist_traveled"},
					where.toString(), 
					null, null, null, "st.trip_id, st.stop_sequence", null);
		ArrayList<BasicStopTimeGroup> stopTimesGroupList = new ArrayList<BasicStopTimeGroup>();
		ArrayList<BasicStopTime> stopTimesList = new ArrayList<BasicStopTime>();
		int currentTripId = -1;
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   // The -1 sentinel means "no trip yet". A trip whose id is really -1 would reset the
			   // grouping on every row.
			   if (currentTripId == -1) {
				   currentTripId = mCursor.getInt(0); 
			   }
			   if (currentTripId != mCursor.getInt(0)) {
				   // Groups with one row cannot give both a departure and an arrival, so they are
				   // dropped. This holds for the last group as well.
				   if (stopTimesList.size() > 1) {
					   stopTimesGroupList.add(new BasicStopTimeGroup(stopTimesList.toArray(new BasicStopTime[stopTimesList.size()])));
				   }
				   stopTimesList.clear();
				   currentTripId = mCursor.getInt(0);
			   }
			   BasicStopTime basicStopTime = new BasicStopTime(mCursor.getInt(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3), mCursor.getInt(4));
			   stopTimesList.add(basicStopTime);
			   mCursor.moveToNext();
		   }
		   if (stopTimesList.size() > 0) {
			   if (stopTimesList.size() > 1) {
				   stopTimesGroupList.add(new BasicStopTimeGroup(stopTimesList.toArray(new BasicStopTime[stopTimesList.size()])));
			   }
		   }
		}
		mCursor.close();
		close();
		return stopTimesGroupList.toArray(new BasicStopTimeGroup[stopTimesGroupList.size()]);
	}
	
	/**
	 * Used to retrieve the arrival times at the from/to stops for the trips of a particular route in the trips table. Groups the stop times by trip_id as well
	 * @param routeId
	 * @param serviceIds
	 * @param fromStopId
	 * @param toStopId
	 * @return
	 */
	public BasicStopTimeGroup[] getArrivalTimeByRouteId(int routeId, Integer[] serviceIds, Integer[] fromStopId, Integer[] toStopId) {
		StringBuffer where = new StringBuffer();
		where.append("st.trip_id = t.trip_id");
		where.append(" and t.service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(serviceIds[i]);
		}
		where.append(") and t.route_id = " + routeId + " and st.stop_id in (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(fromStopId[i]);
		}
		if (toStopId != null && toStopId.length > 0) {
			for (int i = 0; i < toStopId.length; i++) {
				where.append(", " + toStopId[i]);
			}
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName() + " st, trips t",
					new String[]{"st.trip_id", "st.arrival_time", "st.stop_id", "st.stop_sequence", "st.shape_dist_traveled"},
					where.toString(), 
					null, null, null, "st.trip_id, st.stop_sequence", null);
		ArrayList<BasicStopTimeGroup> stopTimesGroupList = new ArrayList<BasicStopTimeGroup>();
		ArrayList<BasicStopTime> stopTimesList = new ArrayList<BasicStopTime>();
		int currentTripId = -1;
		if (mCursor != null) {
		   mCursor.moveToFirst();
		   while (!mCursor.isAfterLast()) {
			   if (currentTripId == -1) {
				   currentTripId = mCursor.getInt(0); 
			   }
			   // Unlike getArrivalTime, groups are kept here even when they have a single row.
			   if (currentTripId != mCursor.getInt(0)) {
				   stopTimesGroupList.add(new BasicStopTimeGroup(stopTimesList.toArray(new BasicStopTime[stopTimesList.size()])));
				   stopTimesList.clear();
				   currentTripId = mCursor.getInt(0);
			   }
			   BasicStopTime basicStopTime = new BasicStopTime(mCursor.getInt(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3), mCursor.getInt(4));
			   stopTimesList.add(basicStopTime);
			   mCursor.moveToNext();
		   }
		   if (stopTimesList.size() > 0) {
			   stopTimesGroupList.add(new BasicStopTimeGroup(stopTimesList.toArray(new BasicStopTime[stopTimesList.size()])));
		   }
		}
		mCursor.close();
		close();
		return stopTimesGroupList.toArray(new BasicStopTimeGroup[stopTimesGroupList.size()]);
	}
	
	/**
	 * Used to retrieve the from and to stop times for a specified route and day.
	 * @param date
	 * @param routeId
	 * @param directionId
	 * @param fromStopId
	 * @param toStopId
	 * @param serviceIds
	 * @return
	 */
	public StopTimeFromTo[] retrieveStopTimes(Date date, String routeId, int directionId, int fromStopId, int toStopId, String[] serviceIds) {
		BasicStopTime[] basicStopTimes = getArrivalTimeByRouteId(routeId, directionId, serviceIds, fromStopId, toStopId); // stop times will be order by trip_id and stop_sequence
		ArrayList<StopTimeFromTo> tripsWithBothStops = new ArrayList<StopTimeFromTo>();
		String lastTripId = null;
		for(int i = 0; i < basicStopTimes.length; i++) {
			// With no to stop (-1), every row is a departure at the from stop, so each row becomes
			// its own result with a null arrival.
			if (toStopId == -1) {
				Date fromDateTime = DateUtil.setHourMinuteSecondOfDate(date, basicStopTimes[i].getArrivalTime());
				if (basicStopTimes[i].getArrivalTime().startsWith("24")) {
					fromDateTime = DateUtil.addDays(fromDateTime, 1);
				}
				tripsWithBothStops.add(new StopTimeFromTo(fromDateTime, null, routeId, basicStopTimes[i].getTripId(), fromStopId, toStopId));
			} else if (lastTripId == null || (lastTripId != null && !lastTripId.equals(basicStopTimes[i].getTripId()))) {
				lastTripId = basicStopTimes[i].getTripId();
			} else if (lastTripId != null && lastTripId.equals(basicStopTimes[i].getTripId()) && basicStopTimes[i-1].getStopId() == fromStopId) {
				Date fromDateTime = DateUtil.setHourMinuteSecondOfDate(date, basicStopTimes[i-1].getArrivalTime());
				if (basicStopTimes[i-1].getArrivalTime().startsWith("24")) {
					fromDateTime = DateUtil.addDays(fromDateTime, 1);
				}
				Date toDateTime = DateUtil.setHourMinuteSecondOfDate(date, basicStopTimes[i].getArrivalTime());
				if (basicStopTimes[i].getArrivalTime().startsWith("24")) {
					toDateTime = DateUtil.addDays(toDateTime, 1);
				}
				tripsWithBothStops.add(new StopTimeFromTo(fromDateTime, toDateTime, routeId, lastTripId, fromStopId, toStopId));
			}
		}
		StopTimeFromTo[] stopTimes = new StopTimeFromTo[tripsWithBothStops.size()];
		return tripsWithBothStops.toArray(stopTimes);
	}
	
	/**
	 * Used to retrieve the from and to stop times for a specified route and day.
	 * @param date
	 * @param routeId
	 * @param directionId
	 * @param fromStopId
	 * @param toStopId
	 * @param serviceIds
	 * @return
	 */
	public StopTimeFromTo[] retrieveStopTimes(Date date, int routeId, int directionId, int fromStopId, int toStopId, Integer[] serviceIds) {
		BasicStopTime[] basicStopTimes = getArrivalTimeByRouteId(routeId, directionId, serviceIds, fromStopId, toStopId); // stop times will be order by trip_id and stop_sequence
		ArrayList<StopTimeFromTo> tripsWithBothStops = new ArrayList<StopTimeFromTo>();
		int lastTripId = -1;
		for(int i = 0; i < basicStopTimes.length; i++) {
			if (toStopId == -1) {
				Date fromDateTime = DateUtil.integerToDate(date, basicStopTimes[i].getArrivalTimeInt());
				tripsWithBothStops.add(new StopTimeFromTo(fromDateTime, null, routeId, basicStopTimes[i].getTripIdInt(), fromStopId, toStopId, 0));
			} else if (lastTripId == -1 || (lastTripId != -1 && lastTripId != basicStopTimes[i].getTripIdInt())) {
				lastTripId = basicStopTimes[i].getTripIdInt();
			} else if (lastTripId != -1 && lastTripId == basicStopTimes[i].getTripIdInt() && basicStopTimes[i-1].getStopId() == fromStopId) {
				Date fromDateTime = DateUtil.integerToDate(date, basicStopTimes[i-1].getArrivalTimeInt());
				Date toDateTime = DateUtil.integerToDate(date, basicStopTimes[i].getArrivalTimeInt());
				// calculate the date of each and if from date is after the to date then the to date should occur on the next calendar day
				if (fromDateTime.after(toDateTime)) {
					toDateTime = DateUtil.addDays(toDateTime, 1);
				}
				// The distance is the difference in shape_dist_traveled between the two
				// consecutive rows of the trip.
				tripsWithBothStops.add(new StopTimeFromTo(fromDateTime, toDateTime, routeId, lastTripId, fromStopId, toStopId, basicStopTimes[i].getDistance() - basicStopTimes[i-1].getDistance()));
			}
		}
		StopTimeFromTo[] stopTimes = new StopTimeFromTo[tripsWithBothStops.size()];
		return tripsWithBothStops.toArray(stopTimes);
	}
	
	/**
	 * Used to retrieve the from and to stop times for a specified route and day.  The selected stops are used when a trip serves them, otherwise the
	 * from/to stops closest to the selected stops are used.
	 * @param date
	 * @param routeId
	 * @param fromStopId
	 * @param toStopId
	 * @param serviceIds
	 * @param selectedFromStop
	 * @param selectedToStop
	 * @return
	 */
	public StopTimeFromTo[] retrieveStopTimes(Date date, String routeId, Integer[] fromStopId, Integer[] toStopId, String[] serviceIds, int selectedFromStop, int selectedToStop) {
		BasicStopTimeGroup[] basicStopTimesGroup = getArrivalTimeByRouteId(routeId, serviceIds, fromStopId, toStopId); // stop times will be order by trip_id and stop_sequence
		ArrayList<StopTimeFromTo> tripsWithBothStops = new ArrayList<StopTimeFromTo>();
		Stops selectedFromStopStop = stopsFac.retrieve(selectedFromStop);
		Stops selectedToStopStop = stopsFac.retrieve(selectedToStop);
		
		for (int i = 0; i < basicStopTimesGroup.length; i++) {
			BasicStopTime[] basicStopTimes = basicStopTimesGroup[i].getBasicStopTime();
			// if there is no to stop we add all the trips to the list 
			if (toStopId == null || toStopId.length == 0) {
				Date fromDateTime = null;
				// Schema version 2 stores arrival times as integers; other versions store text
				// times.
				if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION) {
					fromDateTime = DateUtil.integerToDate(date, basicStopTimes[0].getArrivalTimeInt());
				} else {
					fromDateTime = DateUtil.setHourMinuteSecondOfDate(date, basicStopTimes[0].getArrivalTime());
					if (basicStopTimes[0].getArrivalTime().startsWith("24")) {
						fromDateTime = DateUtil.addDays(fromDateTime, 1);
					}
				}
				tripsWithBothStops.add(new StopTimeFromTo(fromDateTime, null, routeId, basicStopTimes[0].getTripId(), fromStopId[0], -1));
			} else {
				// if there are only two stops in an ordered group then we just want to ensure that the departure from stop matches from stop id and arrival stop matches to stop id
				if (basicStopTimes.length == 2) {
					if (isStopIdInArray(fromStopId, basicStopTimes[0].getStopId()) && isStopIdInArray(toStopId, basicStopTimes[1].getStopId()) && 
							basicStopTimes[0].getStopSequence() < basicStopTimes[1].getStopSequence()) {
						tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[0], basicStopTimes[1]));
					}
				} else {
					/* Here we need to determine if this is a trip that has the same stops on the route called more than once, or if it's a trip
					 * that has a very similar set of stops and match the operator's stop to the selected stop.
					 * 
					 * Scenario 1 - the selected stops do not exist in the basic stop time group.  In that case, we choose the from/to stops
					 * from the from/to arrays that are closest to the selected stops
					 * 
					 * Scenario 2 - the selected stops do exist in the basic stop time group, in which case we choose that to and from stop
					 */
					boolean foundFromStop = false;
					boolean foundToStop = false;
					int fromStopPosition = -1;
					int toStopPosition = -1;
					// Here the exact selected stops are searched for, with the from stop first.
					// The to stop is only accepted after the from stop has been seen, and the
					// search stops at the first to match.
					for (int j = 0; j < basicStopTimes.length; j++) {
						// look for an exact match of the selected stops
						if (!foundFromStop && basicStopTimes[j].getStopId() == selectedFromStop) {
							foundFromStop = true;
							fromStopPosition = j;
						} else if (foundFromStop && !foundToStop && basicStopTimes[j].getStopId() == selectedToStop) {
							foundToStop = true;
							toStopPosition = j;
							break;
						}
					}
					
					// if we found an exact match then add the trip and move on to the next group
					if (foundFromStop && foundToStop && basicStopTimes[fromStopPosition].getStopSequence() < basicStopTimes[toStopPosition].getStopSequence()) {
						tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[fromStopPosition], basicStopTimes[toStopPosition]));
					} else {
						// These resets are no-ops, because the positions only become non -1 when
						// the matching flag is set. A position kept from an exact match is reused
						// below.
						if (!foundFromStop) {
							fromStopPosition = -1;
						}
						if (!foundToStop) {
							toStopPosition = -1;
						}
						float fromDistance = -1;
						float toDistance = -1;
						// When there is no exact match, the from/to rows geographically closest to
						// the selected stops are chosen. This takes one stop lookup per matching
						// row. A row counted as a from stop is never also tested as a to stop.
						for (int j = 0; j < basicStopTimes.length; j++) {
							if (!foundFromStop && isStopIdInArray(fromStopId, basicStopTimes[j].getStopId())) {
								Stops matchedFromStop = stopsFac.retrieve(basicStopTimes[j].getStopId());
								if (fromDistance != -1) {
									if (matchedFromStop.getLocation().distanceTo(selectedFromStopStop.getLocation()) < fromDistance) {
										fromStopPosition = j;
										fromDistance = matchedFromStop.getLocation().distanceTo(selectedFromStopStop.getLocation());
									}
								} else {
									fromDistance = matchedFromStop.getLocation().distanceTo(selectedFromStopStop.getLocation());
									fromStopPosition = j;
								}
							} else if (!foundToStop && isStopIdInArray(toStopId, basicStopTimes[j].getStopId())) {
								Stops matchedToStop = stopsFac.retrieve(basicStopTimes[j].getStopId());
								if (toDistance != -1) {
									if (matchedToStop.getLocation().distanceTo(selectedToStopStop.getLocation()) < toDistance) {
										toStopPosition = j;
										toDistance = matchedToStop.getLocation().distanceTo(selectedToStopStop.getLocation());
									}
								} else {
									toDistance = matchedToStop.getLocation().distanceTo(selectedToStopStop.getLocation());
									toStopPosition = j;
								}
							}
						}
						// A trip is added only if both positions were found and the from row comes
						// before the to row in the trip.
						if (fromStopPosition != -1 && toStopPosition != -1 && basicStopTimes[fromStopPosition].getStopSequence() < basicStopTimes[toStopPosition].getStopSequence()) {
							tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[fromStopPosition], basicStopTimes[toStopPosition]));
						}
					}
				}
			}
		}
		StopTimeFromTo[] stopTimes = new StopTimeFromTo[tripsWithBothStops.size()];
		return tripsWithBothStops.toArray(stopTimes);
	}
	
	/**
	 * Used to retrieve the from and to stop times for all routes that serve both the from and to stops.  For each trip the from/to stops
	 * closest to the from/to locations are used.
	 * @param fromLocation
	 * @param toLocation
	 * @param date
	 * @param fromStopId
	 * @param toStopId
	 * @param serviceIds
	 * @return
	 */
	public StopTimeFromTo[] retrieveStopTimes(Location fromLocation, Location toLocation, Date date, Integer[] fromStopId, Integer[] toStopId, Integer[] serviceIds) {
		StringBuffer serviceIdString = new StringBuffer();
		serviceIdString.append(" and t.service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				serviceIdString.append(", ");
			}
			serviceIdString.append(serviceIds[i]);
		}
		serviceIdString.append(") ");
		// Only routes that serve some from stop and some to stop under the given services are
		// searched. An empty intersection returns an empty array without further queries.
		ArrayList<Integer> fromRouteIds = retrieveRouteIdsForStops(fromStopId, serviceIdString.toString());
		ArrayList<Integer> toRouteIds = retrieveRouteIdsForStops(toStopId, serviceIdString.toString());
		// only keep the routes that serve both the from and to stops
		ArrayList<Integer> finalRouteIds = new ArrayList<Integer>();
		for (int i = 0; i < fromRouteIds.size(); i++) {
			if (toRouteIds.contains(fromRouteIds.get(i))) {
				finalRouteIds.add(fromRouteIds.get(i));
			}
		}
		if (finalRouteIds.size() == 0) {
			return new StopTimeFromTo[0];
		}
		ArrayList<StopTimeFromTo> tripsWithBothStops = new ArrayList<StopTimeFromTo>();
		TripsFactory tripsFac = new TripsFactory(getContext());
		StopsFactory stopsFac = new StopsFactory(getContext());
		for (int r = 0; r < finalRouteIds.size(); r++) {
			BasicStopTimeGroup[] basicStopTimesGroup = getArrivalTime(serviceIdString.toString(), finalRouteIds.get(r), fromStopId, toStopId);
			// the departure/arrival stops chosen for the first matching trip of the route are tried first on the following trips
			int departStopId = -1;
			int arriveStopId = -1;
			for (int i = 0; i < basicStopTimesGroup.length; i++) {
				BasicStopTime[] basicStopTimes = basicStopTimesGroup[i].getBasicStopTime();
				if (basicStopTimes.length > 1) {
					boolean foundPreStoredDepartureStop = false;
					boolean foundPreStoredArrivalStop = false;
					int depart = -1;
					int arrive = -1;
					if (departStopId != -1 && arriveStopId != -1) {
						// The stored pair is used only when the arrival stop follows the departure
						// stop in this trip's order. Otherwise the search falls through to the
						// nearest-stop search below.
						for (int j = 0; j < basicStopTimes.length; j++) {
							if (basicStopTimes[j].getStopId() == departStopId) {
								foundPreStoredDepartureStop = true;
								depart = j;
							} else if (foundPreStoredDepartureStop && basicStopTimes[j].getStopId() == arriveStopId) {
								foundPreStoredArrivalStop = true;
								arrive = j;
								int routeId = tripsFac.retrieveByTripId(basicStopTimes[depart].getTripIdInt()).getRouteIdInt();
								tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[depart], basicStopTimes[arrive]));
								break;
							}
						}
					}
					if (!foundPreStoredArrivalStop || !foundPreStoredDepartureStop) {
						// A stored departure found without its arrival is dropped, so the nearest
						// from stop is chosen below.
						depart = -1;
						float distanceBetweenFromStops = -1;
						float distanceBetweenToStops = -1;
						boolean hasFromStop = false;
						boolean hasToStop = false;
						// check that a to stop follows a from stop in this trip
						for (int j = 0; j < basicStopTimes.length; j++) {
							if (hasFromStop && isStopIdInArray(toStopId, basicStopTimes[j].getStopId())) {
								hasToStop = true;
								break;
							} else if (isStopIdInArray(fromStopId, basicStopTimes[j].getStopId())) {
								hasFromStop = true;
							}
						}
						if (hasFromStop && hasToStop) {
							// choose the from/to stops closest to the from/to locations
							for (int j = 0; j < basicStopTimes.length; j++) {
								if (isStopIdInArray(fromStopId, basicStopTimes[j].getStopId())) {
									if (depart == -1) {
										depart = j;
										distanceBetweenFromStops = stopsFac.retrieveLocation(basicStopTimes[j].getStopId()).distanceTo(fromLocation);
									} else {
										float distanceTo = stopsFac.retrieveLocation(basicStopTimes[j].getStopId()).distanceTo(fromLocation);
										if (distanceTo < distanceBetweenFromStops) {
											depart = j;
											distanceBetweenFromStops = distanceTo;
										}
									}
								}
								if (isStopIdInArray(toStopId, basicStopTimes[j].getStopId())) {
									if (arrive == -1) {
										arrive = j;
										distanceBetweenToStops = stopsFac.retrieveLocation(basicStopTimes[j].getStopId()).distanceTo(toLocation);
									} else {
										float distanceTo = stopsFac.retrieveLocation(basicStopTimes[j].getStopId()).distanceTo(toLocation);
										if (distanceTo < distanceBetweenToStops) {
											arrive = j;
											distanceBetweenToStops = distanceTo;
										}
									}
								}
							}
							if (depart != -1 && arrive != -1 && basicStopTimes[depart].getStopSequence() < basicStopTimes[arrive].getStopSequence()) {
								int routeId = tripsFac.retrieveByTripId(basicStopTimes[depart].getTripIdInt()).getRouteIdInt();
								// Only the first accepted pair of each route is stored, and it is
								// reset for each route.
								if (departStopId == -1) {
									departStopId = basicStopTimes[depart].getStopId();
								}
								if (arriveStopId == -1) {
									arriveStopId = basicStopTimes[arrive].getStopId();
								}
								tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[depart], basicStopTimes[arrive]));
							}
						}
					}
				}
			}
		}
		StopTimeFromTo[] stopTimes = new StopTimeFromTo[tripsWithBothStops.size()];
		return tripsWithBothStops.toArray(stopTimes);
	}
	
	/**
	 * Used to retrieve the from and to stop times for a specified route and day.  The selected stops are used when a trip serves them, otherwise the
	 * from/to stops closest to the selected stops are used.
	 * @param date
	 * @param routeId
	 * @param fromStopId
	 * @param toStopId
	 * @param serviceIds
	 * @param selectedFromStop
	 * @param selectedToStop
	 * @return
	 */
	public StopTimeFromTo[] retrieveStopTimes(Date date, int routeId, Integer[] fromStopId, Integer[] toStopId, Integer[] serviceIds, int selectedFromStop, int selectedToStop) {
		BasicStopTimeGroup[] basicStopTimesGroup = getArrivalTimeByRouteId(routeId, serviceIds, fromStopId, toStopId); // stop times will be ordered by trip_id and stop_sequence
		ArrayList<StopTimeFromTo> tripsWithBothStops = new ArrayList<StopTimeFromTo>();
		Location selectedFromStopLocation = stopsFac.retrieve(selectedFromStop).getLocation();
		Location selectedToStopLocation = stopsFac.retrieve(selectedToStop).getLocation();
		
		for (int i = 0; i < basicStopTimesGroup.length; i++) {
			BasicStopTime[] basicStopTimes = basicStopTimesGroup[i].getBasicStopTime();
			// if there is no to stop we add all the trips to the list 
			if (toStopId == null || toStopId.length == 0) {
				Date fromDateTime = DateUtil.integerToDate(date, basicStopTimes[0].getArrivalTimeInt());
				tripsWithBothStops.add(new StopTimeFromTo(fromDateTime, null, routeId, basicStopTimes[0].getTripIdInt(), fromStopId[0], -1, -1));
			} else {
				// if there are only two stops in an ordered group then we just want to ensure that the departure from stop matches from stop id and arrival stop matches to stop id
				if (basicStopTimes.length == 2) {
					if (isStopIdInArray(fromStopId, basicStopTimes[0].getStopId()) && isStopIdInArray(toStopId, basicStopTimes[1].getStopId()) && 
							basicStopTimes[0].getStopSequence() < basicStopTimes[1].getStopSequence()) {
						tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[0], basicStopTimes[1]));
					}
				} else {
					/* Here we need to determine if this is a trip that has the same stops on the route called more than once, or if it's a trip
					 * that has a very similar set of stops and match the operator's stop to the selected stop.
					 * 
					 * Scenario 1 - the selected stops do not exist in the basic stop time group.  In that case, we choose the from/to stops
					 * from the from/to arrays that are closest to the selected stops
					 * 
					 * Scenario 2 - the selected stops do exist in the basic stop time group, in which case we choose that to and from stop
					 */
					boolean foundFromStop = false;
					boolean foundToStop = false;
					int fromStopPosition = -1;
					int toStopPosition = -1;
					for (int j = 0; j < basicStopTimes.length; j++) {
						// look for an exact match of the selected stops
						if (!foundFromStop && basicStopTimes[j].getStopId() == selectedFromStop) {
							foundFromStop = true;
							fromStopPosition = j;
						} else if (foundFromStop && !foundToStop && basicStopTimes[j].getStopId() == selectedToStop) {
							foundToStop = true;
							toStopPosition = j;
							break;
						}
					}
					
					// if we found an exact match then add the trip and move on to the next group
					if (foundFromStop && foundToStop && basicStopTimes[fromStopPosition].getStopSequence() < basicStopTimes[toStopPosition].getStopSequence()) {
						tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[fromStopPosition], basicStopTimes[toStopPosition]));
					} else {
						if (!foundFromStop) {
							fromStopPosition = -1;
						}
						if (!foundToStop) {
							toStopPosition = -1;
						}
						float fromDistance = -1;
						float toDistance = -1;
						for (int j = 0; j < basicStopTimes.length; j++) {
							if (!foundFromStop && isStopIdInArray(fromStopId, basicStopTimes[j].getStopId())) {
								float distanceBetweenLocations = stopsFac.retrieve(basicStopTimes[j].getStopId()).getLocation().distanceTo(selectedFromStopLocation);
								if (fromDistance != -1) {
									if (distanceBetweenLocations < fromDistance) {
										fromStopPosition = j;
										fromDistance = distanceBetweenLocations;
									}
								} else {
									fromDistance = distanceBetweenLocations;
									fromStopPosition = j;
								}
							} else if (!foundToStop && isStopIdInArray(toStopId, basicStopTimes[j].getStopId())) {
								float distanceBetweenLocations = stopsFac.retrieve(basicStopTimes[j].getStopId()).getLocation().distanceTo(selectedToStopLocation);
								if (toDistance != -1) {
									if (distanceBetweenLocations < toDistance) {
										toStopPosition = j;
										toDistance = distanceBetweenLocations;
									}
								} else {
									toDistance = distanceBetweenLocations;
									toStopPosition = j;
								}
							}
						}
						if (fromStopPosition != -1 && toStopPosition != -1 && basicStopTimes[fromStopPosition].getStopSequence() < basicStopTimes[toStopPosition].getStopSequence()) {
							tripsWithBothStops.add(getStopTimeFromToForBasicStopTime(date, routeId, basicStopTimes[fromStopPosition], basicStopTimes[toStopPosition]));
						}
					}
				}
			}
		}
		StopTimeFromTo[] stopTimes = new StopTimeFromTo[tripsWithBothStops.size()];
		return tripsWithBothStops.toArray(stopTimes);
	}
	
	/**
	 * Create a StopTimeFromTo object for a BasicStopTime object
	 * @param date
	 * @param routeId
	 * @param st1
	 * @param st2
	 * @return
	 */
	private StopTimeFromTo getStopTimeFromToForBasicStopTime(Date date, String routeId, BasicStopTime st1, BasicStopTime st2) {
		// GTFS-style times may run past 24:00. Here a "24" hour prefix pushes the departure onto
		// the following day.
		Date fromDateTime = DateUtil.setHourMinuteSecondOfDate(date, st1.getArrivalTime());
		if (st1.getArrivalTime().startsWith("24")) {
			fromDateTime = DateUtil.addDays(fromDateTime, 1);
		}
		Date toDateTime = DateUtil.setHourMinuteSecondOfDate(date, st2.getArrivalTime());
		// The arrival is shifted a day when either end starts with "24". If the departure is past
		// midnight, the later arrival must be too. Only hours starting with "24" are handled, so
		// "25:..." stays on the same day.
		if (st1.getArrivalTime().startsWith("24") || st2.getArrivalTime().startsWith("24")) {
			toDateTime = DateUtil.addDays(toDateTime, 1);
		}
		return new StopTimeFromTo(fromDateTime, toDateTime, routeId, st1.getTripId(), st1.getStopId(), st2.getStopId());
	}
	
	/**
	 * Create a StopTimeFromTo object for a BasicStopTime object
	 * @param date
	 * @param routeId
	 * @param st1
	 * @param st2
	 * @return
	 */
	private StopTimeFromTo getStopTimeFromToForBasicStopTime(Date date, int routeId, BasicStopTime st1, BasicStopTime st2) {
		// For this schema version, arrival times are stored as integers and converted against the
		// given date.
		Date fromDateTime = DateUtil.integerToDate(date, st1.getArrivalTimeInt());
		Date toDateTime = DateUtil.integerToDate(date, st2.getArrivalTimeInt());
		// if the from time occurs after the to time then the to time is on the next day
		if (fromDateTime.after(toDateTime)) {
			toDateTime = DateUtil.addDays(toDateTime, 1);
		}
		return new StopTimeFromTo(fromDateTime, toDateTime, routeId, st1.getTripIdInt(), st1.getStopId(), st2.getStopId(), st2.getDistance() - st1.getDistance());
	}
	
	/**
	 * Used to retrieve the distinct route Ids where there is a transfer between from stops and to stops
	 * @param serviceIds
	 * @param fromStopId
	 * @param toStopId
	 * @return
	 */
	private String[] retrieveRouteIdsForTransfer(String[] serviceIds, Integer[] fromStopId, Integer[] toStopId) {
		// Only trips that have a block id, pass some from stop, pass some to stop, and run under
		// the given services are kept. Their distinct route ids are returned.
		StringBuffer where = new StringBuffer();
		where.append("block_id is not null and block_id != '' and ");
		where.append("trip_id in (select distinct ");
		where.append("trip_id from " + getTableName() + " where stop_id in (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(fromStopId[i]);
		}
		where.append(")) and trip_id in (select distinct trip_id from " + getTableName() + " where stop_id in (");
		for (int i = 0; i < toStopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(toStopId[i]);
		}
		where.append(")) and ");
		where.append("service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append("'" + serviceIds[i] + "'");
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(true, 
					"trips",
					new String[]{"route_id"}, 
					where.toString(),
					null, null, null, null, null);
		ArrayList<String> routeIdList = new ArrayList<String>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				routeIdList.add(mCursor.getString(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		return routeIdList.toArray(new String[routeIdList.size()]);
	}
	
	/**
	 * Retrieve the departure and arrival times for stops that are connected by a transfer between trips of the same block.
	 * @param date
	 * @param fromStopId
	 * @param toStopId
	 * @param serviceIds
	 * @param hasPickUpType
	 * @param hasDropOffType
	 * @return
	 */
	public StopTimeFromTo[] retrieveStopTimesForTransfer(Date date, Integer[] fromStopId, Integer[] toStopId, String[] serviceIds, boolean hasPickUpType, boolean hasDropOffType) {
		// Rows from both the from and to stops of block trips are fetched together and ordered by
		// block and then arrival, so that a transfer shows up as adjacent rows within a block.
		StringBuffer where = new StringBuffer();
		where.append("t.block_id IS NOT NULL AND t.block_id != '' and t.trip_id = st.trip_id");
		where.append(" AND st.stop_id IN (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(fromStopId[i]);
		}
		// The to stops are always appended after a comma, so an empty fromStopId array makes the
		// IN list start with a comma.
		for (int i = 0; i < toStopId.length; i++) {
			where.append(", " + toStopId[i]);
		}
		where.append(") and service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append("'" + serviceIds[i] + "'");
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					"trips t, " + getTableName() + " st",
					new String[]{"t.route_id", "t.trip_id", "t.block_id", "st.stop_id", "st.arrival_time", "st.pickup_type", "st.drop_off_type"},
					where.toString(), 
					null, null, null, "t.block_id, st.arrival_time", null);
		ArrayList<TransferTimes> transferTimesList = new ArrayList<TransferTimes>();
		ArrayList<TransferTime> transferTimeList = new ArrayList<TransferTime>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			// Rows are grouped by block_id, compared as text, so block ids that are not numeric
			// stay apart.
			String currentBlockId = null;
			while (!mCursor.isAfterLast()) {
				if (currentBlockId == null) {
					currentBlockId = mCursor.getString(2); 
				} else if (!currentBlockId.equals(mCursor.getString(2))) {
					transferTimesList.add(new TransferTimes(transferTimeList.toArray(new TransferTime[transferTimeList.size()])));
					transferTimeList.clear();
					currentBlockId = mCursor.getString(2);
				}
				transferTimeList.add(new TransferTime(mCursor.getString(0), mCursor.getString(1), mCursor.getInt(2), mCursor.getInt(3), mCursor.getString(4), mCursor.getInt(5), mCursor.getInt(6)));
				mCursor.moveToNext();
			}
			if (transferTimeList.size() > 0) {
				transferTimesList.add(new TransferTimes(transferTimeList.toArray(new TransferTime[transferTimeList.size()])));
			}
		}
		mCursor.close();
		close();
		TransferTimes[] transferTimes = transferTimesList.toArray(new TransferTimes[transferTimesList.size()]);
		StopTimeFromTo[] stopTimes = null;
		// When no rows match, null is returned rather than an empty array. Callers must check for
		// null.
		if (transferTimes != null && transferTimes.length > 0) {
			ArrayList<StopTimeFromTo> transfers = new ArrayList<StopTimeFromTo>();
			for (int i = 0; i < transferTimes.length; i++){
				TransferTime[] transferTime = transferTimes[i].getTransferTime();
				// A block with one row cannot contain a transfer, so it is skipped.
				if (transferTime != null && transferTime.length > 1) {
					StopTimeFromTo stopTime = getValidTransfer(transferTime, fromStopId, toStopId, date);
					if (stopTime != null) {
						transfers.add(stopTime);
					}
				}
			}
			stopTimes = transfers.toArray(new StopTimeFromTo[transfers.size()]); 
		}
		return stopTimes;
	}
	
	/**
	 * Retrieve the departure and arrival times for stops that are connected by a transfer between trips of the same block.
	 * @param date
	 * @param fromStopId
	 * @param toStopId
	 * @param serviceIds
	 * @param hasPickUpType
	 * @param hasDropOffType
	 * @return
	 */
	public StopTimeFromTo[] retrieveStopTimesForTransfer(Date date, Integer[] fromStopId, Integer[] toStopId, Integer[] serviceIds, boolean hasPickUpType, boolean hasDropOffType) {
		StringBuffer where = new StringBuffer();
		where.append("t.block_id IS NOT NULL AND t.block_id != '' and t.trip_id = st.trip_id");
		where.append(" AND st.stop_id IN (");
		for (int i = 0; i < fromStopId.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(fromStopId[i]);
		}
		for (int i = 0; i < toStopId.length; i++) {
			where.append(", " + toStopId[i]);
		}
		where.append(") and service_id in (");
		for(int i = 0; i < serviceIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(serviceIds[i]);
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(false, 
					"trips t, " + getTableName() + " st",
					new String[]{"t.route_id", "t.trip_id", "t.block_id", "st.stop_id", "st.arrival_time", "st.pickup_type", "st.drop_off_type", "st.shape_dist_traveled"},
					where.toString(), 
					null, null, null, "t.block_id, st.arrival_time", null);
		ArrayList<TransferTimes> transferTimesList = new ArrayList<TransferTimes>();
		ArrayList<TransferTime> transferTimeList = new ArrayList<TransferTime>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			// Same block grouping as the text variant, on integer block ids. The -1 sentinel means
			// "no block seen yet".
			int currentBlockId = -1;
			while (!mCursor.isAfterLast()) {
				if (currentBlockId == -1) {
					currentBlockId = mCursor.getInt(2); 
				} else if (currentBlockId != mCursor.getInt(2)) {
					transferTimesList.add(new TransferTimes(transferTimeList.toArray(new TransferTime[transferTimeList.size()])));
					transferTimeList.clear();
					currentBlockId = mCursor.getInt(2);
				}
				transferTimeList.add(new TransferTime(mCursor.getInt(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3), mCursor.getInt(4), mCursor.getInt(5), mCursor.getInt(6), mCursor.getInt(7)));
				mCursor.moveToNext();
			}
			if (transferTimeList.size() > 0) {
				transferTimesList.add(new TransferTimes(transferTimeList.toArray(new TransferTime[transferTimeList.size()])));
			}
		}
		mCursor.close();
		close();
		TransferTimes[] transferTimes = transferTimesList.toArray(new TransferTimes[transferTimesList.size()]);
		// When no rows match, null is returned rather than an empty array.
		StopTimeFromTo[] stopTimes = null;
		if (transferTimes != null && transferTimes.length > 0) {
			ArrayList<StopTimeFromTo> transfers = new ArrayList<StopTimeFromTo>();
			for (int i = 0; i < transferTimes.length; i++){
				TransferTime[] transferTime = transferTimes[i].getTransferTime();
				if (transferTime != null && transferTime.length > 1) {
					StopTimeFromTo stopTime = getValidTransferInt(transferTime, fromStopId, toStopId, date);
					if (stopTime != null) {
						transfers.add(stopTime);
					}
				}
			}
			stopTimes = transfers.toArray(new StopTimeFromTo[transfers.size()]); 
		}
		return stopTimes;
	}
	
	/**
	 * Get a valid transfer for the transfer times.  The transfer times are a list of transfer times with a sequential list of arrivals.  We step through the stop times for each
	 * from stop and determine if there is a transfer stop identified.
	 * @param transferTimes
	 * @param fromStopIds
	 * @param toStopIds
	 * @param date
	 * @return
	 */
	private StopTimeFromTo getValidTransfer(TransferTime[] transferTimes, Integer[] fromStopIds, Integer[] toStopIds, Date date) {
		for (int i = 0; i < transferTimes.length - 1; i++) {
			TransferTime tt1 = transferTimes[i];
			TransferTime tt2 = transferTimes[i+1];
			TransferTime previousTT = null;
			if (i > 0) {
				previousTT = transferTimes[i-1];
			}
			// here we want to ensure that the stop1 is in the from stop ids and stop2 is in the to stop ids and that stop1 does not repeat the previous stop
			if ((previousTT == null || (previousTT != null && previousTT.getStopId() != tt1.getStopId())) && !tt1.getTripId().equals(tt2.getTripId()) && !doArrivalTimesMatch(tt1, tt2) && 
					(tt1.getPickupType() == -1 || tt1.getPickupType() == 0) && (tt2.getDropOffType() == -1 || tt2.getDropOffType() == 0) && 
					isStopIdInArray(fromStopIds, tt1.getStopId()) && isStopIdInArray(toStopIds, tt2.getStopId())) {
				// if this is true then we have a transfer because the trip ids are distinct and the block ids match
				// BUT we need to ensure that the arrival stop of the first trip is the same as the departure stop of the second trip
				StopIdArrivalTime trip1FinalStopId = retrieveMaxStopIdArrivalTimeForTripId(tt1.getTripId());
				StopIdArrivalTime trip2FirstStopId = retrieveMinStopIdArrivalTimeForTripId(tt2.getTripId());
				if (trip1FinalStopId != null && trip2FirstStopId != null && trip1FinalStopId.getStopId() != -1 && trip2FirstStopId.getStopId() != -1 && trip1FinalStopId.getStopId() == trip2FirstStopId.getStopId()
						&& doesServiceArriveBeforeDeparting(trip1FinalStopId, trip2FirstStopId)) {
					
					Stops departureStop = stopsFac.retrieve(tt1.getStopId());
					Stops arrivalStop = stopsFac.retrieve(tt2.getStopId());
					Stops transferStop = stopsFac.retrieve(trip1FinalStopId.getStopId());
					
					float tripDistanceAsCrowFlies = departureStop.getLocation().distanceTo(arrivalStop.getLocation());
					float tripDistancePostTransferAsCrowFlies = transferStop.getLocation().distanceTo(arrivalStop.getLocation());
					
					// do the distance check to ensure that we have a transfer that doesn't cause a really long trip to the final destination
					if (tripDistancePostTransferAsCrowFlies > tripDistanceAsCrowFlies && (tripDistancePostTransferAsCrowFlies - tripDistanceAsCrowFlies) > DataConstants.TRANSFER_DISTANCE_LIMIT) {
						// if this trip is too far away from the transfer stop and the final destination then we don't consider this a good transfer option
					} else {
						Date fromDateTime = DateUtil.setHourMinuteSecondOfDate(date, tt1.getArrivalTime());
						if (tt1.getArrivalTime().startsWith("24")) {
							fromDateTime = DateUtil.addDays(fromDateTime, 1);
						}
						Date toDateTime = DateUtil.setHourMinuteSecondOfDate(date, tt2.getArrivalTime());
						if (tt2.getArrivalTime().startsWith("24")) {
							toDateTime = DateUtil.addDays(toDateTime, 1);
						}
						return new StopTimeFromTo(fromDateTime, toDateTime, tt1.getRouteId(), tt1.getTripId(), tt1.getStopId(), tt2.getStopId(), true, tt2.getRouteId(), tt2.getTripId());
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Get a valid transfer for the transfer times.  The transfer times are a list of transfer times with a sequential list of arrivals.  We step through the stop times for each
	 * from stop and determine if there is a transfer stop identified.
	 * @param transferTimes
	 * @param fromStopIds
	 * @param toStopIds
	 * @param date
	 * @return
	 */
	private StopTimeFromTo getValidTransferInt(TransferTime[] transferTimes, Integer[] fromStopIds, Integer[] toStopIds, Date date) {
		for (int i = 0; i < transferTimes.length - 1; i++) {
			TransferTime tt1 = transferTimes[i];
			TransferTime tt2 = transferTimes[i+1];
			TransferTime previousTT = null;
			if (i > 0) {
				previousTT = transferTimes[i-1];
			}
			// here we want to ensure that the stop1 is in the from stop ids and stop2 is in the to stop ids and that stop1 does not repeat the previous stop
			if ((previousTT == null || (previousTT != null && previousTT.getStopId() != tt1.getStopId())) && tt1.getTripIdInt() != tt2.getTripIdInt() && !doArrivalTimesMatch(tt1, tt2) && 
					(tt1.getPickupType() == -1 || tt1.getPickupType() == 0) && (tt2.getDropOffType() == -1 || tt2.getDropOffType() == 0) && 
					isStopIdInArray(fromStopIds, tt1.getStopId()) && isStopIdInArray(toStopIds, tt2.getStopId())) {
				// if this is true then we have a transfer because the trip ids are distinct and the block ids match
				// BUT we need to ensure that the arrival stop of the first trip is the same as the departure stop of the second trip
				StopIdArrivalTime trip1FinalStopId = retrieveMaxStopIdArrivalTimeForTripId(tt1.getTripIdInt());
				StopIdArrivalTime trip2FirstStopId = retrieveMinStopIdArrivalTimeForTripId(tt2.getTripIdInt());
				if (trip1FinalStopId != null && trip2FirstStopId != null && trip1FinalStopId.getStopId() != -1 && trip2FirstStopId.getStopId() != -1 && trip1FinalStopId.getStopId() == trip2FirstStopId.getStopId()
						&& doesServiceArriveBeforeDeparting(trip1FinalStopId, trip2FirstStopId)) {
					
					Stops departureStop = stopsFac.retrieve(tt1.getStopId());
					Stops arrivalStop = stopsFac.retrieve(tt2.getStopId());
					Stops transferStop = stopsFac.retrieve(trip1FinalStopId.getStopId());
					
					float tripDistanceAsCrowFlies = departureStop.getLocation().distanceTo(arrivalStop.getLocation());
					float tripDistancePostTransferAsCrowFlies = transferStop.getLocation().distanceTo(arrivalStop.getLocation());
					
					// do the distance check to ensure that we have a transfer that doesn't cause a really long trip to the final destination
					if (tripDistancePostTransferAsCrowFlies > tripDistanceAsCrowFlies && (tripDistancePostTransferAsCrowFlies - tripDistanceAsCrowFlies) > DataConstants.TRANSFER_DISTANCE_LIMIT) {
						// if this trip is too far away from the transfer stop and the final destination then we don't consider this a good transfer option
					} else {
						// Integer times are turned into dates on the given day. If the arrival
						// falls before the departure, the arrival is moved to the next day,
						// because the ride crossed midnight.
						Date fromDateTime = DateUtil.integerToDate(date, tt1.getArrivalTimeInt());
						Date toDateTime = DateUtil.integerToDate(date, tt2.getArrivalTimeInt());
						// calculate the date of each and if from date is after the to date then the to date should occur on the next calendar day
						if (fromDateTime.after(toDateTime)) {
							toDateTime = DateUtil.addDays(toDateTime, 1);
						}
						// Distance is the rest of trip one plus the part of trip two up to the
						// arrival stop. Example: trip one ends at 9000 and boards at 3000, giving
						// 6000; trip two starts at 0 and reaches 2500, giving 2500. The total is
						// 8500.
						int totalDistance = trip1FinalStopId.getShapeDistTraveled() - tt1.getDistance() + (tt2.getDistance() - trip2FirstStopId.getShapeDistTraveled());
						return new StopTimeFromTo(fromDateTime, toDateTime, tt1.getRouteIdInt(), tt1.getTripIdInt(), tt1.getStopId(), tt2.getStopId(), true, tt2.getRouteIdInt(), tt2.getTripIdInt(), totalDistance);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks that the first trip arrives at the transfer stop on or before the second trip departs from it.
	 * @param trip1FinalStopId
	 * @param trip2FirstStopId
	 * @return
	 */
	private boolean doesServiceArriveBeforeDeparting(StopIdArrivalTime trip1FinalStopId, StopIdArrivalTime trip2FirstStopId) {
		// This is inclusive: an arrival at the same time as the departure counts as a valid
		// connection. Version 2 compares integer times on today's date, and other versions parse
		// HH:MM:SS text.
		return Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION ? 
				DateUtil.isDateOneOnOrBeforeDateTwoIncludeTime(DateUtil.integerToDate(new Date(), trip1FinalStopId.getArrivalTimeInt()), DateUtil.integerToDate(new Date(), trip2FirstStopId.getArrivalTimeInt())) : 
			DateUtil.isDateOneOnOrBeforeDateTwoIncludeTime(DateUtil.getHH_MM_SS_AsDate(trip1FinalStopId.getArrivalTime()), DateUtil.getHH_MM_SS_AsDate(trip2FirstStopId.getArrivalTime()));
	}
	
	/**
	 * Check to see if the arrival times for transfer match
	 * @param tt1
	 * @param tt2
	 * @return
	 */
	private boolean doArrivalTimesMatch(TransferTime tt1, TransferTime tt2) {
		// Rows that arrive at the same time are not treated as a transfer.
		return Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION ? tt1.getArrivalTimeInt() == tt2.getArrivalTimeInt() : tt1.getArrivalTime().equals(tt2.getArrivalTime()); 
	}
	
	/**
	 * Used to determine if the stop Id array contains the specified stop Id
	 * @param stopIds
	 * @param stopId
	 * @return
	 */
	private boolean isStopIdInArray(Integer[] stopIds, int stopId) {
		// A stop id of -1 never matches, even when -1 is in the array.
		if (stopId != -1) {
			for (int i = 0; i < stopIds.length; i++) {
				if (stopId == stopIds[i]) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Retrieves the stop Id with the highest stop sequence for a specified trip Id (i.e. the last stop)
	 * @param tripId
	 * @return
	 */
	public int retrieveMaxStopIdForTripId(String tripId) {
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"stop_id"},
					"trip_id = '" + tripId + "' and stop_sequence = " +
					"(select max(stop_sequence) from " + getTableName() + " where trip_id = '" + tripId + "')",
						null, null, null, null, null);
		int stopId = 0;
		// When the trip has no rows, -1 is returned.
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			stopId = mCursor.getInt(0);
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			stopId = -1;
		}
		return stopId;
	}
	
	/**
	 * Retrieves the stop Id with the highest stop sequence for a specified trip Id (i.e. the last stop)
	 * @param tripId
	 * @return
	 */
	public int retrieveMaxStopIdForTripId(int tripId) {
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"stop_id"},
					"trip_id = " + tripId + " and stop_sequence = " +
					"(select max(stop_sequence) from " + getTableName() + " where trip_id = '" + tripId + "')",
						null, null, null, null, null);
		int stopId = 0;
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			stopId = mCursor.getInt(0);
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			stopId = -1;
		}
		return stopId;
	}
	
	/**
	 * Retrieves the stop Id and arrival time with the highest stop sequence (i.e. the last stop)
	 * @param tripId
	 * @return
	 */
	public StopIdArrivalTime retrieveMaxStopIdArrivalTimeForTripId(String tripId) {
		// When the trip has no rows, null is returned, and callers must check for it.
		StopIdArrivalTime time = null;
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"stop_id", "arrival_time"},
					"trip_id = '" + tripId + "' and stop_sequence = " +
					"(select max(stop_sequence) from " + getTableName() + " where trip_id = '" + tripId + "')",
						null, null, null, null, null);
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			int maxStopId = mCursor.getInt(0);
			String stopTime = mCursor.getString(1); 
			mCursor.close();
			close();
			time = new StopIdArrivalTime(maxStopId, stopTime);
		} else {
			mCursor.close();
			close();
		}
		return time;
	}
	
	/**
	 * Retrieves the stop Id and arrival time with the highest stop sequence (i.e. the last stop)
	 * @param tripId
	 * @return
	 */
	public StopIdArrivalTime retrieveMaxStopIdArrivalTimeForTripId(int tripId) {
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"stop_id", "arrival_time", "shape_dist_traveled"},
					"trip_id = " + tripId + " and stop_sequence = " +
					"(select max(stop_sequence) from " + getTableName() + " where trip_id = " + tripId + ")",
						null, null, null, null, null);
		// When the trip has no rows, null is returned, and callers must check for it.
		StopIdArrivalTime time = null;
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			int maxStopId = mCursor.getInt(0);
			int stopTimeInt = mCursor.getInt(1); 
			int shapeDistTraveled = mCursor.getInt(2);
			mCursor.close();
			close();
			time = new StopIdArrivalTime(maxStopId, stopTimeInt, shapeDistTraveled);
		} else {
			mCursor.close();
			close();
		}
		return time;
	}
	
	/**
	 * Retrieves the stop Id and arrival time with the lowest stop sequence (i.e. the first stop)
	 * @param tripId
	 * @return
	 */
	public StopIdArrivalTime retrieveMinStopIdArrivalTimeForTripId(String tripId) {
		StopIdArrivalTime time = null;
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"stop_id", "arrival_time"},
					"trip_id = '" + tripId + "' and stop_sequence = " +
					"(select min(stop_sequence) from " + getTableName() + " where trip_id = '" + tripId + "')",
						null, null, null, null, null);
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			int minStopId = mCursor.getInt(0);
			String stopTime = mCursor.getString(1); 
			mCursor.close();
			close();
			time = new StopIdArrivalTime(minStopId, stopTime);
		} else {
			mCursor.close();
			close();
		}
		return time;
	}
	
	/**
	 * Retrieves the stop Id and arrival time with the lowest stop sequence (i.e. the first stop)
	 * @param tripId
	 * @return
	 */
	public StopIdArrivalTime retrieveMinStopIdArrivalTimeForTripId(int tripId) {
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"stop_id", "arrival_time", "shape_dist_traveled"},
					"trip_id = '" + tripId + "' and stop_sequence = " +
					"(select min(stop_sequence) from " + getTableName() + " where trip_id = '" + tripId + "')",
						null, null, null, null, null);
		StopIdArrivalTime time = null;
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			int minStopId = mCursor.getInt(0);
			int stopTimeInt = mCursor.getInt(1); 
			int shapeDistTraveled = mCursor.getInt(2);
			mCursor.close();
			close();
			time = new StopIdArrivalTime(minStopId, stopTimeInt, shapeDistTraveled);
		} else {
			mCursor.close();
			close();
		}
		return time;
	}
	
	/**
	 * Get the minimum stop sequence of a stop over the trips of a route
	 * @param routeId
	 * @param stopId
	 * @return
	 */
	public int retrieveMinStopSequenceForRouteId(String routeId, int stopId) {
		TripsFactory tripsFac = new TripsFactory(getContext());
		// An empty trip list produces "trip_id in ()". This is accepted by SQLite and matches
		// nothing.
		String[] tripIds = tripsFac.retrieveTripIdsForRouteIdByDirection(routeId, true, -1, null);
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");
		for(int i = 0; i < tripIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append("'" + tripIds[i] + "'");
		}
		where.append(") and stop_id = " + stopId);
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"min(stop_sequence)"},
					where.toString(), 
						null, null, null, null, null);
		// min() over no rows still returns one row holding NULL, which getInt reads as 0. The
		// result is therefore 0 both when the stop is not on the route and when the count is zero.
		int minStopSequence = 0;
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			minStopSequence = mCursor.getInt(0);
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			minStopSequence = 0;
		}
		return minStopSequence;
	}
	
	/**
	 * Get the minimum stop sequence of a stop over the trips of a route in a direction
	 * @param routeId
	 * @param directionId
	 * @param stopId
	 * @return
	 */
	public int retrieveMinStopSequenceForRouteIdAndDirection(String routeId, int directionId, int stopId) {
		TripsFactory tripsFac = new TripsFactory(getContext());
		String[] tripIds = tripsFac.retrieveTripIdsForRouteIdByDirection(routeId, true, directionId, null);
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");
		for(int i = 0; i < tripIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append("'" + tripIds[i] + "'");
		}
		where.append(") and stop_id = " + stopId);
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"min(stop_sequence)"},
					where.toString(), 
						null, null, null, null, null);
		// As above, a stop not served by the route gives 0.
		int minStopSequence = 0;
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			minStopSequence = mCursor.getInt(0);
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			minStopSequence = 0;
		}
		return minStopSequence;
	}
	
	/**
	 * Get the minimum stop sequence of a stop over the trips of a route in a direction
	 * @param routeId
	 * @param directionId
	 * @param stopId
	 * @return
	 */
	public int retrieveMinStopSequenceForRouteIdAndDirection(int routeId, int directionId, int stopId) {
		TripsFactory tripsFac = new TripsFactory(getContext());
		Integer[] tripIds = tripsFac.retrieveTripIdsForRouteIdByDirection(routeId, true, directionId, null);
		StringBuffer where = new StringBuffer();
		where.append("trip_id in (");
		for(int i = 0; i < tripIds.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(tripIds[i]);
		}
		where.append(") and stop_id = " + stopId);
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"min(stop_sequence)"},
					where.toString(), 
						null, null, null, null, null);
		// As above, a stop not served by the route gives 0.
		int minStopSequence = 0;
		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			minStopSequence = mCursor.getInt(0);
			mCursor.close();
			close();
		} else {
			mCursor.close();
			close();
			minStopSequence = 0;
		}
		return minStopSequence;
	}
	
	/**
	 * Used to retrieve a list of distinct trip Ids for a particular stop Id.
	 * @param stopId
	 * @return
	 */
	public String[] retrieveTripIdsForStopId(int stopId) {
		open();
		Cursor mCursor = getDatabase().query(true, 
					getTableName(),
					new String[]{"trip_id"}, 
					"stop_id = " + stopId,
					null, null, null, null, null);
		ArrayList<String> tripsList = new ArrayList<String>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				tripsList.add(mCursor.getString(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		String[] trips = new String[tripsList.size()];
		return tripsList.toArray(trips);
	}
	
	/**
	 * Used to retrieve a list of distinct trip Ids for a particular stop Id.
	 * @param stopId
	 * @return
	 */
	public Integer[] retrieveTripIdsForStopIdInt(int stopId) {
		open();
		Cursor mCursor = getDatabase().query(true, 
					getTableName(),
					new String[]{"trip_id"}, 
					"stop_id = " + stopId,
					null, null, null, null, null);
		ArrayList<Integer> tripsList = new ArrayList<Integer>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				tripsList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		Integer[] trips = new Integer[tripsList.size()];
		return tripsList.toArray(trips);
	}
	
	/**
	 * Used to retrieve a list of distinct trip Ids for particular stops.
	 * @param stops
	 * @return
	 */
	public String[] retrieveTripIdsForStops(Stops[] stops) {
		StringBuffer where = new StringBuffer();
		where.append("stop_id in (");
		for (int i = 0; i < stops.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(stops[i].getStopId());
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(true, 
					getTableName(),
					new String[]{"trip_id"}, 
					where.toString(),
					null, null, null, null, null);
		ArrayList<String> tripsList = new ArrayList<String>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				tripsList.add(mCursor.getString(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		String[] trips = new String[tripsList.size()];
		return tripsList.toArray(trips);
	}
	
	/**
	 * Used to retrieve a list of distinct trip Ids for particular stops.
	 * @param stops
	 * @return
	 */
	public Integer[] retrieveTripIdsForStopsInt(Stops[] stops) {
		StringBuffer where = new StringBuffer();
		where.append("stop_id in (");
		for (int i = 0; i < stops.length; i++) {
			if (i > 0) {
				where.append(", ");
			}
			where.append(stops[i].getStopId());
		}
		where.append(") ");
		open();
		Cursor mCursor = getDatabase().query(true, 
					getTableName(),
					new String[]{"trip_id"}, 
					where.toString(),
					null, null, null, null, null);
		ArrayList<Integer> tripsList = new ArrayList<Integer>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				tripsList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		Integer[] trips = new Integer[tripsList.size()];
		return tripsList.toArray(trips);
	}
	
	/**
	 * Used to determine if the stop times table has timepoints included with the data.  NOTE: this check will test the first row only and if null
	 * then is will not read the remaining rows
	 * @return
	 */
	public boolean hasTimepoint() {
		// Only the first row is checked. A non-null timepoint there counts as the whole table
		// having timepoints.
		boolean result = false;
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"timepoint"},
					null, 
					null, null, null, null, "1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (mCursor.getString(0) != null) {
				result = true;
				mCursor.close();
				close();
				return result;
			}
		}
		mCursor.close();
		close();
		return result;
	}
	
	/**
	 * Used to determine if the stop times table has pickup_types included with the data.  NOTE: this check will test the first row only and if null
	 * then is will not read the remaining rows
	 * @return
	 */
	public boolean hasPickupType() {
		// Only the first row is checked. A null or empty pickup_type there means the column is
		// treated as absent.
		boolean result = false;
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"pickup_type"},
					null, 
					null, null, null, null, "1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (!StringUtil.isEmpty(mCursor.getString(0))) {
				result = true;
				mCursor.close();
				close();
				return result;
			}
		}
		mCursor.close();
		close();
		return result;
	}
	
	/**
	 * Used to determine if the stop times table has drop_off_types included with the data.  NOTE: this check will test the first row only and if null
	 * then is will not read the remaining rows
	 * @return
	 */
	public boolean hasDropOffType() {
		// Only the first row is checked. A null or empty drop_off_type there means the column is
		// treated as absent.
		boolean result = false;
		open();
		Cursor mCursor = getDatabase().query(false, 
					getTableName(),
					new String[]{"drop_off_type"},
					null, 
					null, null, null, null, "1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			if (!StringUtil.isEmpty(mCursor.getString(0))) {
				result = true;
				mCursor.close();
				close();
				return result;
			}
		}
		mCursor.close();
		close();
		return result;
	}

}
