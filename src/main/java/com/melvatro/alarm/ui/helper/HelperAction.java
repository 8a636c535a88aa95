/*
 * Pairs an intent with a button label. The label is resolved once, at construction, from a string
 * resource through the application context.
 */
package com.melvatro.alarm.ui.helper;

import android.content.Intent;

import com.melvatro.alarm.MainApplication;

public class HelperAction {
    private Intent intent = null;
    private String text = null;

    public HelperAction(Intent intent, int resId) {
        this.intent = intent;
        this.text = MainApplication.getAppContext().getResources().getString(resId);
    }

    public Intent getIntent() {
        return intent;
    }

    public String getText() {
        return text;
    }
}
