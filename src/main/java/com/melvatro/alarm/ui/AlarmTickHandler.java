/*
 * Drives the countdown to the next ring time with message 102. Each tick redraws the activity's
 * next-ring views and schedules the following tick, more often as the ring time nears. When
 * nextRingTime is not positive, no tick is scheduled, so the chain stops until 102 is sent again.
 */
package com.melvatro.alarm.ui;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import dalrivik.AppUtil;

class AlarmTickHandler extends Handler {
    final ListAlarmActivity activity;

    AlarmTickHandler(ListAlarmActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 102:
                // Clearing any queued 102 messages first keeps a single tick chain running even
                // when several were queued.
                activity.handler.removeMessages(102);
                activity.updateNextRingTimeViews();
                long diff;
                long now = System.currentTimeMillis();
                if (activity.nextRingTime > 0) {
                    if (now < activity.nextRingTime) {
                        diff = activity.nextRingTime - now;
                        // Between 65 seconds and one day the step is per minute. Below 65 seconds
                        // nextTick is diff minus one second, giving a 1000 ms delay: diff 40000
                        // gives nextTick 39000.
                        long nextTick = 0L;
                        // tick again when the remaining time drops to the previous whole hour, minute or second
                        if (diff >= DateUtils.DAY_IN_MILLIS)
                            nextTick = AppUtil.previousMultiple(diff, DateUtils.HOUR_IN_MILLIS);
                        else if (diff >= DateUtils.HOUR_IN_MILLIS)
                            nextTick = AppUtil.previousMultiple(diff, DateUtils.MINUTE_IN_MILLIS);
                        else if (diff >= 65000L)
                            nextTick = AppUtil.previousMultiple(diff, DateUtils.MINUTE_IN_MILLIS);
                        else
                            nextTick = diff - 1000L;

                        // The delay is the gap between the remaining time and the chosen nextTick.
                        activity.handler.sendEmptyMessageDelayed(102, diff - nextTick);
                    } else {
                        // For up to 15 seconds past the ring time it keeps ticking every second
                        // with the same target. After that it reloads the next ring time before
                        // the next tick.
                        if (now > activity.nextRingTime + 15000L) {
                            activity.loadNextRingTime();
                            activity.handler.sendEmptyMessageDelayed(102, 1000L);
                        } else {
                            activity.handler.sendEmptyMessageDelayed(102, 1000L);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
}
