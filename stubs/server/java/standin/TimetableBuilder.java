// Stand-in for the app's timetable server: builds the archive that the stand-in server serves.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

/**
 * Runs a text SQL file into a new SQLite database in a temp folder and packs that database as a
 * 7z archive with one entry at its root.
 */
final class TimetableBuilder
{
	private TimetableBuilder()
	{
	}

	/**
	 * @param sqlFile the statements that create and fill the database (and set its user_version)
	 * @param entryName the database's name inside the archive
	 * @return the archive's bytes
	 */
	static byte[] build(File sqlFile, String entryName) throws IOException, SQLException
	{
		Path dir = Files.createTempDirectory("standin-timetable");
		File db = dir.resolve(entryName).toFile();
		File archive = dir.resolve("timetable.7z").toFile();
		dir.toFile().deleteOnExit();
		db.deleteOnExit();
		archive.deleteOnExit();

		// sqlite-jdbc runs a statement text without parameters through sqlite3_exec, so the
		// whole file runs in one call. The driver is asked directly: DriverManager hides drivers
		// that another class loader (Robolectric's sandbox) registered.
		try (Connection con = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getAbsolutePath(), new Properties());
				Statement st = con.createStatement())
		{
			st.executeUpdate(Files.readString(sqlFile.toPath()));
		}

		try (SevenZOutputFile out = new SevenZOutputFile(archive))
		{
			out.putArchiveEntry(out.createArchiveEntry(db, entryName));
			out.write(Files.readAllBytes(db.toPath()));
			out.closeArchiveEntry();
		}
		return Files.readAllBytes(archive.toPath());
	}
}
