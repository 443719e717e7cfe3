/*
 * Hands out one lazily created instance for the whole process; the method is synchronized, so
 * concurrent first calls still create just one.
 */
package com.galvizo.wakevoice.lite.deskclock.helper;

import android.content.Context;

/**
 * The single shared notification helper.
 */
public class NotificationHelper {

    private static NotificationHelper sInstance;

    public static synchronized NotificationHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationHelper();
        }
        return sInstance;
    }
}
