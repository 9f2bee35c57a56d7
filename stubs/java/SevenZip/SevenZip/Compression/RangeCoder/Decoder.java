// Stands in for the missing part of the 7-Zip Java library; the decoding is handed to commons-compress.
package SevenZip.SevenZip.Compression.RangeCoder;

import java.io.InputStream;

/**
 * The range decoder's state as BitDecoder reads and updates it.
 */
public class Decoder {
	int Range;
	int Code;
	InputStream bufferedStream;
}
