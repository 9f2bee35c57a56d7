/*
 * Loads a zipped timetable from external storage into SQLite tables, or copies the archive's first
 * entry out as a file. createDatabase walks the archive's entries and sends each recognised text
 * entry through zipToDB, which parses comma-separated lines with split and writes them in batches
 * through insert. extractZippedDatabase instead writes the first entry beside the archive and
 * checks its byte count against getUncompressedTimetableSize. Both public paths first store the
 * caller's dialog in a shared field, whose isShowing state is polled as the cancel signal and
 * whose progress is advanced per byte or per row. After a successful run, both copy the stored
 * timetable_version into current_timetable_version.
 */
package source.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import source.Application;
import source.db.agency.AgencyFactory;
import source.db.calendar.CalendarFactory;
import source.db.calendardates.CalendarDatesFactory;
import source.db.favouritejourneys.FavouriteJourneysFactory;
import source.db.favouriteroutes.FavouriteRoutesFactory;
import source.db.journeyplanner.JourneyPlannerFactory;
import source.db.routes.RoutesFactory;
import source.db.shapes.ShapesFactory;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.db.transfers.TransfersFactory;
import source.db.trips.TripsFactory;

public class CreateDatabaseUtil {

	/**
	 * Adapters for the recognised archive entries; the favourite and journey planner fields stay
	 * null until extraction or creation assigns them.
	 */
	AgencyFactory agencyfac;
	CalendarFactory calendarFac;
	CalendarDatesFactory calendarDatesFac;
	RoutesFactory routesFac;
	ShapesFactory shapesFac;
	StopTimesFactory stopTimesFac;
	StopsFactory stopsFac;
	TransfersFactory transfersFac;
	TripsFactory tripsFac;
	JourneyPlannerFactory journeyPlannerFac;
	FavouriteJourneysFactory favouriteJourneysFac;
	FavouriteRoutesFactory favouriteRoutesFac;
	private Context context;

	/**
	 * Assigned at the start of each public entry point; the copy loop and zipToDB call isShowing
	 * and incrementProgressBy on it directly.
	 */
	private ProgressDialog dialog;

	public CreateDatabaseUtil(Context context) {
		this.context = context;
		agencyfac = new AgencyFactory(context);
		calendarFac = new CalendarFactory(context);
		calendarDatesFac = new CalendarDatesFactory(context);
		
		routesFac = new RoutesFactory(context);
		shapesFac = new ShapesFactory(context);
		stopTimesFac = new StopTimesFactory(context);
		stopsFac = new StopsFactory(context);
		transfersFac = new TransfersFactory(context);
		tripsFac = new TripsFactory(context);
	}

	/**
	 * Counts the lines of all entries in the compressed timetable, 0 on error
	 */
	public int getTotalRowCount() {
		int lines = 0;
		try {
			byte[] buffer = new byte[1024];
			// The path is the timetable directory, then "/", then the database file name; when
			// storage is not mounted the directory is "", so the path starts with "/".
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(getTimetableDirectory() + "/" + Application.getDBFileName(this.context))));
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				int c = 0;
				// Counts newline bytes over every entry, recognised or not, so a last line with no
				// trailing newline is not counted; for example "a\nb" adds 1.
				while ((c = zis.read(buffer)) != -1) {
					for (int i = 0; i < c; i++) {
						if (buffer[i] == '\n') {
							lines++;
						}
					}
				}
			}
			zis.close();
		} catch (Exception e) {
			// Any failure, including a missing archive, yields 0 rather than a partial count.
			lines = 0;
		}
		return lines;
	}

	/**
	 * Returns the external storage path plus "/getme2", creating the folder when media is mounted,
	 * and "" otherwise.
	 */
	private String getTimetableDirectory() {
		String directory = "";
		boolean canSave = false;
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/getme2";
			File dir = new File(directory);
			dir.mkdirs();
			canSave = true;
		}

		if (!canSave) {
			directory = "";
		}
		
		return directory;
	}

	public long getUncompressedTimetableSize() {
		long size = 0;
		try {
			String directory = getTimetableDirectory();
			String filename = Application.getDBFileName(this.context);
			directory = directory + "/" + filename;
			FileInputStream fin = new FileInputStream(directory);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry ze = zin.getNextEntry();
			if (ze != null) {
				// Only the first entry is measured. When the entry header does not record the
				// size, getSize returns -1 until the entry has been read to its end.
				size = ze.getSize();
				if (size == -1) {
					zin.closeEntry();
					size = ze.getSize();
				}
			}
			zin.close();
		} catch (Exception e) {
			// -1 marks a failure, so callers can tell it apart from an empty entry of size 0.
			size = -1;
		}
		return size;
	}

	/**
	 * Extracts the database file from the compressed timetable file and copies
	 * it to the SD card
	 */
	public String extractZippedDatabase(Context context, ProgressDialog pDialog) {
		// Progress here counts bytes written, so the dialog must start at zero for the
		// completeness check below to match.
		dialog = pDialog;
		SystemVariablesFactory svf;
		try {
			String directory = getTimetableDirectory();
			
			String filename = Application.getDBFileName(context);
			FileInputStream fin = new FileInputStream(directory + "/" + filename);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
			int BUFFER = 2048;
			byte data[] = new byte[BUFFER];
			
			ZipEntry ze = zin.getNextEntry();
			if (ze != null) {
				// The entry is written under its own name; isInsideDirectory rejects names whose
				// canonical path leaves the directory, such as "../x", and the ZipException maps
				// to the incomplete-timetable message.
				File outFile = new File(directory + "/" + ze.getName());
				if (!isInsideDirectory(new File(directory + "/"), outFile)) {
					throw new ZipException("Invalid entry name: " + ze.getName());
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				BufferedOutputStream dest = new BufferedOutputStream(fos, data.length);
				
				int count;
				// Each chunk of up to 2048 bytes adds its byte count to progress, so a full copy
				// ends with progress equal to the entry's uncompressed size.
				while ((count = zin.read(data, 0, data.length)) > 0) {
					dialog.incrementProgressBy(count);
					dest.write(data, 0, count);
					// stop extracting once the user has closed the dialog
					if (!dialog.isShowing()) {
						break;
					}
				}

				dest.flush();
				dest.close();
				
			}
			zin.close();
			
			//Make sure they've got the all of the file
			if ((int)getUncompressedTimetableSize() != dialog.getProgress()) {
				return "Incomplete timetable, please try downloading the timetable again. Its likely the download didn't complete.";
			} else {
				// Here buildTable runs only for tables that are absent.
				favouriteRoutesFac = new FavouriteRoutesFactory(context);
				if (!favouriteRoutesFac.doesTableExist())
				{
					favouriteRoutesFac.buildTable();
				}
	
				favouriteJourneysFac = new FavouriteJourneysFactory(context);
				if (!favouriteJourneysFac.doesTableExist())
				{
					favouriteJourneysFac.buildTable();
				}
	
				journeyPlannerFac = new JourneyPlannerFactory(context);
				if (!journeyPlannerFac.doesTableExist())
				{
					journeyPlannerFac.buildTable();
				}
			}
			

		} catch (FileNotFoundException fnfe) {
			return "Timetable not found, please download timetable by selecting 'Download Timetable'";
		} catch (ZipException zipEx) {
			return "Incomplete timetable, please try downloading the timetable again. Its likely the download didn't complete.";
		} catch (SQLiteDiskIOException diskIO) {
			return "Low memory, please create extra storage space on your SD card and try again";
		} catch (IOException io) {
			return "Low memory, please create extra storage space on your SD card and try again";
		} catch (Exception e) {
			// Any other failure escapes as a RuntimeException carrying only the cause's text.
			throw new RuntimeException(e.toString());
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		svf = new SystemVariablesFactory(context);
		// retrieveSystemVariable's result is dereferenced directly, so a missing timetable_version
		// variable would throw here.
		String currentTimetableVersion = svf.retrieveSystemVariable("timetable_version").getDescription();
		svf.addOrUpdateVariable(new SystemVariable("current_timetable_version", currentTimetableVersion));
		
		return "success";
	}

	/**
	 * Creates the database from the compressed timetable
	 */

	public String createDatabase(Context context, ProgressDialog pDialog) {
		// In this path progress counts data rows, not bytes, and header lines are not counted.
		dialog = pDialog;
		SystemVariablesFactory svf;
		try {
			String directory = getTimetableDirectory();
			
			String filename = Application.getDBFileName(context);
			FileInputStream fin = new FileInputStream(directory + "/" + filename);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry ze;
			
			// Entries with other names are skipped unread, because getNextEntry moves past them;
			// cancellation is checked before each entry.
			while ((ze = zin.getNextEntry()) != null) {
				if (!dialog.isShowing()) {
					zin.close();
					return "user_cancelled";
				}
				
				if (ze.getName().equals("agency.txt")) {
					zipToDB(zin, agencyfac, "agency");
				} else if (ze.getName().equals("calendar.txt")) {
					zipToDB(zin, calendarFac, "calendar");
				} else if (ze.getName().equals("calendar_dates.txt")) {
					zipToDB(zin, calendarDatesFac, "calendar_dates");
				} else if (ze.getName().equals("routes.txt")) {
					zipToDB(zin, routesFac, "routes");
				} else if (ze.getName().equals("shapes.txt")) {
					zipToDB(zin, shapesFac, "shapes");
				} else if (ze.getName().equals("stop_times.txt")) {
					zipToDB(zin, stopTimesFac, "stop_times");
				} else if (ze.getName().equals("stops.txt")) {
					zipToDB(zin, stopsFac, "stops");
				} else if (ze.getName().equals("transfers.txt")) {
					zipToDB(zin, transfersFac, "transfers");
				} else if (ze.getName().equals("trips.txt")) {
					zipToDB(zin, tripsFac, "trips");
				}
			}
			
			// zipToDB stops a table at a cancel without saying so, so a cancel during the last
			// entry is caught here.
			if (!dialog.isShowing()) {
				zin.close();
				return "user_cancelled";
			}
			
			// Unlike extraction, buildTable is called on these three tables unconditionally.
			favouriteRoutesFac = new FavouriteRoutesFactory(context);
			favouriteRoutesFac.buildTable();

			favouriteJourneysFac = new FavouriteJourneysFactory(context);
			favouriteJourneysFac.buildTable();

			journeyPlannerFac = new JourneyPlannerFactory(context);
			journeyPlannerFac.buildTable();
			
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			zin.close();
			
		} catch (FileNotFoundException e) {
			return "Timetable not found, please download timetable by selecting 'Download Timetable'";
		} catch (SQLiteDatabaseCorruptException sqlcorrupt) {
			return "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.";
		} catch (SQLiteDiskIOException diskIO) {
			return "Low memory, please create extra storage space on your SD card and try again";
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}

		// Reached only when every entry was loaded without a cancel.
		svf = new SystemVariablesFactory(context);
		String currentTimetableVersion = svf.retrieveSystemVariable("timetable_version").getDescription();
		svf.addOrUpdateVariable(new SystemVariable("current_timetable_version", currentTimetableVersion));
		
		return "success";
	}

	/**
	 * A separator is appended to the base, so a base of "/a/getme2" does not accept "/a/getme2x/f"
	 * as inside.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Builds the table, then reads the current entry through a reader that is never closed,
	 * because closing it would close the shared zip stream.
	 */
	private void zipToDB(ZipInputStream zin, DBAdapter adapter, String table) {
		adapter.buildTable();
		BufferedReader inp = new BufferedReader(new InputStreamReader(zin));
		ArrayList<String[]> rows = new ArrayList<String[]>();
		StringBuffer header = null;
		try {
			int MAX_VALUES = 10000;
			// The first line gives the column names; an empty entry makes readLine return null,
			// and the resulting exception is rethrown after indexes are built.
			header = new StringBuffer(inp.readLine().toString());
			String line = null;

			while ((line = inp.readLine()) != null) {
				rows.add(split(line));
				// Rows are written in batches of 10000, and cancellation is checked only at these
				// points; for example, 25000 rows give inserts of 10000, 10000 and then 5000
				// below.
				if (rows.size() == MAX_VALUES) {
					if (!dialog.isShowing()) {
						break;
					}

					insert(rows, header.toString(), table, adapter);
					dialog.incrementProgressBy(MAX_VALUES);
					rows.clear();
				}
			}
			if (rows.size() > 0) {
				insert(rows, header.toString(), table, adapter);
				dialog.incrementProgressBy(rows.size());
				rows.clear();
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		} finally {
			// Indexes are created whether parsing finished, stopped or failed.
			adapter.createIndexes();
		}
	}

	/**
	 * Without quotes, String.split drops trailing empty fields, so "a,b,," gives [a, b]. With
	 * quotes, commas inside them are kept and the quote marks stay: a,"b,c",d gives [a, "b,c", d].
	 */
	private String[] split(String toSplit) {
		String[] returning = null;
		if (!toSplit.contains("\"")) {
			returning = toSplit.split(",");
		} else {
			boolean isQuote = false;
			ArrayList<String> splitList = new ArrayList<String>();
			StringBuffer currentWord = new StringBuffer();
			char[] splitCharArray = toSplit.toCharArray();
			for (int i = 0; i < splitCharArray.length; i++) {
				if (new Character(',').compareTo(splitCharArray[i]) == 0
						&& !isQuote) {
					splitList.add(currentWord.toString());
					currentWord = new StringBuffer();
				} else if (new Character('\"').compareTo(splitCharArray[i]) == 0) {
					currentWord.append(splitCharArray[i]);
					if (isQuote) {
						isQuote = false;
					} else {
						isQuote = true;
					}
				} else {
					currentWord.append(splitCharArray[i]);
				}
			}
			// An empty last field is not added, matching the unquoted path.
			if (currentWord.length() > 0) {
				splitList.add(currentWord.toString());
			}
			returning = splitList.toArray(new String[splitList.size()]);
		}
		return returning;
	}

	private void insert(ArrayList<String[]> list, String header, String table,
			DBAdapter adapter) {
		try {
			// getDatabase returns this same open handle, so the helper and the transaction share
			// one connection.
			adapter.open();
			String[] headers = header.split(",");
			String[] item = null;
			int column = 0;

			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(adapter.getDatabase(), table);

			// One transaction per batch; endTransaction in finally commits only if
			// setTransactionSuccessful was reached, otherwise it rolls the batch back.
			adapter.getDatabase().beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);

				ih.prepareForInsert();
				
				// InsertHelper columns are numbered from 1; binding null there lets SQLite assign
				// the key for tables that TableConstants marks as auto-increment.
				if (TableConstants.isAutoIncrementKey(table)) {
					ih.bindNull(1);
				}

				for (int j = 0; j < item.length; j++) {
					// Field j is bound to the column named by header j, so a row with fewer fields
					// than headers leaves its later columns unbound.
					column = ih.getColumnIndex(headers[j].trim());
					ih.bind(column, item[j]);
				}
				ih.execute();
			}
			adapter.getDatabase().setTransactionSuccessful();
		} catch (SQLException sqlEx) {
			throw new RuntimeException(sqlEx.toString());
		} finally {
			adapter.getDatabase().endTransaction();
			adapter.close();
		}
	}
}
