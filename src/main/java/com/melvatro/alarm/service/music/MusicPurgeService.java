/*
 * Deletes expired music. onHandleIntent computes a cutoff exactly one week before now, logs it and
 * passes it to MusicAlarmDao.deleteExpiredMusic, logging success or failure. Nothing is deleted if
 * the database cannot be opened.
 */
package com.melvatro.alarm.service.music;

import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

import dalrivik.AlarmTextFormatter;
import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

/**
 * 删除一周之前的音乐
 */
public class MusicPurgeService extends IntentService {
    public MusicPurgeService() {
        super(MusicPurgeService.class.getSimpleName());
        // With redelivery on, a purge that is cut off by the process being killed runs again.
        setIntentRedelivery(true);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("wakeapp", this.getClass().getSimpleName() + " destoryed");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long weekAgoMillis = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
        AppLog.logInfo("wakeapp", "to purge music before " + AlarmTextFormatter.formatDateTime(weekAgoMillis));
        if (MusicAlarmDao.open()) {
            if (!MusicAlarmDao.deleteExpiredMusic(weekAgoMillis)) {
                AppLog.logError("wakeapp", "purge music failed. day limit is " + weekAgoMillis);
            } else {
                AppLog.logInfo("wakeapp", "purge music success");
            }
        }
    }
}
