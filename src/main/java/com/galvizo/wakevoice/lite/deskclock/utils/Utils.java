package com.galvizo.wakevoice.lite.deskclock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.galvizo.wakevoice.lite.R;
import com.galvizo.wakevoice.lite.deskclock.widget.materialdialogs.MaterialDialog;

/**
 * Preference, network and language helpers. Every preference lives in the default shared
 * preferences, where DeskClock also keeps the notification codes.
 */
public class Utils {

    // Where an earlier run stores an error to show at the next launch.
    private static final String PREVIOUS_ERROR = "pref_previous_error";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The number stored as a string under key, or -1 when it is absent or not a number.
     */
    public static int getIntPreferenceFromStringPreference(Context context, String key) {
        try {
            return Integer.parseInt(getStringPreference(context, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * True at the first launch after install only: the first call records the launch.
     */
    public static boolean isFirstLaunch(Context context) {
        if (getBooleanPreference(context, "pref_launched")) {
            return false;
        }
        setBooleanPreference(context, "pref_launched", true);
        return true;
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getApplicationLangage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Shows an error stored by an earlier run, then forgets it so that it is shown once.
     */
    public static void checkPreviousErrors(Context context, Activity activity) {
        String error = getStringPreference(context, PREVIOUS_ERROR);
        if (!error.equals("")) {
            setStringPreference(context, PREVIOUS_ERROR, "");
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.previous_error))
                    .content(error)
                    .positiveText(R.string.ok)
                    .show();
        }
    }
}
