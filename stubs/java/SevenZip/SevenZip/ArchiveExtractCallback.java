// Stands in for the missing part of the 7-Zip Java library; the decoding is handed to commons-compress.
package SevenZip.SevenZip;

import SevenZip.SevenZip.Archive.IArchiveExtractCallback;
import SevenZip.SevenZip.Archive.IInArchive;

import java.io.File;
import java.io.IOException;

/**
 * Writes the entries into one folder and counts the entries that failed.
 */
public class ArchiveExtractCallback implements IArchiveExtractCallback {
	public int NumErrors;
	private final File folder;

	public ArchiveExtractCallback(String outputDir) {
		folder = new File(outputDir);
	}

	/** Starts a run over archive: clears the error count. */
	public void Init(IInArchive archive) {
		NumErrors = 0;
	}

	/** Returns null for a missing name or one that would end up outside the folder ("../x"). */
	public File GetFile(String name) {
		if (name == null) {
			return null;
		}
		try {
			String root = folder.getCanonicalPath() + File.separator;
			File file = new File(folder, name).getCanonicalFile();
			return file.getPath().startsWith(root) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	public void SetOperationResult(boolean ok) {
		if (!ok) {
			NumErrors++;
		}
	}
}
