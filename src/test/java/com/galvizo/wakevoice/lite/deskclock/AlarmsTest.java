/*
 * Checks Alarms against Robolectric's AlarmManager shadow. nextTime is tested from a fixed noon.
 * setNextAlert and cancelDeleteAllAlarms are tested on alarms saved through saveAlarm, and the
 * shadow's next scheduled alarm shows what was set. Alarms whose state changes are saved again
 * before rescheduling, so setNextAlert sees the new state.
 */
package com.galvizo.wakevoice.lite.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarmManager = mContext.getSystemService(AlarmManager.class);

    /**
     * Saves a new alarm with the given time and state and returns the same object, so a test can
     * change it and save it again.
     */
    private Alarm storeAlarm(int hour, int minutes, boolean enabled) {
        Alarm alarm = new Alarm();
        alarm.hour = hour;
        alarm.minutes = minutes;
        alarm.enabled = enabled;
        Alarms.saveAlarm(mContext, alarm);
        return alarm;
    }

    @Test
    public void nextTimeIsTodayWhileAheadElseTomorrow() {
        // Noon on a fixed day with zero milliseconds gives an exact now, so each expected time is
        // a whole number of hours away.
        Calendar noon = Calendar.getInstance();
        noon.set(2026, Calendar.DECEMBER, 18, 12, 0, 0);
        noon.set(Calendar.MILLISECOND, 0);
        long now = noon.getTimeInMillis();
        Alarm alarm = new Alarm();

        // Worked numbers from 12:00: 13:00 is one hour ahead (3,600,000 ms). 12:00 itself counts
        // as passed and moves to tomorrow, 24 hours on. 11:00 is 23 hours away.
        alarm.hour = 13;
        assertEquals(now + 3600000L, Alarms.nextTime(alarm, now));
        alarm.hour = 12;
        assertEquals(now + 24 * 3600000L, Alarms.nextTime(alarm, now));
        alarm.hour = 11;
        assertEquals(now + 23 * 3600000L, Alarms.nextTime(alarm, now));
    }

    @Test
    public void nextAlertIsTheEarliestEnabledAlarmAndNoneWhenNoneIsEnabled() {
        // This disabled alarm is due within a minute, sooner than the enabled ones at most times
        // of day, so scheduling it would break the assertion below.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 1);
        storeAlarm(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), false);
        Alarm first = storeAlarm(5, 0, true);
        Alarm second = storeAlarm(17, 0, true);
        // now is read after saving. The expected trigger is whichever enabled alarm comes first
        // from now.
        long now = System.currentTimeMillis();

        Alarms.setNextAlert(mContext);
        assertEquals(Math.min(Alarms.nextTime(first, now), Alarms.nextTime(second, now)),
                shadowOf(mAlarmManager).getNextScheduledAlarm().triggerAtTime);

        first.enabled = false;
        second.enabled = false;
        Alarms.saveAlarm(mContext, first);
        Alarms.saveAlarm(mContext, second);
        Alarms.setNextAlert(mContext);
        assertNull(shadowOf(mAlarmManager).getNextScheduledAlarm());
    }

    @Test
    public void cancelDeleteAllAlarmsLeavesNothingStoredOrScheduled() {
        // An alarm is stored and scheduled first, so the checks after cancelDeleteAllAlarms show
        // that both the stored row and the pending alert are gone.
        storeAlarm(6, 0, true);
        Alarms.setNextAlert(mContext);

        Alarms.cancelDeleteAllAlarms(mContext, mContext.getContentResolver());

        assertTrue(Alarms.getAlarms(mContext.getContentResolver()).isEmpty());
        assertNull(shadowOf(mAlarmManager).getNextScheduledAlarm());
    }
}
