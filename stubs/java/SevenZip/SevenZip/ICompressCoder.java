// Stands in for the missing part of the 7-Zip Java library; the decoding is handed to commons-compress.
package SevenZip.SevenZip;

import android.app.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A coder that turns inStream into outStream, up to outSize bytes (-1 for no limit).
 */
public interface ICompressCoder {
	/** Returns 0 when done, or the non-zero result of progress that stopped it. */
	int Code(InputStream inStream, OutputStream outStream, long outSize,
			ICompressProgressInfo progress, ProgressDialog dialog) throws IOException;
}
