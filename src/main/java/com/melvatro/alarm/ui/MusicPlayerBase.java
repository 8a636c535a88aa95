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
     * Reuses a single player. stop and reset return it to idle so a new data source can be set.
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
     * Returns true only when playback actually started. Failures are logged, not thrown.
     */
    protected boolean playRawResource(int i) {
        boolean flag = false;
        resetPlayer();
        AssetFileDescriptor assetfiledescriptor = null;
        try {
            assetfiledescriptor = getResources().openRawResourceFd(i);
            if (assetfiledescriptor == null) {
                AppLog.logError("musicalarm", (new StringBuilder()).append("open prelude or ringtone error.rawid=").append(i).toString());
            } else {
                // Closing the descriptor in finally is fine once setDataSource returns, because
                // the player keeps its own handle.
                player.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
                player.setOnCompletionListener(createCompletionListener());
                player.setOnErrorListener(errorListener);
                // Listeners are attached before start so an early completion or error is not
                // missed.
                player.prepare();
                player.start();
                flag = true;
            }
        } catch (Exception exception) {
            AppLog.logException("musicalarm", "", exception);
        } finally {
            if (assetfiledescriptor != null) {
                try {
                    assetfiledescriptor.close();
                } catch (Exception exception1) {
                    AppLog.logException("musicalarm", "", exception1);
                }
            }
        }
        return flag;
    }

    /**
     * Returns false for a null path, a missing file or any playback exception.
     */
    protected boolean playFile(String s) {
        boolean flag1 = false;
        if (s != null) {
            resetPlayer();
            try {
                File file = new File(s);
                if (file.exists()) {
                    AppLog.logDebug("musicalarm", (new StringBuilder()).append("play ").append(s).toString());
                    player.setDataSource(file.getAbsolutePath());
                    player.setOnCompletionListener(createCompletionListener());
                    player.setOnErrorListener(errorListener);
                    player.prepare();
                    player.start();
                    flag1 = true;
                }
            } catch (Exception exception) {
                AppLog.logException("musicalarm", "", exception);
            }
        }
        return flag1;
    }

    protected void releasePlayer() {
        if (player != null) {
            AppLog.logDebug("musicalarm", "release player");
            player.stop();
            player.release();
            // Cleared so the next play call creates a fresh player.
            player = null;
        }
    }
}
