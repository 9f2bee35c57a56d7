/*
 * Defines the agency table, with agency_id as the text primary key plus name, url, timezone, phone
 * and language columns, and inserts one Agency per call. Building the table drops it and then
 * recreates it, so any rows already stored are lost.
 */
package source.db.agency;

import android.content.ContentValues;
import android.content.Context;

import source.util.DBAdapter;

public class AgencyFactory extends DBAdapter {

	public AgencyFactory(Context ctx) {
		super(ctx);
	}
	
	public String getTableName() {
		return "agency";
	}
	
	public String getCreate() {
		return "create table " + this.getTableName() + " ("
				+ "agency_id text primary key"
				+ ", agency_name text"
				+ ", agency_url text"
				+ ", agency_timezone text"
				+ ", agency_phone text"
				+ ", agency_lang text"
				+ ");";
	}
	
	public void buildTable() {
		dropTable();
		createTable();
	}
	
	public void createIndexes() {}
	
	/**
	 * Maps each Agency getter to its column, calls open before the database insert and close after
	 * it, and returns the insert's result.
	 */
	public long insert(Agency ag) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("agency_id", ag.getId());
		initialValues.put("agency_name", ag.getName());
		initialValues.put("agency_url", ag.getUrl());
		initialValues.put("agency_timezone", ag.getTimezone());
		initialValues.put("agency_phone", ag.getPhone());
		initialValues.put("agency_lang", ag.getLang());
				
		open();
		long inserts = getDatabase().insert(this.getTableName(), null, initialValues);
		close();
		
		return inserts;
	}
	
}
