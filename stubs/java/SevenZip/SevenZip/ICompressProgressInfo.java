// Stands in for the missing part of the 7-Zip Java library; the decoding is handed to commons-compress.
package SevenZip.SevenZip;

/**
 * Told how far a coder has got.
 */
public interface ICompressProgressInfo {
	/** Returns 0 to go on; any other value stops the coder, which returns it. */
	int SetRatioInfo(long inSize, long outSize);
}
