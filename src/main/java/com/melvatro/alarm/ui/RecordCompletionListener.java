/*
 * Stops the record screen's playback once the MediaPlayer reaches the end of its source.
 */
package com.melvatro.alarm.ui;

import android.media.MediaPlayer;

class RecordCompletionListener implements MediaPlayer.OnCompletionListener {
    final RecordActivity activity;

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.stopPlayback();
    }

    RecordCompletionListener(RecordActivity activity) {
        this.activity = activity;
    }
}
