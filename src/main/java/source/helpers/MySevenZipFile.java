package source.helpers;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The downloaded timetable archive, opened for IInArchive.Open to read.
 */
public class MySevenZipFile extends RandomAccessFile {
	/**
	 * mode goes to RandomAccessFile unchanged; for example, "r" opens the file read-only.
	 */
	public MySevenZipFile(String name, String mode) throws FileNotFoundException {
		super(name, mode);
	}
}
