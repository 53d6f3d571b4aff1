// Stand-in for Google's legacy AdMob SDK (com.google.ads, no registry serves it): the banner size the app names.
package com.google.ads;

/**
 * Holds no width or height, and offers only IAB_MRECT.
 */
public class AdSize {
    /** Medium rectangle, 300x250 dp. */
    public static final AdSize IAB_MRECT = new AdSize();

    private AdSize() {
    }
}
