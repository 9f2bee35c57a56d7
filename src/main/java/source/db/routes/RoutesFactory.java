/*
 * Reads and writes the routes table through the DBAdapter base, turning rows into Routes (all
 * columns) or BasicRoute (the listing subset). Each method calls open(), runs one statement,
 * copies any cursor rows into new objects, then closes the cursor and the database before
 * returning. Some methods choose between an int or text route id by comparing
 * Application.getDBVersion with DBAdapter.UPDATED_DATABASE_VERSION, while others fix it by their
 * parameter type. retrieveAvailableRoutes also asks CalendarFactory which service ids run on a
 * date and keeps only routes with trips in those services.
 */
package source.db.routes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import source.Application;
import source.db.calendar.CalendarFactory;
import source.util.DBAdapter;

/**
 * Check for routes from database.
 */
public class RoutesFactory extends DBAdapter
{
	public RoutesFactory(Context ctx)
	{
		super(ctx);
	}

	/**
	 * @see source.util.DBAdapter#getTableName()
	 */
	@Override
	public String getTableName()
	{
		// Table name used by getCreate, by the insert and by every query.
		return "routes";
	}

	/**
	 * @see source.util.DBAdapter#getCreate()
	 */
	@Override
	public String getCreate()
	{
		// route_id is the primary key, so a second row with the same id is rejected; every other
		// column accepts null.
		return "create table " + getTableName() + " (" +
				"route_id text primary key, " +
				"agency_id text, " +
				"route_short_name text, " +
				"route_long_name text, " +
				"route_desc text, " +
				"route_type integer, " +
				"route_url text, " +
				"route_color text, " +
				"route_text_color text" +
				");";
	}


	/* (non-Javadoc)
	 * @see source.util.DBAdapter#buildTable()
	 */
	@Override
	public void buildTable()
	{
		// Dropping first lets the plain create statement, which has no if-not-exists clause, run
		// on a database that already holds the table, and it discards all old rows.
		dropTable();
		createTable();
	}

	/* (non-Javadoc)
	 * @see source.util.DBAdapter#createIndexes()
	 */
	@Override
	public void createIndexes()
	{
		// nothing
	}


	/**
	 * Insert route into database.
	 * @param route
	 * @return
	 */
	public long insert(Routes route)
	{
		// Each Routes field goes to its column by name; routeIdInt and routeIdHist are not
		// written, so a Routes with only routeIdInt set is stored with a null route_id.
		ContentValues initialValues = new ContentValues();
		initialValues.put("route_id", route.getRouteId());
		initialValues.put("agency_id", route.getAgencyId());
		initialValues.put("route_short_name", route.getRouteShortName());
		initialValues.put("route_long_name", route.getRouteLongName());
		initialValues.put("route_desc", route.getRouteDesc());
		initialValues.put("route_type", route.getRouteType());
		initialValues.put("route_url", route.getRouteUrl());
		initialValues.put("route_color", route.getRouteColour());
		initialValues.put("route_text_color", route.getRouteTextColour());
		// The database stays open only for this one insert, so each call pays a full open and
		// close.
		open();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, such as a duplicate
		// route_id.
		long inserts = getDatabase().insert(getTableName(), null, initialValues);
		close();
		return inserts;
	}

	/**
	 * Retrieve all routes.
	 * @return
	 */
	public Routes[] retrieveAll()
	{
		open();
		// Distinct query over all nine columns with no filter, ordered by route_short_name;
		// because the column is text, "10" sorts before "9".
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id", "agency_id", "route_short_name", "route_long_name", "route_desc", "route_type", "route_url", "route_color", "route_text_color"
		}), null, null, null, null, "route_short_name", null);
		ArrayList<Routes> routesList = new ArrayList<Routes>();
		if (mCursor != null)
		{
			// On an empty cursor moveToFirst leaves it past the end, so the loop never runs and an
			// empty array is returned.
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast())
			{
				Routes route = new Routes();

				// query from version 2 sqlite
				if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION)
				{
					// With integer ids, column 0 goes into routeIdInt and routeId stays null;
					// otherwise routeId gets the text and routeIdInt stays 0.
					route.setRouteIdInt(mCursor.getInt(0));
				}
				// other version
				else
				{
					route.setRouteId(mCursor.getString(0));
				}
				route.setAgencyId(mCursor.getString(1));
				route.setRouteShortName(mCursor.getString(2));
				route.setRouteLongName(mCursor.getString(3));
				route.setRouteDesc(mCursor.getString(4));
				route.setRouteType(mCursor.getInt(5));
				route.setRouteUrl(mCursor.getString(6));
				route.setRouteColour(mCursor.getString(7));
				route.setRouteTextColour(mCursor.getString(8));
				mCursor.moveToNext();
				routesList.add(route);
			}
		}
		mCursor.close();
		close();
		Routes[] routes = new Routes[routesList.size()];
		return routesList.toArray(routes);
	}

	/**
	 * Retrieve routes that are active (i.e. have trips in a service running on the date)
	 * @param today
	 * @return
	 */
	public BasicRoute[] retrieveAvailableRoutes(Date today)
	{
		// CalendarFactory decides both whether to filter at all and which service ids count as
		// current for the given date.
		CalendarFactory calendarFac = new CalendarFactory(getContext());
		// When the calendar has no entries this stays empty, and an empty selection makes the
		// query return every route.
		StringBuffer where = new StringBuffer();

		// just all if no calendar info
		if (calendarFac.hasCalendarEntries())
		{
			where.append("route_id in (select route_id from ");

			// query from version 2 sqlite
			if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION)
			{
				// Integer ids are appended unquoted; e.g. ids 4 and 7 give "route_id in (select
				// route_id from trips where service_id in (4, 7))".
				Integer[] currentServiceIds = calendarFac.retrieveCurrentServiceIdsInt(today);
				where.append("trips where service_id in (");
				for (int i = 0; i < currentServiceIds.length; i++)
				{
					if (i > 0) where.append(", ");
					where.append(currentServiceIds[i]);
				}
			}
			// other version
			else
			{
				// Text ids are quoted and each single quote is doubled, so the id a'b becomes
				// 'a''b' inside the SQL literal.
				String[] currentServiceIds = calendarFac.retrieveCurrentServiceIds(today);
				where.append("trips where service_id in (");
				for (int i = 0; i < currentServiceIds.length; i++)
				{
					if (i > 0) where.append(", ");
					where.append("'" + String.valueOf(currentServiceIds[i]).replace("'", "''") + "'");
				}
			}
			where.append("))");
		}

		open();
		// Fetches only the five columns BasicRoute holds, distinct and ordered by the text short
		// name.
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id", "route_short_name", "route_long_name", "route_type", "route_color"
		}), where.toString(), null, null, null, "route_short_name", null);
		ArrayList<BasicRoute> routesList = new ArrayList<BasicRoute>();
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast())
			{
				BasicRoute route = new BasicRoute();

				// query from version 2 sqlite
				if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION)
				{
					// Same id choice as in retrieveAll: int into routeIdInt for the integer
					// layout, text into routeId otherwise.
					route.setRouteIdInt(mCursor.getInt(0));
				}
				// other version
				else
				{
					route.setRouteId(mCursor.getString(0));
				}
				route.setRouteShortName(mCursor.getString(1));
				route.setRouteLongName(mCursor.getString(2));
				route.setRouteType(mCursor.getInt(3));
				route.setRouteColour(mCursor.getString(4));
				mCursor.moveToNext();
				routesList.add(route);
			}
		}
		mCursor.close();
		close();
		BasicRoute[] routes = new BasicRoute[routesList.size()];
		return routesList.toArray(routes);
	}

	/**
	 * Retrieve routes matching route ids array.
	 * @return
	 */
	public Routes[] retrieveRoutesForRouteIds(String[] routeIdsArr)
	{
		// A null or empty array returns null rather than an empty array, so callers must check for
		// null.
		if (routeIdsArr == null || routeIdsArr.length == 0)
		{
			return null;
		}
		StringBuffer routeIdsString = new StringBuffer();
		for (int i = 0; i < routeIdsArr.length; i++)
		{
			if (i > 0) routeIdsString.append(", ");
			// Each id is quoted with its single quotes doubled; String.valueOf turns a null
			// element into the text null.
			routeIdsString.append("'" + String.valueOf(routeIdsArr[i]).replace("'", "''") + "'");
		}
		open();
		// No order is given, so rows come back in the order SQLite produces, not the order of
		// routeIdsArr.
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id", "agency_id", "route_short_name", "route_long_name", "route_desc", "route_type", "route_url", "route_color", "route_text_color"
		}), "route_id in (" + routeIdsString + ")", null, null, null, null, null);
		ArrayList<Routes> routesList = new ArrayList<Routes>();
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast())
			{
				Routes route = new Routes();
				// This overload always reads route_id as text, whatever the database version.
				route.setRouteId(mCursor.getString(0));
				route.setAgencyId(mCursor.getString(1));
				route.setRouteShortName(mCursor.getString(2));
				route.setRouteLongName(mCursor.getString(3));
				route.setRouteDesc(mCursor.getString(4));
				route.setRouteType(mCursor.getInt(5));
				route.setRouteUrl(mCursor.getString(6));
				route.setRouteColour(mCursor.getString(7));
				route.setRouteTextColour(mCursor.getString(8));
				mCursor.moveToNext();
				routesList.add(route);
			}
		}
		mCursor.close();
		close();
		Routes[] routes = new Routes[routesList.size()];
		return routesList.toArray(routes);
	}

	/**
	 * Retrieve routes matching route ids array.
	 * @return
	 */
	public Routes[] retrieveRoutesForRouteIds(Integer[] routeIdsArr)
	{
		if (routeIdsArr == null || routeIdsArr.length == 0)
		{
			return null;
		}
		StringBuffer routeIdsString = new StringBuffer();
		for (int i = 0; i < routeIdsArr.length; i++)
		{
			if (i > 0) routeIdsString.append(", ");
			// Integer ids are appended unquoted, e.g. 3 and 12 give "route_id in (3, 12)".
			routeIdsString.append(routeIdsArr[i]);
		}
		open();
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id", "agency_id", "route_short_name", "route_long_name", "route_desc", "route_type", "route_url", "route_color", "route_text_color"
		}), "route_id in (" + routeIdsString + ")", null, null, null, null, null);
		ArrayList<Routes> routesList = new ArrayList<Routes>();
		if (mCursor != null)
		{
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast())
			{
				Routes route = new Routes();
				// This overload always reads route_id as an int into routeIdInt.
				route.setRouteIdInt(mCursor.getInt(0));
				route.setAgencyId(mCursor.getString(1));
				route.setRouteShortName(mCursor.getString(2));
				route.setRouteLongName(mCursor.getString(3));
				route.setRouteDesc(mCursor.getString(4));
				route.setRouteType(mCursor.getInt(5));
				route.setRouteUrl(mCursor.getString(6));
				route.setRouteColour(mCursor.getString(7));
				route.setRouteTextColour(mCursor.getString(8));
				mCursor.moveToNext();
				routesList.add(route);
			}
		}
		mCursor.close();
		close();
		Routes[] routes = new Routes[routesList.size()];
		return routesList.toArray(routes);
	}

	/**
	 * Retrieve routeId using routeId.
	 * @param routeIdToUse
	 * @return
	 */
	public Routes retrieveRouteId(String routeIdToUse)
	{
		open();
		// Only the first row is read; route_id is the primary key, so at most one row can match
		// it.
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id", "agency_id", "route_short_name", "route_long_name", "route_desc", "route_type", "route_url", "route_color", "route_text_color"
		}), "route_id='" + String.valueOf(routeIdToUse).replace("'", "''") + "'", null, null, null, null, null);
		Routes routes;
		// Without a match the cursor and database are still closed and null is returned, so
		// callers must handle null.
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			routes = new Routes();
			routes.setRouteId(mCursor.getString(0));
			routes.setAgencyId(mCursor.getString(1));
			routes.setRouteShortName(mCursor.getString(2));
			routes.setRouteLongName(mCursor.getString(3));
			routes.setRouteDesc(mCursor.getString(4));
			routes.setRouteType(mCursor.getInt(5));
			routes.setRouteUrl(mCursor.getString(6));
			routes.setRouteColour(mCursor.getString(7));
			routes.setRouteTextColour(mCursor.getString(8));
			mCursor.close();
			close();
		} else
		{
			if (mCursor != null)
				mCursor.close();
			close();
			routes = null;
		}
		return routes;
	}

	/**
	 * Retrieve routeId using routeId. Uses historical id column.
	 * @param routeIdToUse
	 * @return
	 */
	public Routes retrieveRouteIdByHist(String routeIdToUse)
	{
		open();
		// Filters on route_id_hist and reads it back as column 9, while route_id is read as an int
		// into routeIdInt.
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id",
				"agency_id",
				"route_short_name",
				"route_long_name",
				"route_desc",
				"route_type",
				"route_url",
				"route_color",
				"route_text_color",
				"route_id_hist"
		}), "route_id_hist='" + String.valueOf(routeIdToUse).replace("'", "''") + "'", null, null, null, null, null);
		Routes routes;
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			routes = new Routes();
			routes.setRouteIdInt(mCursor.getInt(0));
			routes.setAgencyId(mCursor.getString(1));
			routes.setRouteShortName(mCursor.getString(2));
			routes.setRouteLongName(mCursor.getString(3));
			routes.setRouteDesc(mCursor.getString(4));
			routes.setRouteType(mCursor.getInt(5));
			routes.setRouteUrl(mCursor.getString(6));
			routes.setRouteColour(mCursor.getString(7));
			routes.setRouteTextColour(mCursor.getString(8));
			routes.setRouteIdHist(mCursor.getString(9));
			mCursor.close();
			close();
		} else
		{
			if (mCursor != null)
				mCursor.close();
			close();
			routes = null;
		}
		return routes;
	}

	/**
	 * Retrieve routeId using routeId.
	 * @param routeIdToUse
	 * @return
	 */
	public Routes retrieveRouteId(int routeIdToUse)
	{
		open();
		// Unlike the String overload, this fills routeIdInt and also reads route_id_hist; the int
		// is placed inside quotes in the where clause.
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id",
				"agency_id",
				"route_short_name",
				"route_long_name",
				"route_desc",
				"route_type",
				"route_url",
				"route_color",
				"route_text_color",
				"route_id_hist"
		}), "route_id='" + routeIdToUse + "'", null, null, null, null, null);
		Routes routes;
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			routes = new Routes();
			routes.setRouteIdInt(mCursor.getInt(0));
			routes.setAgencyId(mCursor.getString(1));
			routes.setRouteShortName(mCursor.getString(2));
			routes.setRouteLongName(mCursor.getString(3));
			routes.setRouteDesc(mCursor.getString(4));
			routes.setRouteType(mCursor.getInt(5));
			routes.setRouteUrl(mCursor.getString(6));
			routes.setRouteColour(mCursor.getString(7));
			routes.setRouteTextColour(mCursor.getString(8));
			routes.setRouteIdHist(mCursor.getString(9));
			mCursor.close();
			close();
		} else
		{
			if (mCursor != null)
				mCursor.close();
			close();
			routes = null;
		}
		return routes;
	}

	/**
	 * Retrieve routeId using routeShortName.
	 * @param routeShortName
	 * @return
	 */
	public Routes retrieveRouteIdByRouteShortName(String routeShortName)
	{
		open();
		// Exact match on the short name under SQLite's default case-sensitive comparison; if
		// several routes share the name, the first row returned is used.
		Cursor mCursor = getDatabase().query(true, getTableName(), (new String[]
		{
				"route_id",
				"agency_id",
				"route_short_name",
				"route_long_name",
				"route_desc",
				"route_type",
				"route_url",
				"route_color",
				"route_text_color"
		}), "route_short_name= '" + String.valueOf(routeShortName).replace("'", "''") + "'", null, null, null, null, null);
		Routes routes;
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			routes = new Routes();

			// query from version 2 sqlite
			if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION)
			{
				// Id handling follows the same version check as retrieveAll.
				routes.setRouteIdInt(mCursor.getInt(0));
			}
			// other version
			else
			{
				routes.setRouteId(mCursor.getString(0));
			}
			routes.setAgencyId(mCursor.getString(1));
			routes.setRouteShortName(mCursor.getString(2));
			routes.setRouteLongName(mCursor.getString(3));
			routes.setRouteDesc(mCursor.getString(4));
			routes.setRouteType(mCursor.getInt(5));
			routes.setRouteUrl(mCursor.getString(6));
			routes.setRouteColour(mCursor.getString(7));
			routes.setRouteTextColour(mCursor.getString(8));
			mCursor.close();
			close();
		} else
		{
			if (mCursor != null)
				mCursor.close();
			close();
			routes = null;
		}
		return routes;
	}

	/*------------------------------------------------------------*/
	/* CONVENIENCE */
	/*------------------------------------------------------------*/
	/**
	 * Check if there are bus rows in the database.
	 * @return
	 */
	public boolean hasBus()
	{
		// Each has* wrapper passes the same code as its is* counterpart in Routes and BasicRoute,
		// e.g. bus 3, train 2, funicular 7.
		return hasTransportType(3);
	}

	/**
	 * Check if there are train rows in the database.
	 * @return
	 */
	public boolean hasTrain()
	{
		return hasTransportType(2);
	}

	/**
	 * Check if there are subway rows in the database.
	 * @return
	 */
	public boolean hasSubway()
	{
		return hasTransportType(1);
	}

	/**
	 * Check if there are tram rows in the database.
	 * @return
	 */
	public boolean hasTram()
	{
		return hasTransportType(0);
	}

	/**
	 * Check if there are ferry rows in the database.
	 * @return
	 */
	public boolean hasFerry()
	{
		return hasTransportType(4);
	}

	/**
	 * Check if there are cableCar rows in the database.
	 * @return
	 */
	public boolean hasCableCar()
	{
		return hasTransportType(5);
	}

	/**
	 * Check if there are gondola rows in the database.
	 * @return
	 */
	public boolean hasGondola()
	{
		return hasTransportType(6);
	}

	/**
	 * Check if there are funicular rows in the database.
	 * @return
	 */
	public boolean hasFunicular()
	{
		return hasTransportType(7);
	}

	/**
	 * Check if there are rows in the database matching the type.
	 * @return
	 */
	public boolean hasTransportType(int type)
	{
		open();
		// Non-distinct query with limit "1", so at most one row is fetched; the type is
		// concatenated into the where clause as a plain number.
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[]
		{
			"route_id"
		}, "route_type = " + type, null, null, null, null, "1");
		boolean found = false;
		if (mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			String id = mCursor.getString(0);
			// A matching row whose route_id is null does not count as found.
			if (id != null)
			{
				found = true;
				// The early return still closes the cursor and the database before leaving.
				mCursor.close();
				close();
				return found;
			}
		}
		mCursor.close();
		close();
		return found;
	}
}
