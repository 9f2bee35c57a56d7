// Stand-in for the AdMob SDK 4.0 AdSize: the size of a banner, in dp.
package com.google.ads;

/** The size of an ad. */
public final class AdSize {

	/** The standard 320 x 50 dp banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
