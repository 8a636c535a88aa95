/*
 * Runs the ringing screen's timed steps on the activity's handler: picking and showing music,
 * playing a ringtone or prelude, starting the ring, raising the volume and keeping the clock text
 * current. Messages 107 and 103 repost themselves, so each keeps running after a single send.
 */
package com.melvatro.alarm.ui;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import dalrivik.AppUtil;

/**
 * Handles alarm-ringing timeline events.
 **/
class RingAlarmHandler extends Handler {
    final RingAlarmActivity activity;

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 104:
                // Falls back to the ringtone when there is no alarm or no music could be picked.
                activity.musicInfo = activity.pickMusic();
                if (activity.alarm == null || activity.musicInfo == null) {
                    activity.playRingtone();
                } else {
                    activity.showMusicInfo(activity.alarm, activity.musicInfo);
                }
                break;
            case 106:
                activity.playRingtone();
                break;
            case 105:
                activity.playPrelude();
                break;
            case 107:
                // Raises the volume toward maxVolume and repeats every volumeStep milliseconds.
                activity.raiseVolume(activity.maxVolume);
                activity.handler.sendEmptyMessageDelayed(107, activity.volumeStep);
                break;
            case 109:
                activity.startRinging();
                break;
            case 103:
                // Dropping the queued 103 messages first keeps a single clock loop even if 103 is
                // sent again.
                activity.handler.removeMessages(103);
                activity.hourMinuteText.setText(activity.formatTime());
                long timeMillis = System.currentTimeMillis();
                // Next tick one second after the coming full minute
                long targetTime = 1000L + DateUtils.MINUTE_IN_MILLIS + AppUtil.previousMultiple(timeMillis,
                        DateUtils.MINUTE_IN_MILLIS);
                // If the computed time is not ahead of now, the next tick falls back to one
                // second.
                if (targetTime > timeMillis) {
                    activity.handler.sendEmptyMessageDelayed(103, targetTime - timeMillis);
                } else {
                    activity.handler.sendEmptyMessageDelayed(103, 1000L);
                }
                break;
            default:
                break;
        }
    }

    RingAlarmHandler(RingAlarmActivity activity) {
        this.activity = activity;
    }
}
