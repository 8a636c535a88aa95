/*
 * Schedules the one upcoming alarm. onHandleIntent asks MusicAlarmDao for the next alarm and its
 * trigger time, then arms an RTC_WAKEUP alarm whose PendingIntent starts AlarmRingService with
 * that alarm as an extra. It also shows an ongoing notification that names the alarm. When there
 * is no usable next alarm, it cancels that PendingIntent and removes the notification. Both
 * branches build the PendingIntent with the same target class and request code 102, so each run
 * replaces or cancels whatever the previous run armed.
 */
package com.melvatro.alarm.service.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.melvatro.alarm.MainApplication;
import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.Alarm;

import dalrivik.AlarmTextFormatter;
import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.DeviceCompat;
import dalrivik.MusicAlarmDao;
import dalrivik.Navigator;

/**
 * 计算下一个在未来触发的闹钟
 * 设置一个rtc闹钟，在闹钟响时启动AlarmRingService发出声响
 */
public class AlarmComputeService extends IntentService {
    /**
     * Shared by showNotification and cancelNotification, so a new notify replaces the previous
     * notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 103;

    public AlarmComputeService() {
        super(AlarmComputeService.class.getSimpleName());
        // With redelivery on, an intent whose handling is cut off by the process being killed is
        // delivered again, so the schedule still gets recomputed.
        setIntentRedelivery(true);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * The notification is ongoing and not auto-cancelled, so it stays until cancelNotification
     * runs. Its text is the relative day of time followed by the alarm's ring hour and minute, and
     * tapping it opens the alarm list.
     */
    private void showNotification(Alarm alarm, long time) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder nb = new Notification.Builder(this);
        nb.setContentTitle(alarm.getName());
        String dayStr = AlarmTextFormatter.formatRelativeDay(time, this);
        nb.setContentText(dayStr + " " + AlarmTextFormatter.formatTime(alarm.getRingHour(), alarm.getRingMinute()));
        nb.setAutoCancel(false);
        nb.setOngoing(true);
        nb.setSmallIcon(R.drawable.ic_launcher);
        PendingIntent pi = Navigator.createListAlarmPendingIntent(this);
        nb.setContentIntent(pi);

        Notification n = DeviceCompat.buildNotification(nb);
        notificationManager.notify(NOTIFICATION_ID, n);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("wakeapp", this.getClass().getSimpleName() + " destoryed");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (AppUtil.debugMode) {
            AppLog.logDebug("wakeapp", "start to compute next alarm");
        }
        Context context = MainApplication.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            AppLog.logError("wakeapp", "alarm manager is null");
            return;
        }
        // If the database cannot be opened, nothing is armed or cancelled, so any previously set
        // alarm and notification stay as they were.
        if (!MusicAlarmDao.open()) {
            return;
        }
        Pair<Alarm, Long> next = MusicAlarmDao.getNextAlarm();
        Intent alarmIntent = new Intent();
        alarmIntent.setClass(context, AlarmRingService.class);
        PendingIntent pendingIntent;
        // A null pair, a null alarm or a trigger time of zero or less all take the cancel branch.
        if (next != null &&
                next.first != null &&
                next.second > 0) {
            AppUtil.putAlarmExtra(alarmIntent, next.first);
            // FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same identity, so the
            // ring service receives this run's alarm extra rather than a stale one.
            pendingIntent = PendingIntent.getService(this, 102, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AppLog.logInfo("wakeapp", "next alarm is (" + next.first.toString() + "),time=" + next.second);
            DeviceCompat.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, next.second, pendingIntent);
            showNotification(next.first, next.second);
        } else {
            AppLog.logInfo("wakeapp", "no alarm, so cancel old alarms");
            // Built to match the armed PendingIntent (same component and request code 102; extras
            // take no part in Intent matching), so AlarmManager.cancel finds it.
            pendingIntent = PendingIntent.getService(this, 102, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
            cancelNotification();
        }
    }
}
