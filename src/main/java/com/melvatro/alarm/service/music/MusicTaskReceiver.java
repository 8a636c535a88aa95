/*
 * Drives music pulling. On any broadcast it logs the network state, then starts MusicPullService
 * under a wake lock when online and at least an hour has passed since the last start. It always
 * re-arms an RTC_WAKEUP broadcast for the next pull. The delay is random, then shortened or
 * lengthened by how many playable tracks are stored.
 */
package com.melvatro.alarm.service.music;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.melvatro.alarm.MainApplication;
import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicPoolConfig;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.MusicAlarmDao;
import dalrivik.Navigator;
import dalrivik.NetworkUtil;
import dalrivik.UserIdPrefs;
import dalrivik.WakeLockHelper;

/**
 * 收到广播时，若网络可用且距上次拉取已超过一小时，则触发音乐拉取
 * 此外计划下一次的拉取时机
 */
public class MusicTaskReceiver extends BroadcastReceiver {

    private void scheduleNextPull() {
        MusicPoolConfig settings = MusicConfigs.getMusicConfig(false);
        Context context = MainApplication.getAppContext();
        // A random value up to waitTimes*60, read as minutes and converted to milliseconds.
        long minInterval = AppUtil.randomUpTo(settings.getWaitTimesBeforePull() * 60) * 60 * 1000;

        if (MusicAlarmDao.open()) {
            int playableCount = MusicAlarmDao.countPlayableMusic();
            // Few playable tracks cut the delay to a quarter, and a full pool multiplies it by
            // six. Example: 120 minutes is 7,200,000 ms; a quarter is 1,800,000, which is below
            // one hour, so it is raised to 3,600,000.
            if (playableCount <= settings.getAvailableTimeThreshold()) {
                minInterval = minInterval / 4;
            } else if (playableCount >= settings.getPoolSize()) {
                minInterval = minInterval * 6;
            }

            // The one-hour floor applies only when the database opened; otherwise the raw random
            // delay is used.
            if (minInterval < DateUtils.HOUR_IN_MILLIS) {
                minInterval = DateUtils.HOUR_IN_MILLIS;
            }
        }

        AppLog.logInfo("wakeapp", "delay " + 1.0f * minInterval / DateUtils.HOUR_IN_MILLIS + "hours to pull next music");
        Intent intent = new Intent("com.melvatro.alarm.service.music.pull");
        // Request code 101 with FLAG_CANCEL_CURRENT replaces any earlier pending pull broadcast,
        // so only the latest schedule stays armed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            AppLog.logError("wakeapp", "alarm manager is null");
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, minInterval + System.currentTimeMillis(), pendingIntent);
        }
    }

    private void logReceivedIntent(Intent intent) {
        String logMsg = "MusicTaskReceiver receives " + intent.getAction() +
                ". wifi is " + (NetworkUtil.isWifiConnected() ? "connected" : "disconnected") +
                ";" +
                "data is " + (NetworkUtil.isMobileConnected() ? "connected" : "disconnected");
        AppLog.logInfo("wakeapp", logMsg);
    }

    /**
     * A missing or unparseable timestamp yields 0, which makes a pull due at once; a bad value is
     * also removed.
     */
    private long getLastPullTime() {
        String pullTime = UserIdPrefs.getPreference("last_timestamp_to_pull_music", "0");
        long time;
        try {
            time = Long.parseLong(pullTime);
        } catch (Exception e) {
            AppLog.logDebug("wakeapp", "", e);
            time = 0;
            UserIdPrefs.removePreference("last_timestamp_to_pull_music");
        }
        return time;
    }

    private void saveLastPullTime() {
        UserIdPrefs.savePreference("last_timestamp_to_pull_music", "" + System.currentTimeMillis());
    }

    private boolean isPullDue() {
        long lastPullTime = getLastPullTime();
        return System.currentTimeMillis() >= lastPullTime + DateUtils.HOUR_IN_MILLIS;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logReceivedIntent(intent);
        if (NetworkUtil.isOnline()) {
            if (isPullDue()) {
                // The pull time is saved when the service is started, not when it finishes, so
                // even a failed pull blocks the next one for an hour.
                WakeLockHelper.acquireWakeLock(context, 20, MusicTaskReceiver.class.getSimpleName());
                Navigator.startMusicPullService(context);
                saveLastPullTime();
            } else {
                AppLog.logInfo("wakeapp", "pull music too soon <=3600000");
            }
        }
        // Runs even when offline or too soon, so the next pull always stays scheduled.
        scheduleNextPull();
    }
}
