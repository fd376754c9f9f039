// Stand-in for the app store's billing service, which can't be had here: no purchase is ever made.
package com.valdelia.learningcolorsforkids;

import android.app.Activity;

public class StoreBilling {
    private static boolean paid = false;

    /** Only a test's own call sets the answer to paid; the app never does. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Buys the item for this activity: answers whether it was paid for, which is no unless a test said so. */
    public static boolean buy(Activity activity, String itemId) {
        return paid;
    }
}
