package com.galvizo.wakevoice.lite.deskclock;

import java.io.Serializable;

/**
 * One alarm as stored by AlarmProvider. Serializable so that the dialogs can carry it in their
 * arguments.
 */
public class Alarm implements Serializable {

    // -1 until the alarm is stored.
    public int id = -1;
    public boolean enabled;
    public int hour;
    public int minutes;
    public String label = "";
}
