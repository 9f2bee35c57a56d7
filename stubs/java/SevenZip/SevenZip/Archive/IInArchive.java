// Stands in for the missing part of the 7-Zip Java library; the decoding is handed to commons-compress.
package SevenZip.SevenZip.Archive;

import android.app.ProgressDialog;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An archive read from a file. Items are chosen by indices, where (null, -1) means all of them.
 */
public interface IInArchive {
	/** Returns 0 when stream holds an archive this handler reads. */
	int Open(RandomAccessFile stream);

	/** Returns the uncompressed size of the items in KiB, rounded up. */
	int getExtractSize(int[] indices, int numItems) throws IOException;

	/**
	 * Extracts the items (testMode 0) through callback, with the progress in KiB on dialog.
	 * Returns 0 when done, 2 when the dialog was dismissed and 3 when the disk is full.
	 */
	int Extract(int[] indices, int numItems, int testMode, IArchiveExtractCallback callback,
			ProgressDialog dialog) throws IOException;
}
