package SevenZip.SevenZip.Compression.Copy;

import SevenZip.SevenZip.ICompressCoder;
import SevenZip.SevenZip.ICompressProgressInfo;

import android.app.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies input to output unchanged in chunks of up to kBufferSize (128 KiB), stopping at outSize
 * bytes or end of input.
 */
public class Decoder implements ICompressCoder {
    static final int kBufferSize = (1 << 17);
    public int Code(InputStream inStream, OutputStream outStream,
            long outSize, ICompressProgressInfo progress, ProgressDialog dialog) throws IOException {
        byte[] buffer = new byte[kBufferSize];
        long totalSize = 0;
        while (true) {
            int size = kBufferSize;
            // An outSize of -1 means no limit; otherwise the last read is shrunk so the copy never
            // goes past outSize.
            if (outSize != -1)
                if (size > outSize - totalSize)
                    size = (int) (outSize - totalSize);
            int realProcessedSize = inStream.read(buffer, 0, size);
            // A read of -1 ends the copy with 0 even when fewer than outSize bytes arrived; once
            // outSize is reached the read asks for zero bytes, and the copy ends with 0 too.
            if (realProcessedSize == -1 || size == 0) return 0;
            outStream.write(buffer, 0, realProcessedSize);
            totalSize += realProcessedSize;
            if (progress != null) {
                // Input and output sizes are equal for a plain copy, so totalSize is passed for
                // both; a non-zero result from the callback stops the copy and is returned.
                int res = progress.SetRatioInfo(totalSize, totalSize);
                if (res != 0) return res;
            }
        }
    }
}
