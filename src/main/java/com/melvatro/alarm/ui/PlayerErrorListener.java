/*
 * MediaPlayer error listener for the player activities: in debug mode it throws with the player,
 * error code and extra; otherwise it logs them and returns false, so MediaPlayer then calls the
 * completion listener.
 */
package com.melvatro.alarm.ui;

import android.media.MediaPlayer;

import dalrivik.AppLog;
import dalrivik.AppUtil;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final MusicPlayerBase player;

    public boolean onError(MediaPlayer mp, int what, int extra) {
        String s = mp.toString() + "," + what + "," + extra;
        if (AppUtil.debugMode)
            throw new RuntimeException(s);
        AppLog.logError("musicalarm", "error when play music." + s);
        return false;
    }

    PlayerErrorListener(MusicPlayerBase player) {
        this.player = player;
    }
}
