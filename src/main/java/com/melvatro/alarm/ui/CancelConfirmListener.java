package com.melvatro.alarm.ui;

import android.content.DialogInterface;

import dalrivik.Navigator;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final AlarmEditorBase activity;

    public void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
        // Yes leaves for the alarm list.
        case DialogInterface.BUTTON_POSITIVE:
            dialoginterface.dismiss();
            Navigator.openListAlarm(activity);
            break;
        // No only closes the dialog, and editing continues.
        case DialogInterface.BUTTON_NEGATIVE:
            dialoginterface.dismiss();
            break;
        }
    }

    CancelConfirmListener(AlarmEditorBase alarmeditorbase) {
        activity = alarmeditorbase;
    }
}
