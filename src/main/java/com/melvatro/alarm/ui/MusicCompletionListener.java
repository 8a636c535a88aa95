/*
 * When playback finishes, stops the playing animation on the icon that the playing track's row now
 * shows and clears the activity's now-playing state. Does nothing if no track is marked as
 * playing.
 */
package com.melvatro.alarm.ui;

import android.media.MediaPlayer;

class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    final MusicBoxActivity activity;

    MusicCompletionListener(MusicBoxActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (activity.playingHolder != null) {
            // reset the animation
            activity.hidePlayingAnimation(activity.playingHolder.icon);
            activity.playingHolder = null;
        }
    }
}
