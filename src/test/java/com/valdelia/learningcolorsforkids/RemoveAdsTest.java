/*
 * Checks the remove-ads purchase from both sides. buy() taps view 3 and confirms the dialog, and
 * StoreBilling answers unpaid until a test calls setPaid(true). Unpaid, the "BUY" score stays 0
 * and the banner and view 3 stay shown. Paid, the score becomes 1 and the controller holds a new
 * activity, which assertAdFree must find with no ads, view 3 hidden and no further rewarded loads.
 */
package com.valdelia.learningcolorsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;

import java.io.IOException;

public class RemoveAdsTest extends AppHost {
    void buy() {
        tap(3);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    void assertAdFree(MainActivity app, int rewardedLoads) {
        assertTrue(app.adsRemoved);
        assertNull(app.pagerAd);
        assertNull(app.quizAd);
        assertNull(app.drawAd);
        assertEquals(View.INVISIBLE, app.findViewById(3).getVisibility());
        // The count passed in was taken before the ad-free activity existed, so equality means it
        // started no RewardedAd.load.
        assertEquals(rewardedLoads, RewardedAd.requestedAdUnitIds.size());
        // Lets delayed work run first, so an overlay posted late would still show up before the
        // null check.
        idle(1000);
        assertNull(app.overlayLayout);
    }

    @Test
    public void removeAdsBuysFromTheStore() throws IOException {
        promoFile("android/learningcolorsforkids_EN.txt", "a\nb\nc\nx\n");
        launch();
        buy();
        assertEquals(0, score("BUY"));
        assertNotNull(activity.pagerAd);
        assertEquals(View.VISIBLE, activity.findViewById(3).getVisibility());

        StoreBilling.setPaid(true);
        // Counted after the unpaid attempt, so only loads made after the paid purchase would
        // change the number.
        int rewardedLoads = RewardedAd.requestedAdUnitIds.size();
        buy();
        assertEquals(1, score("BUY"));
        MainActivity restarted = controller.get();
        // A different instance means the purchase restarted the activity.
        assertNotSame(activity, restarted);
        assertAdFree(restarted, rewardedLoads);
    }

    @Test
    public void startWithAdsAlreadyBought() {
        // The stored purchase alone, before launch, must give an ad-free start with no purchase
        // made.
        setScore("BUY", 1);
        int rewardedLoads = RewardedAd.requestedAdUnitIds.size();
        assertAdFree(launch(), rewardedLoads);
    }
}
