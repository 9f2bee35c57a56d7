package source.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;

import source.Application;

/**
 * Class providing basic support for the methods supported by database tables
 * 
 * Base class for a single table. It opens a fresh connection for each operation and closes it
 * afterwards.
 */
public abstract class DBAdapter {

	private static final int DATABASE_VERSION = 1;
	public static final int UPDATED_DATABASE_VERSION = 2;
	private SQLiteDatabase db;
	private Context context;

	/**
	 * constructor
	 */
	public DBAdapter(Context ctx) {
		context = ctx;
	}

	/**
	 * gets the database
	 * 
	 */
	public SQLiteDatabase getDatabase() {
		// Reopens the database when the handle is missing or has been closed.
		if (db == null || !db.isOpen()) {
			open();
		}
		return db;
	}

	/**
	 * gets the Context
	 * 
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * drops the table
	 */
	public void dropTable() {
		open();
		db.execSQL("DROP TABLE IF EXISTS " + this.getTableName());
		close();
	}

	/**
	 * creates the table
	 */
	public void createTable() {
		open();
		db.execSQL(getCreate());
		close();
	}

	/**
	 * checks if the required timetable tables exist
	 * 
	 */
	public boolean doRequiredTablesExist() {
		boolean doExist = false;

		doExist = doesTableExist("agency")
				&& doesTableExist("stops")
				&& doesTableExist("routes")
				&& doesTableExist("trips")
				&& doesTableExist("stop_times")
				&& doesTableExist("calendar");

		return doExist;
	}
	
	/**
	 * checks if this table exists
	 * 
	 */
	public boolean doesTableExist() {
		return doesTableExist(getTableName());
	}


	/**
	 * checks if the table exists
	 * 
	 */
	public boolean doesTableExist(String tablename) {
		// A table exists only when exactly one matching entry is found in sqlite_master; a query
		// error is treated as the table not existing.
		boolean doesExist = false;
		long numRows = 0;
		try {
			open();
			numRows = DatabaseUtils.longForQuery(db,
					"SELECT count() FROM sqlite_master WHERE type='table' AND name=?", new String[] { tablename });
		} catch (SQLiteException sqle) {
			doesExist = false;
		} finally {
			close();
		}

		if (numRows == 1) {
			doesExist = true;
		}
		
		return doesExist;
	}

	/**
	 * opens a database
	 */
	public void open() {
		File dbFile;
		// Any earlier handle is closed first, so every call replaces db. Spaces are removed from
		// the location name, so "New York" becomes "NewYork" in the file name.
		close();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/getme2";
			File dir = new File(path);
			dir.mkdirs();
			dbFile = new File(path, DataConstants.getDatabaseName(Application.getLocation(context).replace(" ", "")));
		} else {
			dbFile = context.getDatabasePath(DataConstants.getDatabaseName(Application.getLocation(context).replace(" ", "")));
		}

		db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	/**
	 * closes a database
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * creates the table and sets the database version
	 */
	public void create() {
		// Uses db as it stands and does not open it, so open must be called first.
		db.execSQL(getCreate());
		db.setVersion(DATABASE_VERSION);
	}

	/**
	 * get version of the database
	 */
	public int getVersion() {
		this.open();
		int version = db.getVersion();
		this.close();
		return version;
	}

	/**
	 * upgrades the database
	 */
	public void upgrade() {
		create();
	}


	/**
	 * gets Writable database
	 */
	public SQLiteDatabase getWritableDatabase() {
		// Like getDatabase, this reopens the database when the handle is missing or has been
		// closed.
		if (db == null || !db.isOpen()) {
			open();
		}
		return db;
	}

	/**
	 * get table create script
	 */
	public abstract String getCreate();

	/**
	 * get table name
	 */
	public abstract String getTableName();

	/**
	 * builds the table
	 */
	public abstract void buildTable();

	/**
	 * creates indexes
	 */
	public abstract void createIndexes();

}
