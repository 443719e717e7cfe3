package com.galvizo.wakevoice.lite.deskclock.timer;

import java.io.Serializable;

/**
 * A timer. Serializable so that the label dialog can carry it in its arguments.
 */
public class TimerObj implements Serializable {

    public String mLabel;
}
