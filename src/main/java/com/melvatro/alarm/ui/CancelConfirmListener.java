/*
 * Handles the editor's cancel-confirmation dialog: the positive button closes it and opens the
 * alarm list, and the negative button only closes it.
 */
package com.melvatro.alarm.ui;

import android.content.DialogInterface;

import dalrivik.Navigator;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final AlarmEditorBase activity;

    /**
     * Any other button value leaves the dialog open.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            dialog.dismiss();
            Navigator.openListAlarm(activity);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;
        }
    }

    CancelConfirmListener(AlarmEditorBase activity) {
        this.activity = activity;
    }
}
