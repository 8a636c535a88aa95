/*
 * Decides what happens when a ringing alarm's track ends: either stop, or after a two-second pause
 * queue the next music (104) or ringtone (106) on the activity's handler.
 */
package com.melvatro.alarm.ui;

import android.media.MediaPlayer;

import dalrivik.AppLog;

class RingAlarmCompletionListener implements MediaPlayer.OnCompletionListener {
    final RingAlarmActivity activity;

    @Override
    public void onCompletion(MediaPlayer mp) {
        long now = System.currentTimeMillis();
        // Music stops once it is within 30 seconds of the play duration: with a duration of 600000
        // ms, an end at 580000 ms stops, while an end at 300000 ms queues another track. Ringtones
        // repeat until the full duration has passed, and any type other than Music takes the
        // ringtone branch.
        if (activity.musicType == MediaType.Music
                && now >= activity.startTime + activity.playDuration - 30000L) {
            AppLog.logDebug("musicalarm", "play music finished. cost " + (now - activity.startTime) / 1000L + "seconds");
        } else if (activity.musicType == MediaType.RingTone
                && now >= activity.startTime + activity.playDuration) {
            AppLog.logDebug("musicalarm", "play ringtone finished. cost " + (now - activity.startTime) / 1000L + "seconds");
        } else if (activity.musicType == MediaType.Music) {
            AppLog.logDebug("musicalarm", "play complete to next music");
            activity.handler.sendEmptyMessageDelayed(104, 2000L);
        } else {
            AppLog.logDebug("musicalarm", "play complete to next ringtone");
            activity.handler.sendEmptyMessageDelayed(106, 2000L);
        }
    }

    RingAlarmCompletionListener(RingAlarmActivity activity) {
        this.activity = activity;
    }
}
