// Stand-in for Google's legacy AdMob SDK (com.google.ads, no registry serves it): an empty banner that loads no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        // The size and ad unit id are ignored here.
        super(activity);
    }

    /** Nothing is fetched: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
