// Stand-in for the Batch SDK (see Batch): one feature of an offer.
package com.batch.android;

public class Feature {

    private final String mValue;

    public Feature(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
