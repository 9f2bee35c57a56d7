package source.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import source.Application;

/**
 * This class is the parent class for all SQLite table adapters.
 * 
 * This class handles all table and database creations.
 * 
 */
public abstract class InternalDBAdapter {

	// The context of the application
	private Context context;
	// The database for this table
	private SQLiteDatabase db;

	// The version of this database
	private static final int DATABASE_VERSION = 1;

	/**
	 * Constructor for this class, taking in the context of the application
	 */
	public InternalDBAdapter(Context ctx) {
		this.context = ctx;
	}

	public abstract void buildTable();

	public abstract void createIndexes();

	public abstract String getCreate();

	public abstract String getTableName();

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each of these opens and closes the database itself, so callers need not hold it open.
	 */
	public void dropTable() {
		open();
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
		close();
	}

	public void createTable() {
		open();
		db.execSQL(getCreate());
		close();
	}

	/**
	 * Checks if the required database table exists.
	 */
	public boolean doesTableExist() {
		long count = 0;
		try {
			open();
			// Counts table entries in sqlite_master with this exact name. A result of 1 means it
			// exists.
			count = DatabaseUtils.longForQuery(db,
					"SELECT count() FROM sqlite_master WHERE type='table' AND name='"
							+ getTableName() + "'", null);

			if (count == 1) {
				return true;
			}
		} catch (SQLiteException e) {
			// A failed query is treated as the table being absent.
			return false;
		} finally {
			close();
		}
		return false;
	}

	/**
	 * Opens the internal database for use, creating it if necessary.
	 */
	public void open() {
		// The list must be read before openOrCreateDatabase. Opening creates the file, so
		// afterwards the name would always be listed and create() would never run.
		String[] dbList = context.databaseList();
		db = context.openOrCreateDatabase(getDatabaseName(),
				Context.MODE_PRIVATE, null);

		if (!doesDatabaseExist(dbList))
			create();
	}

	/**
	 * Checks if the required database exists.
	 */
	private boolean doesDatabaseExist(String[] dbList) {

		for (int i = 0; i < dbList.length; i++) {
			if (dbList[i].equals(getDatabaseName()))
				return true;
		}

		return false;
	}

	private String getDatabaseName() {
		// One file per location, lowercased with spaces removed. For example, "Some Town" gives
		// "getme2sometowninternal.db".
		return "getme2"
				+ Application.getLocation(context).toLowerCase()
						.replace(" ", "") + "internal.db";
	}

	/**
	 * Closes the database
	 */
	public void close() {
		if (db != null)
			db.close();
	}

	/**
	 * This method is called when there is no database, and hence these tables
	 * should be created.
	 */
	public void create() {
		// Only runs this adapter's own getCreate. Other tables in the same file need their own
		// createTable.
		db.execSQL(getCreate());
		db.setVersion(DATABASE_VERSION);
	}

	/**
	 * Upgrades the database by regenerating it.
	 */
	public void upgrade() {
		create();
	}

	public SQLiteDatabase getWritableDatabase() {

		// Reopens only when there is no handle or it was closed.
		if (db == null || !db.isOpen())
			open();

		return db;
	}
}
