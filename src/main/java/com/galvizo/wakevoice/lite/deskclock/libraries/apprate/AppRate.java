/*
 * Asks the user to rate the app in the store after enough launches. Callers chain with, delay and
 * then checkAndShow once per launch. Each call adds one to a launch count kept in the default
 * shared preferences, and from the fifth counted launch on it posts the prompt after the delay.
 * Either dialog button sets a flag that makes later calls return before counting.
 */
package com.galvizo.wakevoice.lite.deskclock.libraries.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.galvizo.wakevoice.lite.R;

/**
 * Counts launches and, once enough were counted, asks after a delay for a rating in the store.
 * Either answer stops it asking.
 */
public class AppRate implements Runnable, DialogInterface.OnClickListener {

    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String LAUNCHES = "apprate_launches";
    private static final String DONT_SHOW_AGAIN = "apprate_dont_show_again";

    private final Activity mActivity;
    private final SharedPreferences mPreferences;
    private int mDelay;

    private AppRate(Activity activity) {
        mActivity = activity;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public static AppRate with(Activity activity) {
        return new AppRate(activity);
    }

    public AppRate delay(int delay) {
        mDelay = delay;
        return this;
    }

    public void checkAndShow() {
        if (mPreferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launches = mPreferences.getInt(LAUNCHES, 0) + 1;
        mPreferences.edit().putInt(LAUNCHES, launches).apply();
        if (launches >= LAUNCHES_UNTIL_PROMPT) {
            // new Handler() binds to the calling thread's looper, so checkAndShow must run on a
            // thread that has one, such as the main thread. The delay is in milliseconds and is 0
            // when delay was never called.
            new Handler().postDelayed(this, mDelay);
        }
    }

    @Override
    public void run() {
        // The activity may have been closed during the delay.
        if (!mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now, this).setNegativeButton(R.string.rate_never, this).show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing the dialog with back or a touch outside it does not reach this method, so the
        // prompt comes back at the next launch.
        mPreferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mActivity.getPackageName())));
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
