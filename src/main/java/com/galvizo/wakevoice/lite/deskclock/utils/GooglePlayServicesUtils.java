/*
 * True only when the Google Play services check returns SUCCESS; missing, outdated or disabled
 * services all count as unavailable.
 */
package com.galvizo.wakevoice.lite.deskclock.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesUtils {

    public static boolean servicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
