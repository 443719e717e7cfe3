// Stand-in for the Batch SDK (see Batch): a redeemed offer and the features it unlocks.
package com.batch.android;

import java.util.Arrays;
import java.util.List;

public class Offer {

    private final List<Feature> mFeatures;

    public Offer(Feature... features) {
        mFeatures = Arrays.asList(features);
    }

    public List<Feature> getFeatures() {
        return mFeatures;
    }
}
