// Stand-in for Google's legacy AdMob SDK (com.google.ads, no registry serves it): an ad request that asks for nothing.
package com.google.ads;

/**
 * Takes no options such as keywords or test devices.
 */
public class AdRequest {
}
