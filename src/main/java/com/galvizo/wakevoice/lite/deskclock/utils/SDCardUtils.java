/*
 * Hands out one lazily created instance per process; the method is synchronized, so concurrent
 * first calls cannot create two.
 */
package com.galvizo.wakevoice.lite.deskclock.utils;

import android.content.Context;

/**
 * The single shared SD card helper.
 */
public class SDCardUtils {

    private static SDCardUtils sInstance;

    public static synchronized SDCardUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SDCardUtils();
        }
        return sInstance;
    }
}
