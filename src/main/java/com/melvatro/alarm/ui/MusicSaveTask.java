/*
 * Saves chosen file paths as local music tracks in the background and reports the result on the UI
 * thread. saveMusics inserts one row per path with fresh ids and cleaned display names and returns
 * the number of failed inserts. showResult shows a toast when any insert failed and then finishes
 * the selector activity.
 */
package com.melvatro.alarm.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;
import java.util.List;

import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

class MusicSaveTask extends AsyncTask<List<String>, Void, Integer> {
    final MusicSelectorActivity activity;

    MusicSaveTask(MusicSelectorActivity activity) {
        this.activity = activity;
    }

    protected Integer saveMusics(List<String>... lists) {
        int failCount;
        List<String> list = lists[0];
        // A null list counts as nothing to save; if the database does not open, every path counts
        // as failed.
        if (list == null) {
            failCount = 0;
        } else {
            if (!MusicAlarmDao.open()) {
                failCount = list.size();
            } else {
                // One track object is reused; only id, name and file name change per insert.
                MusicTrack musicTrack = new MusicTrack();
                musicTrack.setAlbum(" ");
                musicTrack.setComposer(" ");
                musicTrack.setCopyright("");
                musicTrack.setLeftTime(5);
                musicTrack.setLocal(true);
                musicTrack.setType(0);
                // Ids start at max id + 1 but never below 65535. A max of 10 gives 65535, 65536
                // and so on; a max of 70000 gives 70001.
                int nextId = MusicAlarmDao.maxMusicId() + 1;
                if (nextId < 65535) {
                    nextId = 65535;
                }
                failCount = 0;
                AppLog.logInfo("musicalarm", "begin to save musics");
                for (String path : list) {
                    // Cancelling stops before the next insert and returns the failures so far;
                    // AsyncTask then calls onCancelled instead of onPostExecute, so showResult
                    // does not run.
                    if (isCancelled()) {
                        AppLog.logInfo("musicalarm", "cancel to save music");
                        return failCount;
                    }
                    musicTrack.setId(nextId);
                    String name = new File(path).getName();
                    int dotIndex = name.lastIndexOf('.');
                    if (dotIndex != -1) {
                        name = name.substring(0, dotIndex);
                    }
                    // The display name is the file name without its extension, with the [mqms] and
                    // [mqms2] markers removed, double spaces joined and the ends trimmed: Song
                    // A[mqms].mp3 becomes Song A.
                    musicTrack.setName(name.replace("[mqms]", "").replace("[mqms2]", "").replace("  ", " ").trim());
                    // The file name keeps the full path, which resolvePath returns for local tracks.
                    musicTrack.setFileName(path);
                    if (!MusicAlarmDao.insertMusic(musicTrack)) {
                        failCount++;
                    }
                    // The id advances even after a failed insert, so each path uses its own id.
                    nextId++;
                }
                AppLog.logInfo("musicalarm", "finished save musics. failed=" + failCount);
            }
        }
        return failCount;
    }

    protected void showResult(Integer failCount) {
        // The activity is finished whatever the count.
        if (failCount <= 0) {
            AppLog.logInfo("musicalarm", "all saved success");
        } else {
            AppLog.logError("musicalarm", failCount + " musics saved failed");
            Toast.makeText(activity, activity.getResources().getString(R.string.add_music_failed, failCount),
                    Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }

    @Override
    protected Integer doInBackground(List<String>... lists) {
        return saveMusics(lists);
    }

    @Override
    protected void onPostExecute(Integer failCount) {
        showResult(failCount);
    }
}
