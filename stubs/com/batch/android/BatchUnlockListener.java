// Stand-in for the Batch SDK (see Batch): what the app hears when an offer is redeemed.
package com.batch.android;

public interface BatchUnlockListener {

    void onRedeemAutomaticOffer(Offer offer);
}
