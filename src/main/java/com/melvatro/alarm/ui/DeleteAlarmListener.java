package com.melvatro.alarm.ui;

import android.content.DialogInterface;

import com.melvatro.alarm.domain.Alarm;

import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

class DeleteAlarmListener implements DialogInterface.OnClickListener {
    final ListAlarmActivity activity;
    final Alarm alarm;
    final int position;

    public void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
        case DialogInterface.BUTTON_POSITIVE:
            // The result of open is not checked; the deleteAlarm result decides what happens.
            MusicAlarmDao.open();
            boolean flag = MusicAlarmDao.deleteAlarm(alarm.getAlarmId());
            // On failure, the list is left unchanged and the id is logged.
            if (!flag) {
                AppLog.logError("musicalarm", (
                        new StringBuilder())
                        .append("Delete alarm failed. Id=")
                        .append(alarm.getAlarmId()).toString());
            } else {
                // position must still be this alarm's row when the button is pressed.
                activity.alarmAdapter.removeItem(position);
                activity.alarmAdapter.notifyDataSetChanged();
                activity.scheduleAlarmCompute();
                activity.startRefresh();
            }
            break;
        }
        // The dialog closes whichever button was pressed.
        dialoginterface.dismiss();
    }

    DeleteAlarmListener(ListAlarmActivity listalarmactivity, Alarm alarm1, int i) {
        activity = listalarmactivity;
        alarm = alarm1;
        position = i;
    }
}
