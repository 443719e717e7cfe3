/*
 * Shows the current time in large centred text, using the device's time format. onResume starts
 * the loop by calling run at once, each run reschedules itself on the view, and onPause removes
 * the pending post.
 */
package com.galvizo.wakevoice.lite.deskclock;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * The dock tab: the current time, shown again at the start of each minute while the tab runs.
 */
public class ClockFragment extends Fragment implements Runnable {

    private TextView mClock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mClock = new TextView(getActivity());
        mClock.setGravity(Gravity.CENTER);
        mClock.setTextSize(72);
        return mClock;
    }

    @Override
    public void onResume() {
        super.onResume();
        run();
    }

    @Override
    public void onPause() {
        super.onPause();
        mClock.removeCallbacks(this);
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        mClock.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(now)));
        // This waits until the next whole minute: when now % 60000 is 45300 (45.3 s past the
        // minute), the next run is posted 14700 ms later.
        mClock.postDelayed(this, 60000 - now % 60000);
    }
}
