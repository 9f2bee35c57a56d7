/*
 * Stores JourneyPlanner entries in the journey_planner table. buildTable creates the table only
 * when it does not exist, so saved entries survive a rebuild. Every method opens the connection,
 * runs one statement, and closes it before returning. The alternate-routes flag goes to the table
 * as an integer through IntegerUtil and comes back as a boolean the same way.
 */
package source.db.journeyplanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import source.util.IntegerUtil;
import source.util.InternalDBAdapter;

public class JourneyPlannerFactory extends InternalDBAdapter {

	public JourneyPlannerFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return "journey_planner";
	}

	@Override
	public String getCreate() {
		// The id column autoincrements. The boolean flag is stored in an integer column.
		return "create table "
		+ getTableName()
		+ " (id integer primary key autoincrement, route_id text , from_stop_id integer, " +
				"to_stop_id integer, direction_id integer, " +
				"custom_name text, show_alternate_routes integer, trip_sequence integer);";
	}

	@Override
	public void buildTable() {
		if(!doesTableExist()){
			createTable();
		}
	}

	@Override
	public void createIndexes() {
		//Do Nothing
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. The id is not
	 * supplied, so the database picks it.
	 */
	public long insert(JourneyPlanner jp){
		open();
		ContentValues initialValues = new ContentValues();
		initialValues.put("route_id", jp.getRouteId());
		initialValues.put("from_stop_id", jp.getFromStopId());
		initialValues.put("to_stop_id", jp.getToStopId());
		initialValues.put("direction_id", jp.getDirectionId());
		initialValues.put("custom_name", jp.getCustomName());
		initialValues.put("trip_sequence", jp.getTripSequence());
		// Must stay paired with IntegerUtil.integerToBoolean in retrieveAllJournies, or the flag
		// will not round-trip.
		initialValues.put("show_alternate_routes", IntegerUtil.booleanToInteger(jp.isShowAlternateRoutes()));
		long inserts = getDatabase().insert(getTableName(), null, initialValues);
		close();
		return inserts;
	}

	public JourneyPlanner[] retrieveAllJournies() {
		open();
		// The projection order must match the constructor's parameters. Index 6 is trip_sequence
		// and index 7 is show_alternate_routes, the reverse of the table's column order.
		Cursor mCursor = getDatabase().query(true,
			getTableName(),
			new String[] { 
				"id", "route_id", "from_stop_id", "to_stop_id", "direction_id", "custom_name","trip_sequence", "show_alternate_routes" 
			}, 
			null,
			null,
			null,
			null,
			"trip_sequence asc",
			null);
		
		List<JourneyPlanner> list = new ArrayList<JourneyPlanner>();

		if (mCursor != null) {
			mCursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty array is returned.
			while(!mCursor.isAfterLast()){
				JourneyPlanner journey = new JourneyPlanner(
						mCursor.getInt(0),
						mCursor.getString(1),
						mCursor.getInt(2),
						mCursor.getInt(3),
						mCursor.getInt(4),
						mCursor.getString(5),
						mCursor.getInt(6),
						IntegerUtil.integerToBoolean(mCursor.getInt(7))
				);
				list.add(journey);
			  	mCursor.moveToNext();
			}			
		}
		mCursor.close();
		close();
		// An array of the exact size lets toArray fill it rather than allocate another.
		JourneyPlanner[] journies = new JourneyPlanner[list.size()];
		return list.toArray(journies);
	}
	
	/**
	 * Returns true only if at least one row was removed, so an already empty table gives false.
	 */
	public boolean deleteAllJournies() {
		open();
		boolean deleted = getDatabase().delete(getTableName(), null, null) > 0;
		close();
		return deleted;
	}
	
	/**
	 * The where clause is concatenated: id 7 gives "id = 7". Returns false when no row has that
	 * id.
	 */
	public boolean updateTripSequence(int id, int tripSequence){
		open();
		ContentValues initialValues = new ContentValues();
		initialValues.put("trip_sequence", tripSequence);
		boolean updated = getDatabase().update(getTableName(), initialValues, "id = " + id, null) > 0;
		close();
		return updated;		
	}
	
	/**
	 * Removes one entry by id and returns false if none matched. The other entries keep their
	 * trip_sequence values.
	 */
	public boolean deleteJourneyEntry(int id){
		open();
		boolean deleted = getDatabase().delete(getTableName(), "id = " + id, null) > 0;
		close();
		return deleted;
	}	
}
