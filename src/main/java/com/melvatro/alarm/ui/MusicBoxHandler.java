package com.melvatro.alarm.ui;

import android.os.Handler;
import android.os.Message;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.MusicAlarmDao;

class MusicBoxHandler extends Handler {
    final MusicBoxActivity activity;

    MusicBoxHandler(MusicBoxActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // obj carries the track id as an int and arg1 the new left time. If the db cannot
            // open, the update is dropped.
            case 108:
                if (MusicAlarmDao.open()) {
                    if (AppUtil.debugMode)
                        AppLog.logDebug("melvatro", "update music " + msg.obj + "'s left time to " + msg.arg1);

                    MusicAlarmDao.updateMusicLeftTime((int)msg.obj, msg.arg1);
                }
                break;
            default:
                break;
        }
    }
}
