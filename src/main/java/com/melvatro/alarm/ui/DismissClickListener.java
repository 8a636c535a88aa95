package com.melvatro.alarm.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AlarmEditorBase activity;

    public void onClick(DialogInterface dialoginterface, int i) {
        // Only closes the dialog; the editor stays open with its input.
        dialoginterface.dismiss();
    }

    DismissClickListener(AlarmEditorBase alarmeditorbase) {
        activity = alarmeditorbase;
    }
}
