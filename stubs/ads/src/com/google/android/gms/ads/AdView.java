// Stand-in for Google Mobile Ads, which no registry here serves: no ad service is on these machines.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner place that shows nothing: loadAd requests no ad. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
