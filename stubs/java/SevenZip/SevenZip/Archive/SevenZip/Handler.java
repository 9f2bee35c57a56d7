// Stands in for the missing part of the 7-Zip Java library; the decoding is handed to commons-compress.
package SevenZip.SevenZip.Archive.SevenZip;

import SevenZip.SevenZip.Archive.IArchiveExtractCallback;
import SevenZip.SevenZip.Archive.IInArchive;

import android.app.ProgressDialog;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Reads a 7z archive with commons-compress. Only all items at once (null, -1) are supported, and
 * Extract closes the archive when it ends.
 */
public class Handler implements IInArchive {
	private SevenZFile zip;
	/** Bytes written so far by Extract. */
	private long done;

	public int Open(RandomAccessFile stream) {
		try {
			zip = SevenZFile.builder().setSeekableByteChannel(stream.getChannel()).get();
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	public int getExtractSize(int[] indices, int numItems) throws IOException {
		checkAll(indices, 0);
		long size = 0;
		for (SevenZArchiveEntry entry : zip.getEntries()) {
			size += entry.getSize();
		}
		return toKiB(size);
	}

	public int Extract(int[] indices, int numItems, int testMode, IArchiveExtractCallback callback,
			ProgressDialog dialog) throws IOException {
		checkAll(indices, testMode);
		done = 0;
		try {
			SevenZArchiveEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (dialog != null && !dialog.isShowing()) {
					return 2;
				}
				if (entry.isAntiItem()) {
					continue;
				}
				File file = callback.GetFile(entry.getName());
				int res;
				if (file == null) {
					res = 1;
				} else if (entry.isDirectory()) {
					res = file.isDirectory() || file.mkdirs() ? 0 : 1;
				} else {
					res = write(file, dialog);
				}
				if (res == 2 || res == 3) {
					return res;
				}
				callback.SetOperationResult(res == 0);
			}
			return 0;
		} finally {
			zip.close();
			zip = null;
		}
	}

	private void checkAll(int[] indices, int testMode) throws IOException {
		if (zip == null) {
			throw new IOException("No archive open");
		}
		// Unlike the 7-Zip Java handler, this stub extracts only all items: any index list or
		// non-zero test mode throws instead of being honoured.
		if (indices != null || testMode != 0) {
			throw new UnsupportedOperationException("Only extracting all items is supported");
		}
	}

	/**
	 * Writes the current entry to file: 0 done, 1 read failed, 2 dialog dismissed, 3 write failed
	 * (no space left). The file is removed unless it was written whole.
	 */
	private int write(File file, ProgressDialog dialog) {
		file.getParentFile().mkdirs();
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			return 1;
		}
		int res = 0;
		byte[] buffer = new byte[1 << 16];
		while (res == 0) {
			int n;
			try {
				n = zip.read(buffer);
			} catch (IOException e) {
				res = 1;
				break;
			}
			if (n == -1) {
				break;
			}
			try {
				out.write(buffer, 0, n);
			} catch (IOException e) {
				res = 3;
				break;
			}
			done += n;
			if (dialog != null) {
				dialog.setProgress(toKiB(done));
				res = dialog.isShowing() ? 0 : 2;
			}
		}
		try {
			out.close();
		} catch (IOException e) {
			if (res == 0) {
				res = 3;
			}
		}
		if (res != 0) {
			file.delete();
		}
		return res;
	}

	private static int toKiB(long bytes) {
		return (int) Math.min((bytes + 1023) >> 10, Integer.MAX_VALUE);
	}
}
