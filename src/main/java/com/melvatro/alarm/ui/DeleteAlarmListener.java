/*
 * Confirms the deletion of one alarm from the list screen: the positive button deletes the alarm
 * by id and, only if that succeeds, removes its row, reschedules the alarm compute and starts a
 * refresh.
 */
package com.melvatro.alarm.ui;

import android.content.DialogInterface;

import com.melvatro.alarm.domain.Alarm;

import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

class DeleteAlarmListener implements DialogInterface.OnClickListener {
    final ListAlarmActivity activity;
    final Alarm alarm;
    /**
     * Adapter index captured when the dialog was built; removeItem relies on it still matching the
     * alarm.
     */
    final int position;

    /**
     * A failed delete is only logged and the list stays unchanged; every button ends by closing
     * the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            MusicAlarmDao.open();
            boolean deleted = MusicAlarmDao.deleteAlarm(alarm.getAlarmId());
            if (!deleted) {
                AppLog.logError("musicalarm", "Delete alarm failed. Id=" + alarm.getAlarmId());
            } else {
                activity.alarmAdapter.removeItem(position);
                activity.alarmAdapter.notifyDataSetChanged();
                activity.scheduleAlarmCompute();
                activity.startRefresh();
            }
            break;
        }
        dialog.dismiss();
    }

    DeleteAlarmListener(ListAlarmActivity activity, Alarm alarm, int position) {
        this.activity = activity;
        this.alarm = alarm;
        this.position = position;
    }
}
