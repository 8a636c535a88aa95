/*
 * Drives the recording screen's once-a-second status update.
 */
package com.melvatro.alarm.ui;

import android.os.Handler;
import android.os.Message;

class RecordTickHandler extends Handler {
    final RecordActivity activity;

    /**
     * Each 110 message updates the text before it increments elapsedSeconds and posts the next 110
     * one second later, so a single sent message starts a repeating tick.
     */
    public void handleMessage(Message message) {
        switch (message.what) {
            case 110:
                activity.updateStatusText();
                activity.elapsedSeconds++;
                activity.handler.sendEmptyMessageDelayed(110,
                        1000L);
                return;
        }
    }

    RecordTickHandler(RecordActivity activity) {
        this.activity = activity;
    }
}
