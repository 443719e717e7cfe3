/*
 * Shows a time picker that opens at the alarm's stored hour and minutes, in 12- or 24-hour form as
 * the device is set. The alarm and the opener's tag travel in the fragment arguments, so a
 * recreated dialog finds them again. On confirm, both go with the chosen time to the hosting
 * activity, which must implement AlarmTimePickerDialogHandler.
 */
package com.galvizo.wakevoice.lite.deskclock;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Picks an alarm's time and hands it to the activity with the tag of the fragment that opened it.
 */
public class AlarmTimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface AlarmTimePickerDialogHandler {
        void onDialogTimeSet(Alarm alarm, int hourOfDay, int minute, String tag);
    }

    public static AlarmTimePickerDialogFragment newInstance(Alarm alarm, String tag) {
        AlarmTimePickerDialogFragment fragment = new AlarmTimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("alarm", alarm);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new Alarm opens the picker at 00:00, since its hour and minutes default to 0.
        Alarm alarm = (Alarm) getArguments().getSerializable("alarm");
        return new TimePickerDialog(getActivity(), this, alarm.hour, alarm.minutes,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((AlarmTimePickerDialogHandler) getActivity()).onDialogTimeSet(
                (Alarm) getArguments().getSerializable("alarm"), hourOfDay, minute, getArguments().getString("tag"));
    }
}
