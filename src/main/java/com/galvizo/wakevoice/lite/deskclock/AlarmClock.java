package com.galvizo.wakevoice.lite.deskclock;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvizo.wakevoice.lite.R;

import java.util.List;

/**
 * The alarm tab: the stored alarms with their time and label. The add control and a tap open the
 * time picker, a long press opens the label dialog. Both dialogs answer through DeskClock, which
 * finds this fragment again by its tag.
 */
public class AlarmClock extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ArrayAdapter<String> mAdapter;
    private List<Alarm> mAlarms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        Button addButton = new Button(getActivity());
        addButton.setText(R.string.add_alarm);
        addButton.setOnClickListener(this);
        layout.addView(addButton);

        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        layout.addView(list);

        refresh();
        return layout;
    }

    private void refresh() {
        mAlarms = Alarms.getAlarms(getActivity().getContentResolver());
        mAdapter.clear();
        for (Alarm alarm : mAlarms) {
            mAdapter.add(String.format("%02d:%02d  %s", alarm.hour, alarm.minutes, alarm.label));
        }
    }

    private void showTimePicker(Alarm alarm) {
        AlarmTimePickerDialogFragment.newInstance(alarm, getTag()).show(getFragmentManager(), "time_dialog");
    }

    @Override
    public void onClick(View v) {
        showTimePicker(new Alarm());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showTimePicker(mAlarms.get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Alarm alarm = mAlarms.get(position);
        LabelDialogFragment.newInstance(alarm, "label", alarm.label, getTag()).show(getFragmentManager(), "label_dialog");
        return true;
    }

    /**
     * Stores the alarm, new or changed, enabled at the chosen time.
     */
    public void onDialogTimeSet(Alarm alarm, int hourOfDay, int minute) {
        alarm.hour = hourOfDay;
        alarm.minutes = minute;
        alarm.enabled = true;
        Alarms.saveAlarm(getActivity(), alarm);
        refresh();
        Alarms.setNextAlert(getActivity());
    }

    /**
     * Stores the text in the alarm field that type names.
     */
    public void setTextForAlarmField(Alarm alarm, String type, String text) {
        Alarms.setAlarmField(getActivity(), alarm, type, text);
        refresh();
    }
}
