// Stand-in for the AdMob SDK 4.0 Ad interface: the ad that a listener's events are about.
package com.google.ads;

/** An ad; AdView is the only one. */
public interface Ad {
}
