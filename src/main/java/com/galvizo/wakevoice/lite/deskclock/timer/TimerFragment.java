/*
 * Sets the label on the timer object passed in.
 */
package com.galvizo.wakevoice.lite.deskclock.timer;

import android.app.Fragment;

public class TimerFragment extends Fragment {

    public void setLabel(TimerObj timer, String label) {
        timer.mLabel = label;
    }
}
