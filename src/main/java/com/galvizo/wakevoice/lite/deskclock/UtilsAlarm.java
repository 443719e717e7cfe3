/*
 * Reports whether the device runs Android 5.0 (Lollipop) or later.
 */
package com.galvizo.wakevoice.lite.deskclock;

import android.os.Build;

public class UtilsAlarm {

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
