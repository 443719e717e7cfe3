package com.galvizo.wakevoice.lite.deskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads and writes the alarms through AlarmProvider and keeps the next one set in AlarmManager.
 */
public class Alarms {

    static final Uri CONTENT_URI = Uri.parse("content://com.galvizo.wakevoice.lite.alarms/alarms");

    // The broadcast sent when the next alarm is due. What rings it is outside this program.
    static final String ALARM_ALERT_ACTION = "com.galvizo.wakevoice.lite.ALARM_ALERT";

    private static final String[] COLUMNS = { "_id", "enabled", "hour", "minutes", "label" };

    public static List<Alarm> getAlarms(ContentResolver resolver) {
        List<Alarm> alarms = new ArrayList<>();
        Cursor cursor = resolver.query(CONTENT_URI, COLUMNS, null, null, "hour, minutes");
        while (cursor.moveToNext()) {
            Alarm alarm = new Alarm();
            alarm.id = cursor.getInt(0);
            alarm.enabled = cursor.getInt(1) == 1;
            alarm.hour = cursor.getInt(2);
            alarm.minutes = cursor.getInt(3);
            alarm.label = cursor.getString(4);
            alarms.add(alarm);
        }
        cursor.close();
        return alarms;
    }

    /**
     * Stores a new alarm and gives it its id, or stores the changes to one already stored.
     */
    public static void saveAlarm(Context context, Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("enabled", alarm.enabled);
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("label", alarm.label);
        if (alarm.id == -1) {
            alarm.id = (int) ContentUris.parseId(context.getContentResolver().insert(CONTENT_URI, values));
        } else {
            updateAlarm(context, alarm, values);
        }
    }

    /**
     * Stores text in the alarm's column that field names.
     */
    public static void setAlarmField(Context context, Alarm alarm, String field, String text) {
        ContentValues values = new ContentValues();
        values.put(field, text);
        updateAlarm(context, alarm, values);
    }

    private static void updateAlarm(Context context, Alarm alarm, ContentValues values) {
        context.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { String.valueOf(alarm.id) });
    }

    /**
     * Sets the earliest enabled alarm in AlarmManager, or cancels the alert when none is enabled.
     */
    public static void setNextAlert(Context context) {
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (Alarm alarm : getAlarms(context.getContentResolver())) {
            if (alarm.enabled) {
                next = Math.min(next, nextTime(alarm, now));
            }
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alert = PendingIntent.getBroadcast(context, 0, new Intent(ALARM_ALERT_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (next == Long.MAX_VALUE) {
            alarmManager.cancel(alert);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, next, alert);
        }
    }

    /**
     * The alarm's time today if it is still ahead of now, else tomorrow.
     */
    static long nextTime(Alarm alarm, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
        calendar.set(Calendar.MINUTE, alarm.minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Deletes every alarm; with none left, setNextAlert cancels the scheduled alert.
     */
    public static void cancelDeleteAllAlarms(Context context, ContentResolver resolver) {
        resolver.delete(CONTENT_URI, null, null);
        setNextAlert(context);
    }
}
