/*
 * Decodes one bit: the bound splits Range by the adaptive Prob, the part holding Code gives 0 or
 * 1, and Prob moves toward the bit just seen.
 */
package SevenZip.SevenZip.Compression.RangeCoder;

import java.io.IOException;

public class BitDecoder extends BitModel {
    public BitDecoder(int num) {
        super(num);
    }

    public int Decode(Decoder decoder) throws IOException
    {
        int newBound = (decoder.Range >>> kNumBitModelTotalBits) * Prob;
        // Flipping the sign bit of both sides makes this signed comparison act as an unsigned
        // comparison of the 32-bit values.
        if ((decoder.Code ^ 0x80000000) < (newBound ^ 0x80000000))
        {
            decoder.Range = newBound;
            Prob += (kBitModelTotal - Prob) >>> numMoveBits;
            // Once the top byte of Range is zero, one more input byte is shifted into Code and
            // Range is shifted to match, which keeps the precision up.
            if ((decoder.Range & kTopMask) == 0)
            {
            	decoder.Code = (decoder.Code << 8) | decoder.bufferedStream.read();
            	decoder.Range <<= 8;
            }
            return 0;
        }
        else
        {
        	decoder.Range -= newBound;
            decoder.Code -= newBound;
            Prob -= (Prob) >>> numMoveBits;
            if ((decoder.Range & kTopMask) == 0)
            {
            	decoder.Code = (decoder.Code << 8) | decoder.bufferedStream.read();
            	decoder.Range <<= 8;
            }
            return 1;
        }
    }
}
