/*
 * Starts the intent of one helper action when its button is tapped. Any exception from starting
 * the activity, such as no matching activity, is logged under "alarmapp" and the screen stays
 * open.
 */
package com.melvatro.alarm.ui.helper;

import android.view.View;

import dalrivik.AppLog;

class ActionClickListener implements View.OnClickListener {
    final HelpActivity activity;
    final HelperAction action;

    ActionClickListener(HelpActivity activity, HelperAction action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.startActivity(action.getIntent());
        } catch (Exception e) {
            AppLog.logException("alarmapp", "", e);
        }
    }
}
