// Stand-in for Google Mobile Ads, which no registry here serves: no ad service is on these machines.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** There is no ad service to start, so nothing is initialised and the listener is not called. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
