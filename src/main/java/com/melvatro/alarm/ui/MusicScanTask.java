/*
 * Finds music files under a root folder in the background and feeds them to the selector's adapter
 * in batches. It first loads the names of stored tracks so that known files are skipped. It then
 * lists the root, drops some excluded first-level folders and walks the rest recursively, skipping
 * folders that hold a .nomedia file. Found paths collect in pendingPaths and are published five at
 * a time, and the remainder is flushed when the task ends or is cancelled.
 */
package com.melvatro.alarm.ui;

import android.os.AsyncTask;

import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dalrivik.AlarmFileStore;
import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

class MusicScanTask extends AsyncTask<String, ArrayList<String>, Integer> {
    final MusicSelectorActivity activity;
    private List<File> dirs = new ArrayList<>();
    /**
     * Normalized names of stored and already found files; a name found twice is queued only once.
     */
    private HashSet<String> savedNames = new HashSet<>();
    private int foundCount = 0;
    /**
     * Paths found but not yet published; it holds fewer than five between calls to queueMusic.
     */
    private ArrayList<String> pendingPaths = new ArrayList<>();

    MusicScanTask(MusicSelectorActivity activity) {
        this.activity = activity;
    }

    /**
     * Queues the supported files directly inside each given folder. Returns their sub folders that
     * have no .nomedia file, minus the music alarm folder and the activity's androidDir and
     * touchPalDir; File.equals compares path names, so only the same path form is removed.
     */
    private List<File> scanDirs(List<File> list) {
        List<File> subDirs = new ArrayList<>();
        for (File dir : list) {
            File files[] = dir.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (!child.isDirectory()) {
                        for (String extension : MusicSelectorActivity.supportedExtensions) {
                            if (child.getName().endsWith(extension)) {
                                queueMusic(child);
                                break;
                            }
                        }
                    } else
                    if (!(new File(child, ".nomedia")).exists())
                        subDirs.add(child);
                }

            }
        }

        subDirs.remove(AlarmFileStore.musicAlarmDir);
        subDirs.remove(activity.androidDir);
        subDirs.remove(activity.touchPalDir);
        return subDirs;
    }

    /**
     * Adds the name of every stored track, with spaces removed, so those files are not offered
     * again. Nothing is loaded if the database does not open.
     */
    private void loadSavedNames() {
        if (MusicAlarmDao.open()) {
            List<MusicTrack> list = MusicAlarmDao.getAllMusic();
            if (list != null) {
                for (MusicTrack musicTrack : list)
                    savedNames.add(musicTrack.getName().replace(" ", ""));
            }
        }
    }

    // Queues the files of the root and collects its first level of sub directories
    private void addScanRoot(File file) {
        dirs.add(file);
        // The loop body runs exactly once, with i equal to 1.
        for (int i = 1; i < 2; i++) {
            dirs = scanDirs(dirs);
        }
    }

    /**
     * Walks every collected folder in full; cancellation is checked only between top-level
     * folders, so a folder that has started is finished first.
     */
    private void findMusic() {
        long begin = System.currentTimeMillis();
        AppLog.logInfo("musicalarm", "begin to find");
        for (File dir : dirs) {
            if (isCancelled()) {
                AppLog.logInfo("musicalarm", "cancelled to find");
                return;
            }
            scanDir(dir);
        }

        long end = System.currentTimeMillis();
        AppLog.logInfo("musicalarm", "finish to find. total " + foundCount + "musics. spends " + (end - begin) + "mills");
    }

    /**
     * Recursive walk with the same extension and .nomedia rules as scanDirs, but without the
     * excluded folders; extensions are matched case-sensitively with endsWith.
     */
    private void scanDir(File dir) {
        File files[] = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                if (!child.isDirectory()) {
                    for (String extension : MusicSelectorActivity.supportedExtensions) {
                        if (child.getName().endsWith(extension)) {
                            queueMusic(child);
                            break;
                        }
                    }
                } else
                if (!(new File(child, ".nomedia")).exists())
                    scanDir(child);
            }

        }
    }

    // Skips tiny and already saved files; found paths are published in batches of five
    private void queueMusic(File file) {
        // Files of 1024 bytes or less are ignored. The normalized name drops the extension, both
        // markers and every space, matching loadSavedNames: a stored Song A and a file Song
        // A[mqms].mp3 both give SongA, so the file is skipped.
        if (file.length() > 1024L) {
            String name = file.getName();
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex != -1)
                name = name.substring(0, dotIndex);
            String normalizedName = name.replace("[mqms]", "").replace("[mqms2]", "").replace(" ", "");
            if (!savedNames.contains(normalizedName)) {
                foundCount = 1 + foundCount;
                savedNames.add(normalizedName);
                pendingPaths.add(file.getAbsolutePath());
            }
            if (pendingPaths.size() >= 5) {
                // A copy is published because this thread clears the list right away, while the UI
                // thread handles the batch later.
                publishProgress(new ArrayList<>(pendingPaths));
                pendingPaths.clear();
                return;
            }
        }
    }

    /**
     * Only the first path is used as the root.
     */
    protected Integer runScan(String... paths) {
        loadSavedNames();
        addScanRoot(new File(paths[0]));
        findMusic();
        return foundCount;
    }

    /**
     * Runs on the UI thread for both a normal end and a cancellation: it resets the run state,
     * flushes any remaining paths and reports the counts with false as the first argument, where
     * batches pass true.
     */
    protected void finishScan(Integer found) {
        dirs.clear();
        savedNames.clear();
        foundCount = 0;
        if (pendingPaths.size() > 0) {
            addMusicBatch(new ArrayList<>(pendingPaths));
            pendingPaths.clear();
        }
        activity.updateCounts(false, activity.musicAdapter.folders.size(), activity.musicAdapter.selected.size());
    }

    /**
     * Adds each path of the first batch to the adapter, redraws the list and reports the adapter's
     * folder and selection counts.
     */
    protected void addMusicBatch(ArrayList<String>... batches) {
        for (String path : batches[0])
            activity.musicAdapter.addPath(path);

        activity.musicAdapter.notifyDataSetChanged();
        activity.updateCounts(true, activity.musicAdapter.folders.size(), activity.musicAdapter.selected.size());
    }

    @Override
    protected Integer doInBackground(String... params) {
        return runScan(params);
    }

    @Override
    protected void onPostExecute(Integer found) {
        finishScan(found);
    }

    @Override
    protected void onCancelled(Integer found) {
        // A cancelled scan still flushes its last batch, on the UI thread as onPostExecute does.
        finishScan(found);
    }

    @Override
    protected void onPreExecute() {
        dirs.clear();
        savedNames.clear();
        foundCount = 0;
        pendingPaths.clear();
        activity.updateCounts(true, 0, 0);
    }

    @Override
    protected void onProgressUpdate(ArrayList<String>... values) {
        addMusicBatch(values);
    }
}
