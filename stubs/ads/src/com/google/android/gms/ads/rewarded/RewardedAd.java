// Stand-in for Google Mobile Ads, which no registry here serves: no ad service is on these machines.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class RewardedAd {
    /** The ad unit ids that loads asked for, in order. No ad service answers them. */
    public static final List<String> requestedAdUnitIds = new ArrayList<>();

    /** Records the request and never calls back: no ad is ever served here. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        // The real RewardedAd keeps no such list; only tests read it.
        requestedAdUnitIds.add(adUnitId);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
