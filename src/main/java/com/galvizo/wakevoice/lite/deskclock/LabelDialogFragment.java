/*
 * Edits a label in a one-field dialog, for either an alarm or a timer. The public newInstance
 * overloads put the item, an optional field type, the starting label and the opener's tag into the
 * arguments. OK sends the typed text to the hosting activity through the handler interface that
 * matches the item's class, so the activity must implement the interface for each kind of item it
 * opens.
 */
package com.galvizo.wakevoice.lite.deskclock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.galvizo.wakevoice.lite.R;
import com.galvizo.wakevoice.lite.deskclock.timer.TimerObj;

import java.io.Serializable;

/**
 * Edits the label of an alarm or a timer and hands it to the activity with the tag of the
 * fragment that opened it.
 */
public class LabelDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface TimerLabelDialogHandler {
        void onDialogLabelSet(TimerObj timer, String label, String tag);
    }

    public interface AlarmLabelDialogHandler {
        void onDialogLabelSet(Alarm alarm, String type, String label, String tag);
    }

    private EditText mLabelBox;

    public static LabelDialogFragment newInstance(Alarm alarm, String type, String label, String tag) {
        // The cast selects the private Serializable overload; without it this method would call
        // itself.
        return newInstance((Serializable) alarm, type, label, tag);
    }

    public static LabelDialogFragment newInstance(TimerObj timer, String label, String tag) {
        // Timers carry no field type, so that argument stays null.
        return newInstance(timer, null, label, tag);
    }

    private static LabelDialogFragment newInstance(Serializable item, String type, String label, String tag) {
        LabelDialogFragment fragment = new LabelDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putString("type", type);
        args.putString("label", label);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mLabelBox = new EditText(getActivity());
        mLabelBox.setText(getArguments().getString("label"));
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.label).setView(mLabelBox)
                .setPositiveButton(R.string.ok, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        Serializable item = args.getSerializable("item");
        // The text is sent as typed, so an empty box gives an empty label.
        String label = mLabelBox.getText().toString();
        // Any item that is not a TimerObj is cast to Alarm, and the type argument is read only on
        // that path.
        if (item instanceof TimerObj) {
            ((TimerLabelDialogHandler) getActivity()).onDialogLabelSet((TimerObj) item, label, args.getString("tag"));
        } else {
            ((AlarmLabelDialogHandler) getActivity()).onDialogLabelSet((Alarm) item, args.getString("type"), label,
                    args.getString("tag"));
        }
    }
}
