// Stand-in for the Batch SDK's offer service, which no registry here serves. It answers unpaid:
// it never redeems an offer by itself; only a caller's own Unlock.deliver hands one to the listener.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Unlock {

        private static BatchUnlockListener sListener;

        public static void setUnlockListener(BatchUnlockListener listener) {
            sListener = listener;
        }

        public static void deliver(Offer offer) {
            if (sListener != null) {
                sListener.onRedeemAutomaticOffer(offer);
            }
        }
    }
}
