/*
 * Manages the calendar table of service ids, one flag per weekday, and integer start and end
 * dates, and answers which services run on a given Date. The lookups come in two styles. The
 * String variants fetch rows and test the date range in Java with DateUtil, skipping rows with an
 * empty start or end date. The Integer variants push the range test into SQL, using the string
 * from DateUtil.dateToStringYYYYMMDD spliced unquoted into the where clause. Each lookup opens the
 * adapter, reads the cursor to the end, then closes it, and results come back ordered by
 * service_id.
 */
package source.db.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import source.util.DBAdapter;
import source.util.DateUtil;
import source.util.StringUtil;

public class CalendarFactory extends DBAdapter {

	public CalendarFactory(Context ctx) {
		super(ctx);
	}
	
	public String getTableName() {
		return "calendar";
	}
	
	public String getCreate() {
		return "create table " + this.getTableName() + " ("
				+ "service_id text primary key"
				+ ", monday integer"
				+ ", tuesday integer"
				+ ", wednesday integer"
				+ ", thursday integer"
				+ ", friday integer"
				+ ", saturday integer"
				+ ", sunday integer"
				+ ", start_date integer"
				+ ", end_date integer"
				+ ");";
	}
	
	/**
	 * Drops and then recreates the table, so rebuilding discards all stored services.
	 */
	public void buildTable() {
		dropTable();
		createTable();
	}
	
	public void createIndexes() {}
	
	/**
	 * The where buffer stays empty, so every row is fetched and the date-range test happens per
	 * row in Java.
	 */
	public String[] retrieveCurrentServiceIds(Date d) {
		StringBuffer where = new StringBuffer();	

		open();
		Cursor mCursor = getDatabase().query(false, this.getTableName(), new String[] { "service_id", "start_date", "end_date" }
				, where.toString(), null, null, null, "service_id", null);
		
		ArrayList<String> serviceIdList = new ArrayList<String>();
		
		if (mCursor != null) {			
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				if (!StringUtil.isEmpty(mCursor.getString(1)) && !StringUtil.isEmpty(mCursor.getString(2))
						&& DateUtil.isDateOnOrBetweenTwoDates(d, mCursor.getString(1), mCursor.getString(2))) {
					serviceIdList.add(mCursor.getString(0));
				}
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
			
		String[] serviceIds = new String[serviceIdList.size()];
		return serviceIdList.toArray(serviceIds);
	}

	public Integer[] retrieveCurrentServiceIdsInt(Date d) {
		// The date text is concatenated without quotes, so it is compared as a number against the
		// integer start_date and end_date columns. A service starting or ending on the date itself
		// is included.
		String dateString = DateUtil.dateToStringYYYYMMDD(d);
		
		StringBuffer where = new StringBuffer();
		
		// where start date <= date and end date >= date
		where.append("start_date <= " + dateString + " and ");
		where.append("end_date >= " + dateString + "");
		
		open();
		Cursor mCursor = getDatabase().query(false, this.getTableName(), new String[] { "service_id" }
				, where.toString(), null, null, null, "service_id", null);
		
		ArrayList<Integer> serviceIdList = new ArrayList<Integer>();
		
		if (mCursor != null) {			
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				serviceIdList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
			
		Integer[] serviceIds = new Integer[serviceIdList.size()];
		return serviceIdList.toArray(serviceIds);
	}

	public String[] retrieveServiceIdsForDayOfWeek(Date d) {
		StringBuffer where = new StringBuffer();
		
		// Date.getDay counts Sunday as 0 through Saturday as 6, so a Wednesday gives 3 and the
		// filter becomes wednesday = 1.
		Integer dayId = d.getDay();
		
		if (dayId.equals(1)) where.append("monday = 1");
		if (dayId.equals(2)) where.append("tuesday = 1");
		if (dayId.equals(3)) where.append("wednesday = 1");
		if (dayId.equals(4)) where.append("thursday = 1");
		if (dayId.equals(5)) where.append("friday = 1");
		if (dayId.equals(6)) where.append("saturday = 1");
		if (dayId.equals(0)) where.append("sunday = 1");
		
		open();
		Cursor mCursor = getDatabase().query(false, this.getTableName(), new String[] { "service_id", "start_date", "end_date" }
				, where.toString(), null, null, null, "service_id", null);
		
		ArrayList<String> serviceIdList = new ArrayList<String>();
		
		if (mCursor != null) {			
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				// Rows lacking either date are skipped before the range check, so a weekday match
				// without dates is never returned.
				if (!StringUtil.isEmpty(mCursor.getString(1)) && !StringUtil.isEmpty(mCursor.getString(2))
						&& DateUtil.isDateOnOrBetweenTwoDates(d, mCursor.getString(1), mCursor.getString(2))) {
					serviceIdList.add(mCursor.getString(0));
				}
				mCursor.moveToNext();
			}
		}
		
		mCursor.close();
		close();
			
		String[] serviceIds = new String[serviceIdList.size()];
		return serviceIdList.toArray(serviceIds);
	}
	
	public Integer[] retrieveServiceIdsForDayOfWeekInt(Date d) {
		StringBuffer where = new StringBuffer();

		String dateString = DateUtil.dateToStringYYYYMMDD(d);
		
		// where start date <= date and end date >= date
		where.append("start_date <= " + dateString + " and ");
		where.append("end_date >= " + dateString + " and ");
		
		Integer dayId = d.getDay();
		
		if (dayId.equals(1)) where.append("monday = 1");
		if (dayId.equals(2)) where.append("tuesday = 1");
		if (dayId.equals(3)) where.append("wednesday = 1");
		if (dayId.equals(4)) where.append("thursday = 1");
		if (dayId.equals(5)) where.append("friday = 1");
		if (dayId.equals(6)) where.append("saturday = 1");
		if (dayId.equals(0)) where.append("sunday = 1");
		
		open();
		Cursor mCursor = getDatabase().query(false, this.getTableName(), new String[] { "service_id" }
				, where.toString(), null, null, null, "service_id", null);
		
		ArrayList<Integer> serviceIdList = new ArrayList<Integer>();
		
		if (mCursor != null) {			
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				serviceIdList.add(mCursor.getInt(0));
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
			
		Integer[] serviceIds = new Integer[serviceIdList.size()];
		return serviceIdList.toArray(serviceIds);
	}
	
	/**
	 * Copies the weekday flags and both dates as Calendar gives them; the dates must compare as
	 * numbers for the Integer lookups to select the row.
	 */
	public long insert(Calendar cal) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("service_id", cal.getServiceId());
		initialValues.put("monday", cal.getMonday());
		initialValues.put("tuesday", cal.getTuesday());
		initialValues.put("wednesday", cal.getWednesday());
		initialValues.put("thursday", cal.getThursday());
			initialValues.put("friday", cal.getFriday());
		initialValues.put("saturday", cal.getSaturday());
		initialValues.put("sunday", cal.getSunday());
		initialValues.put("start_date", cal.getStartDate());
		initialValues.put("end_date", cal.getEndDate());
			
		open();
		long inserts = getDatabase().insert(this.getTableName(), null, initialValues);
		close();
		
		return inserts;
	}
	
	public boolean hasCalendarEntries() {
		boolean valid = false;
		open();
		// Fetches at most one row through the limit "1". The result is true only if that row
		// exists and its service_id is not null, so an empty table gives false.
		Cursor mCursor = getDatabase().query(false, this.getTableName(), new String[] { "service_id" }
				, null, null, null, null, null, "1");
		
		if (mCursor != null && mCursor.getCount() > 0) {			
			mCursor.moveToFirst();

			if (mCursor.getString(0) != null) {
				valid = true;
			} else {
				valid = false;
			}
		}
		mCursor.close();
		close();
			
		return valid;
	}
	
}
