package com.melvatro.alarm.ui;

import android.media.MediaPlayer;

import dalrivik.AppLog;
import dalrivik.AppUtil;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final MusicPlayerBase player;

    public boolean onError(MediaPlayer mediaplayer, int i, int j) {
        String s = (new StringBuilder()).append(mediaplayer.toString()).append(",").append(i).append(",").append(j).toString();
        // In debug mode the error crashes the app instead of being logged.
        if (AppUtil.debugMode)
            throw new RuntimeException(s);
        AppLog.logError("musicalarm", (new StringBuilder()).append("error when play music.").append(s).toString());
        // Returning false makes MediaPlayer call the completion listener next, which advances the
        // alarm.
        return false;
    }

    PlayerErrorListener(MusicPlayerBase musicplayerbase) {
        player = musicplayerbase;
    }
}
