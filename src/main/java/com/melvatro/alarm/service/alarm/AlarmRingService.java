/*
 * Handles a fired alarm: it reads the alarm from the intent, records the current time as its
 * already-ringed time, takes a screen wake lock and opens the ringing screen. Every failure before
 * ringing starts AlarmComputeService instead, so the next alarm still gets scheduled.
 */
package com.melvatro.alarm.service.alarm;

import android.app.IntentService;
import android.content.Intent;

import com.melvatro.alarm.domain.Alarm;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.MusicAlarmDao;
import dalrivik.Navigator;
import dalrivik.WakeLockHelper;

/**
 * 闹钟频响
 */
public class AlarmRingService extends IntentService {
    public AlarmRingService() {
        super(AlarmRingService.class.getSimpleName());
        setIntentRedelivery(true);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("wakeapp", this.getClass().getSimpleName() + " destoryed");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Alarm alarm = AppUtil.alarmFromIntent(intent);
        if (alarm == null) {
            AppLog.logError("wakeapp", "alarm ring service unparcel alarm failed.");
            Navigator.startAlarmComputeService(this);
            return;
        }

        if (!MusicAlarmDao.open()) {
            Navigator.startAlarmComputeService(this);
            return;
        }

        // This stored time is what AlarmTimeCalculator compares trigger times against, so a later
        // recompute skips the slot that is ringing now. Only the alreadyringrtctime column is
        // written.
        alarm.setAlreadyRingedTime(System.currentTimeMillis());
        if (!MusicAlarmDao.updateAlarm(alarm.getAlarmId(), alarm, new String[]{"alreadyringrtctime"})) {
            AppLog.logError("wakeapp", "update alarm ring rtc time failed. " + alarm);
            Navigator.startAlarmComputeService(this);
            return;
        }

        WakeLockHelper.acquireScreenWakeLock(this, 20, AlarmRingService.class.getSimpleName());
        AppLog.logInfo("wakeapp", "now to ring " + alarm.toString());

        Navigator.openRingAlarm(this, alarm);
    }
}
