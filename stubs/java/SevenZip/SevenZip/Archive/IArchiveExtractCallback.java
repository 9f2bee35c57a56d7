// Stands in for the missing part of the 7-Zip Java library; the decoding is handed to commons-compress.
package SevenZip.SevenZip.Archive;

import java.io.File;

/**
 * Tells an archive where its entries go and hears how each one went.
 */
public interface IArchiveExtractCallback {
	/** Returns the file for the entry called name, or null when that name may not be written. */
	File GetFile(String name);

	/** Called once per entry after it has been handled. */
	void SetOperationResult(boolean ok);
}
