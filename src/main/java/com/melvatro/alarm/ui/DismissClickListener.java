/*
 * Dialog listener that closes the dialog for any button; the editor uses it for its save-failure
 * alert.
 */
package com.melvatro.alarm.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AlarmEditorBase activity;

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DismissClickListener(AlarmEditorBase activity) {
        this.activity = activity;
    }
}
