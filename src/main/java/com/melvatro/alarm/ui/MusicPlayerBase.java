/*
 * Shared playback for activities that play sounds through a single MediaPlayer. Each play call
 * first goes through resetPlayer, which reuses the player or creates it. It then sets the source,
 * a fresh completion listener from the subclass and the shared error listener, prepares
 * synchronously and starts, reporting success as a boolean. releasePlayer frees the player and
 * clears the field, so the next play call builds a new one.
 */
package com.melvatro.alarm.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;

import dalrivik.AlarmFileStore;
import dalrivik.AppLog;

public abstract class MusicPlayerBase extends WelcomeActivity {

    protected MediaPlayer player = null;
    protected MediaPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);

    /**
     * Called on each play, so every playback gets its own completion listener from the subclass.
     */
    abstract MediaPlayer.OnCompletionListener createCompletionListener();

    /**
     * Local tracks store their full path as the file name. Other tracks are names under musicAlarmDir.
     * A null track gives null.
     */
    protected String resolvePath(MusicTrack track) {
        return track == null ? null : track.isLocal() ? track.getFileName()
                : new File(AlarmFileStore.musicAlarmDir, track.getFileName()).getAbsolutePath();
    }

    /**
     * Stops and resets a live player back to its idle state so that a new data source can be set;
     * with no player it creates one instead.
     */
    protected void resetPlayer() {
        if (player != null) {
            AppLog.logDebug("musicalarm", "reset player");
            player.stop();
            player.reset();
        } else {
            player = new MediaPlayer();
        }
    }

    /**
     * Plays a raw resource through its file descriptor range; any exception is logged and gives
     * false. The descriptor is closed in finally, after prepare has run or failed.
     */
    protected boolean playRawResource(int resId) {
        boolean started = false;
        resetPlayer();
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = getResources().openRawResourceFd(resId);
            if (descriptor == null) {
                AppLog.logError("musicalarm", "open prelude or ringtone error.rawid=" + resId);
            } else {
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                player.setOnCompletionListener(createCompletionListener());
                player.setOnErrorListener(errorListener);
                player.prepare();
                player.start();
                started = true;
            }
        } catch (Exception e) {
            AppLog.logException("musicalarm", "", e);
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (Exception e) {
                    AppLog.logException("musicalarm", "", e);
                }
            }
        }
        return started;
    }

    /**
     * A null path returns false without resetting, so any current playback goes on; a missing file
     * returns false after the reset.
     */
    protected boolean playFile(String path) {
        boolean started = false;
        if (path != null) {
            resetPlayer();
            try {
                File file = new File(path);
                if (file.exists()) {
                    AppLog.logDebug("musicalarm", "play " + path);
                    player.setDataSource(file.getAbsolutePath());
                    player.setOnCompletionListener(createCompletionListener());
                    player.setOnErrorListener(errorListener);
                    player.prepare();
                    player.start();
                    started = true;
                }
            } catch (Exception e) {
                AppLog.logException("musicalarm", "", e);
            }
        }
        return started;
    }

    protected void releasePlayer() {
        if (player != null) {
            AppLog.logDebug("musicalarm", "release player");
            player.stop();
            player.release();
            player = null;
        }
    }
}
