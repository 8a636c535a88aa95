/*
 * Starts the alarm compute service for a welcome activity on message 101.
 */
package com.melvatro.alarm.ui;

import android.os.Handler;
import android.os.Message;

import dalrivik.Navigator;

class RefreshHandler extends Handler {
    final WelcomeActivity welcomeActivity;

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 101:
                // Removing the queued 101 messages first collapses a burst into one start: three
                // posted together start the service once.
                welcomeActivity.refreshHandler.removeMessages(101);
                Navigator.startAlarmComputeService(welcomeActivity);
                break;
        }
    }

    RefreshHandler(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }
}
