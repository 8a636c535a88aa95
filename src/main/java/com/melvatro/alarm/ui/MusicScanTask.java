package com.melvatro.alarm.ui;

import android.os.AsyncTask;

import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import dalrivik.AlarmFileStore;
import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

/**
 * Scans storage for audio files that are not saved yet. Found paths go to the selector list in
 * batches while the scan is still running.
 */
class MusicScanTask extends AsyncTask {
    final MusicSelectorActivity activity;
    private List<File> dirs = new ArrayList<>();
    /**
     * Holds the normalized names (spaces removed) of saved tracks and of files already found. A
     * file whose name is in this set is skipped.
     */
    private HashSet<String> savedNames = new HashSet<>();
    private int foundCount = 0;
    /**
     * Paths found since the last published batch. It never holds more than five.
     */
    private ArrayList<String> pendingPaths = new ArrayList<>();

    MusicScanTask(MusicSelectorActivity musicselectoractivity) {
        activity = musicselectoractivity;
    }

    /**
     * Handles one directory level. It queues matching files in each directory of list and returns
     * their subdirectories as the next level. Subdirectories that contain a .nomedia file are left
     * out. If listFiles returns null for a directory, its contents are skipped.
     */
    private List<File> scanDirs(List<File> list) {
        List<File> list1 = new ArrayList<>();
        File file;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            file = (File) iterator.next();
            File files[] = file.listFiles();
            if (files != null) {
                File children[] = files;
                int i = children.length;
                for (int j = 0; j < i; j++) {
                    File file1 = children[j];
                    if (!file1.isDirectory()) {
                        String extensions[] = MusicSelectorActivity.supportedExtensions;
                        int k = extensions.length;
                        int l = 0;
                        while (l < k) {
                            String s = extensions[l];
                            // This is a case-sensitive suffix test. The first matching extension
                            // queues the file once.
                            if (file1.getName().endsWith(s)) {
                                queueMusic(file1);
                                break;
                            }
                            l++;
                        }
                    } else
                    if (!(new File(file1, ".nomedia")).exists())
                        list1.add(file1);
                }

            }
        }

        // A directory is dropped only when its path compares equal, because File.equals compares
        // path names.
        list1.remove(AlarmFileStore.musicAlarmDir);
        list1.remove(activity.androidDir);
        list1.remove(activity.touchPalDir);
        return list1;
    }

    /**
     * Adds the name of every stored track, with spaces removed, so those files are not offered
     * again. Nothing is loaded if the database does not open.
     */
    private void loadSavedNames() {
        if (MusicAlarmDao.open()) {
            List<MusicTrack> list = MusicAlarmDao.getAllMusic();
            if (list != null) {
                MusicTrack musicTrack;
                for (Iterator iterator = list.iterator(); iterator.hasNext(); savedNames.add(musicTrack.getName().replace(" ", "")))
                    musicTrack = (MusicTrack) iterator.next();

            }
        }
    }

    // Queues the files of the root and collects its first level of sub directories
    private void addScanRoot(File file) {
        dirs.add(file);
        for (int i = 1; i < 2; i++) {
            dirs = scanDirs(dirs);
        }
    }

    /**
     * Cancellation is checked only between top-level directories, not inside one.
     */
    private void findMusic() {
        File file;
        long l = System.currentTimeMillis();
        AppLog.logInfo("musicalarm", "begin to find");
        for (Iterator iterator = dirs.iterator(); iterator.hasNext(); scanDir(file)) {
            file = (File) iterator.next();
            if (isCancelled()) {
                AppLog.logInfo("musicalarm", "cancelled to find");
                return;
            }
        }

        long l1 = System.currentTimeMillis();
        AppLog.logInfo("musicalarm", (new StringBuilder()).append("finish to find. total ").append(foundCount).append("musics. spends ").append(l1 - l).append("mills").toString());
    }

    /**
     * Recurses into every subdirectory without a .nomedia file, so that file hides its whole
     * subtree.
     */
    private void scanDir(File file) {
        File files[] = file.listFiles();
        if (files != null) {
            File children[] = files;
            int i = children.length;
            for (int j = 0; j < i; j++) {
                File file1 = children[j];
                if (!file1.isDirectory()) {
                    String extensions[] = MusicSelectorActivity.supportedExtensions;
                    int k = extensions.length;
                    int l = 0;
                    while (l < k) {
                        String s = extensions[l];
                        if (file1.getName().endsWith(s)) {
                            queueMusic(file1);
                            break;
                        }
                        l++;
                    }
                } else
                if (!(new File(file1, ".nomedia")).exists())
                    scanDir(file1);
            }

        }
    }

    // Skips tiny and already saved files; found paths are published in batches of five
    private void queueMusic(File file) {
        // Files of 1024 bytes or less are ignored.
        if (file.length() > 1024L) {
            String s = file.getName();
            int i = s.lastIndexOf('.');
            if (i != -1)
                s = s.substring(0, i);
            // String.replace is literal, so the brackets are plain text. Example: "My Song
            // [mqms].mp3" becomes "MySong".
            String s1 = s.replace("[mqms]", "").replace("[mqms2]", "").replace(" ", "");
            if (!savedNames.contains(s1)) {
                foundCount = 1 + foundCount;
                // Recording the name here also drops later files with the same normalized name in
                // this scan.
                savedNames.add(s1);
                pendingPaths.add(file.getAbsolutePath());
            }
            if (pendingPaths.size() >= 5) {
                // A copy is published because pendingPaths is cleared and refilled while the UI
                // thread may still read the batch.
                publishProgress(new ArrayList[]{
                    (ArrayList) pendingPaths.clone()
                });
                pendingPaths.clear();
                return;
            }
        }
    }

    /**
     * paths[0] is the scan root. Saved names must be loaded before any file is queued.
     */
    protected Integer runScan(String... paths) {
        loadSavedNames();
        addScanRoot(new File(paths[0]));
        findMusic();
        return Integer.valueOf(foundCount);
    }

    protected void finishScan(Integer integer) {
        dirs.clear();
        savedNames.clear();
        foundCount = 0;
        // Flushes the last batch of fewer than five paths, which queueMusic never publishes.
        if (pendingPaths.size() > 0) {
            addMusicBatch(new ArrayList[] {
                (ArrayList) pendingPaths.clone()
            });
            pendingPaths.clear();
        }
        // updateCounts gets false here and true while batches are arriving.
        activity.updateCounts(false, activity.musicAdapter.folders.size(), activity.musicAdapter.selected.size());
    }

    /**
     * Only batches[0] is read. The adapter is notified once per batch, not once per path.
     */
    protected void addMusicBatch(ArrayList... batches) {
        String s;
        for (Iterator iterator = batches[0].iterator(); iterator.hasNext(); activity.musicAdapter.addPath(s))
            s = (String) iterator.next();

        activity.musicAdapter.notifyDataSetChanged();
        activity.updateCounts(true, activity.musicAdapter.folders.size(), activity.musicAdapter.selected.size());
    }

    @Override
    protected Object doInBackground(Object params[]) {
        // The cast requires execute to receive a String[].
        return runScan((String[])params);
    }

    @Override
    protected void onPostExecute(Object obj) {
        finishScan((Integer)obj);
    }

    @Override
    protected void onCancelled(Object obj) {
        // A cancelled scan still flushes its last batch, on the UI thread as onPostExecute does.
        finishScan((Integer)obj);
    }

    @Override
    protected void onPreExecute() {
        // Starts from empty state and zero counts before the background scan begins.
        dirs.clear();
        savedNames.clear();
        foundCount = 0;
        pendingPaths.clear();
        activity.updateCounts(true, 0, 0);
    }

    @Override
    protected void onProgressUpdate(Object values[]) {
        addMusicBatch((ArrayList[])values);
    }
}
