/*
 * Stores and reads rows of calendar_dates, each holding a service_id, a date and an integer
 * exception_type. insert adds one row at a time, and retrieveExceptions returns every row for one
 * date, ordered by service_id. The database version reported by Application decides how dates are
 * matched and how columns are read: numbers for the updated version, quoted text for any other.
 * Each data method opens the adapter and closes it before returning.
 */
package source.db.calendardates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import source.Application;
import source.util.DBAdapter;
import source.util.DateUtil;

public class CalendarDatesFactory extends DBAdapter {

	public CalendarDatesFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return "calendar_dates";
	}
			
	@Override
	public String getCreate() {
			return "create table " + getTableName() + " (" + 
			"service_id text, date text, exception_type integer);";
	}
	
	@Override
	public void buildTable() {
		// Dropping first means a rebuild discards every existing row and starts from an empty
		// table.
		dropTable();
    	createTable();
	}
	
	@Override
	public void createIndexes() {
		//We do not create indexes on this table
	}
	
	public CalendarDates[] retrieveExceptions(Date date) {
    	StringBuffer where = new StringBuffer();
    	
    	String dateAsString = DateUtil.dateToStringYYYYMMDD(date);
    	
    	// With the updated version the date is compared as a bare number; otherwise it is quoted
    	// so it matches a text column.
    	if (Application.getDBVersion(getContext())==DBAdapter.UPDATED_DATABASE_VERSION) {
    		where.append("date = " + dateAsString);
    	} else {
    		where.append("date = '" + dateAsString + "'");
    	}
    	
    	open();
    	Cursor mCursor = getDatabase().query(false, getTableName(), new String[] { 
    			"service_id",
    			"date", 
    			"exception_type"}, where.toString(), null, 
                null, null, "service_id", null);
    	
    	ArrayList<CalendarDates> exceptionsList = new ArrayList<CalendarDates>();

    		if (mCursor != null) {
    			mCursor.moveToFirst();
    			while (mCursor.isAfterLast()==false) {
    				// The updated schema reads service_id and date as ints, any other as strings,
    				// each feeding the matching CalendarDates constructor.
    				if (Application.getDBVersion(getContext())==DBAdapter.UPDATED_DATABASE_VERSION) {
    					CalendarDates exception = new CalendarDates(
    		    			mCursor.getInt(0),
    		    			mCursor.getInt(1),
    		    			mCursor.getInt(2));
    					exceptionsList.add(exception);
    				} else {
    					CalendarDates exception = new CalendarDates(
        		    			mCursor.getString(0),
        		    			mCursor.getString(1),
        		    			mCursor.getInt(2));
    					exceptionsList.add(exception);
    				}
    				mCursor.moveToNext();
    			}	
    		}
    	mCursor.close();
    	close();
    	
    	//Copy the contents to a CalendarDate array
		CalendarDates[] exceptions = new CalendarDates[exceptionsList.size()];
    	// No matching rows gives a zero-length array rather than null.
    	return exceptionsList.toArray(exceptions);
    }
	
	
    public long insert(CalendarDates cal) {
    	
    	ContentValues initialValues = new ContentValues();
    	    	
    	initialValues.put("service_id", cal.getServiceId());
    	initialValues.put("date", cal.getDate());
    	initialValues.put("exception_type", cal.getExceptionType());
    	open();
    	// Returns the new row id, or -1 if Android could not write the row.
    	long inserts = getDatabase().insert(getTableName(), null, initialValues);
    	close();
    	return inserts;
    	
	}
}
