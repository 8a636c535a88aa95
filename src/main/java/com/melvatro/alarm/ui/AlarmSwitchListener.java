/*
 * Handles a row's enable switch by writing the new enabled flag for a cloned alarm to the db. Only
 * when that write succeeds does it update the adapter item, redraw the list and ask the activity
 * to recompute and refresh.
 */
package com.melvatro.alarm.ui;

import android.widget.CompoundButton;

import com.melvatro.alarm.domain.Alarm;

import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final AlarmAdapter adapter;
    private int position = -1;

    public AlarmSwitchListener(AlarmAdapter adapter_, int position_) {
        this.adapter = adapter_;
        position = position_;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AlarmItem item = adapter.alarmItems.get(position);
        // Does nothing when the alarm already has this state.
        if (item.alarm.isEnabled() == isChecked)
            return;

        // change a copy so the list item is updated only after the db update succeeds
        Alarm clonedAlarm = null;
        try {
            // If cloning throws, the toggle is logged and abandoned without any db write.
            clonedAlarm = (Alarm) item.alarm.clone();
            clonedAlarm.setEnabled(isChecked);
        } catch (CloneNotSupportedException ex) {
            AppLog.logException("melvatro", "", ex);
            return;
        }

        // Only the enable column is written. If the db does not open or the update fails, the
        // in-memory alarm and the list stay unchanged.
        if (MusicAlarmDao.open()
                && MusicAlarmDao.updateAlarm(clonedAlarm.getAlarmId(), clonedAlarm, new String[]{ "enable" })) {
            adapter.setItemEnabled(position, isChecked);
            adapter.notifyDataSetChanged();
            adapter.activity.scheduleAlarmCompute();

            // refresh main UI
            adapter.activity.startRefresh();
        }
    }
}
