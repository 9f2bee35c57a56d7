/*
 * Stores Alarm records in the alarm table through InternalDBAdapter and reads them back. Insert
 * saves the generated title and description rather than an alarm's own title and description
 * fields. Retrieval rebuilds each row with Alarm's stored-row constructor, so the returned alarms
 * carry text ids but no Routes or Stops objects.
 */
package source.db.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.Application;
import source.util.DBAdapter;
import source.util.InternalDBAdapter;

public class AlarmFactory extends InternalDBAdapter {

	public AlarmFactory(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Creates the table only when it is absent, so existing alarms survive a rebuild.
	 */
	public void buildTable() {
		if (!doesTableExist()) {
			createTable();
		}
	}

	public void createIndexes() {}
	
	public String getTableName() {
		return "alarm";
	}
	
	public String getCreate() {
		return "create table " + this.getTableName() + " ("
				+ "id integer primary key autoincrement"
				+ ", time integer "
				+ ", title text"
				+ ", description text"
				+ ", alarm_id integer"
				+ ", event_type integer"
				+ ", route_id_hist text"
				+ ", stop_id_hist text"
				+ ");";
	}

	public long insert(Alarm al) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("time", al.getTime());
		initialValues.put("title", al.getGeneratedTitle());
		initialValues.put("description", al.getGeneratedDescription());
		initialValues.put("alarm_id", al.getAlarmId());
		initialValues.put("event_type", al.getEventType());
		
		// The stored id depends on the database version: the updated version saves the route and
		// stop history ids, and any other version saves their plain ids. Both branches need route
		// and stop set on the alarm.
		if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION) {
			initialValues.put("route_id_hist", al.getRoute().getRouteIdHist());
			initialValues.put("stop_id_hist", al.getStop().getStopIdHist());
		} else {
			initialValues.put("route_id_hist", al.getRoute().getRouteId());
			initialValues.put("stop_id_hist", al.getStop().getStopId());
		}
		
		open();
		long inserts = getDatabase().insert(this.getTableName(), null, initialValues);
		close();
		
		return inserts;
	}

	public boolean deleteAlarm(final int id) {
		open();
		// True when at least one row with this id was removed; when nothing matches it returns
		// false.
		boolean deleted = getDatabase().delete(this.getTableName(), "id = " + id, null) > 0;
		close();
		return deleted;
	}

	public Alarm[] retrieveAllAlarms() {
		open();
		// Distinct rows ordered by time ascending; the column order here matches cursor indexes 0
		// to 7 read below.
		Cursor mCursor = getDatabase().query(true, this.getTableName(),
				new String[] {
						"id"
						, "time"
						, "title"
						, "description"
						, "alarm_id"
						, "event_type"
						, "route_id_hist"
						, "stop_id_hist" }
			, null, null, null, null, "time asc", null);

		ArrayList<Alarm> alarmList = new ArrayList<Alarm>();

		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Alarm alarm = new Alarm(mCursor.getInt(0)
				, mCursor.getLong(1)
				, mCursor.getString(2)
				, mCursor.getString(3)
				, mCursor.getInt(4)
				, mCursor.getInt(5)
				, mCursor.getString(6)
				, mCursor.getString(7));
				alarmList.add(alarm);
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();

		Alarm[] alarms = new Alarm[alarmList.size()];
		return alarmList.toArray(alarms);
	}
}
