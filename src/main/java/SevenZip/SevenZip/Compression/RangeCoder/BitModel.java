/*
 * Holds an 11-bit adaptive probability out of 2048 and the shift that sets how fast it adapts;
 * Init starts it at 1024, an even split.
 */
package SevenZip.SevenZip.Compression.RangeCoder;

public class BitModel {
    public static final int kNumBitModelTotalBits = 11;

    public static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
    public static final int kTopMask = ~((1 << 24) - 1);
    int Prob;    

    int numMoveBits;
    
    public BitModel(int num) {
    	this.numMoveBits = num;
    }
    
    public void Init() {
        Prob = kBitModelTotal >>> 1;
    }
}
