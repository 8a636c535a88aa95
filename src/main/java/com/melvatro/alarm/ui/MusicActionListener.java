/*
 * Handles taps on a track row in the music box: Praise and Unlike raise or lower the track's left
 * time, and a long press with Trash asks for confirmation before deleting. A left-time change
 * updates the track, the list and the totals at once, while the db write is deferred through a
 * delayed 108 message to the activity's handler. Deletion goes through ConfirmRemoveListener,
 * which calls deleteMusic to remove the db row, the file for non-local tracks, and the list entry.
 */
package com.melvatro.alarm.ui;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;

import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

class MusicActionListener implements View.OnClickListener, View.OnLongClickListener {
    final MusicBoxActivity activity;
    MusicTrack music = null;
    private MusicAction action = null;
    /**
     * Row index captured when the adapter bound this listener. deleteMusic removes the list entry
     * at this index.
     */
    private int position = -1;

    public MusicActionListener(MusicBoxActivity activity_, MusicTrack music_, MusicAction action_, int position_) {
        this.activity = activity_;
        music = music_;
        action = action_;
        position = position_;
    }

    private void confirmRemove() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.confirm_remove_music));
        alertDialog.setMessage(music.getName());
        ConfirmRemoveListener onConfirmed = new ConfirmRemoveListener(this);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.yes), onConfirmed);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel_no), onConfirmed);
        alertDialog.show();
    }

    private void adjustLeftTimes(boolean isIncrease) {
        int oldLeftTimes = music.getLeftTime();
        int leftTimes = activity.adjustLeftTime(music, isIncrease);

        // update left-times
        music.setLeftTime(leftTimes);
        activity.musicAdapter.notifyDataSetChanged();

        // The total moves by the difference only: a change from 3 to 4 adds 1 to totalLeftTime.
        activity.totalLeftTime += leftTimes - oldLeftTimes;
        activity.updateStatistics();

        int musicId = music.getId();
        // remove previous message to save updating time
        activity.handler.removeMessages(108, musicId);

        // update the db one second later
        Message msg = activity.handler.obtainMessage(108, musicId);
        // When the message fires, the handler reads the track id from obj and the new count from
        // arg1.
        msg.arg1 = leftTimes;
        activity.handler.sendMessageDelayed(msg, 1000L);
    }

    /**
     * Remove the current music from favourite list
     */
    final void deleteMusic() {
        if (MusicAlarmDao.open()) {
            // A failed db delete stops here, so the file, the list and the counters are left
            // untouched.
            if (!MusicAlarmDao.deleteMusic(music.getId())) {
                AppLog.logError("melvatro", "delete music in db failed. " + music.getFileName());
                return;
            }

            // remove the file as well
            if (!music.isLocal()) {
                File fileToRemove = new File(activity.resolvePath(music));
                if (fileToRemove.exists() && !fileToRemove.delete())
                    AppLog.logError("melvatro", "delete music file failed." + music.getFileName());
            }

            // remove from list
            activity.musicAdapter.removeItem(position);
            activity.musicAdapter.notifyDataSetChanged();

            // update statistic info
            activity.musicCount--;
            activity.totalLeftTime -= music.getLeftTime();
            activity.updateStatistics();
        }
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case Unlike:
                adjustLeftTimes(false);
                break;
            case Praise:
                adjustLeftTimes(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only for Trash, which tells Android the long press was handled so no click
        // follows it. As a result, the trash area's Unlike click does not also fire.
        boolean consumed = false;
        switch (action) {
            case Trash:
                consumed = true;

                // delete
                confirmRemove();
                break;
            default:
                break;
        }

        return consumed;
    }
}
