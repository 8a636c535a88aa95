/*
 * Handles both buttons of the remove-track dialog. On confirm it stops playback if that track is
 * playing and then deletes it, and the dialog is dismissed for any choice.
 */
package com.melvatro.alarm.ui;

import android.content.DialogInterface;

class ConfirmRemoveListener implements DialogInterface.OnClickListener {
    final MusicActionListener listener;

    ConfirmRemoveListener(MusicActionListener listener_) {
        this.listener = listener_;
    }

    public void onClick(DialogInterface dialog, int choice) {
        switch (choice) {
            // If the track being removed is the one playing, playback stops before the delete.
            case DialogInterface.BUTTON_POSITIVE:
                // Tracks are matched by id, not by object identity.
                if (listener.activity.playingHolder != null
                        && listener.activity.playingHolder.music.getId() == listener.music.getId()) {
                    // playing -> stop
                    listener.activity.stopPlaying();
                }
                listener.deleteMusic();
                break;
            default:// CANCEL
                break;
        }
        dialog.dismiss();
    }
}
