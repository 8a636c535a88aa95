/*
 * Downloads music tracks into the local pool. onHandleIntent opens the database, loads settings
 * into the settings field, refreshes the stored max play count at most weekly, then runs
 * downloadMusics. The number of tracks to fetch comes from how full the pool is and the network
 * type, then is cut by a monthly mobile-data quota and by free external storage. Each track is
 * fetched by id from MusicWebServiceClient, saved as a file and inserted into the database. The id
 * being pulled and its attempt count live in UserIdPrefs, so a failed id is retried in later runs,
 * up to four attempts, before it is dropped.
 */
package com.melvatro.alarm.service.music;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.text.format.DateUtils;

import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicPoolConfig;
import com.melvatro.alarm.domain.MusicTrack;

import java.util.Calendar;

import dalrivik.AlarmFileStore;
import dalrivik.AppLog;
import dalrivik.DeviceCompat;
import dalrivik.MusicAlarmDao;
import dalrivik.NetworkUtil;
import dalrivik.UserIdPrefs;

/**
 * 拉取音乐
 */
public class MusicPullService extends IntentService {

    /**
     * Null until onHandleIntent loads it; countMusicNeeded and limitCountByQuota read it, so they
     * must run after that.
     */
    private MusicPoolConfig settings = null;

    public MusicPullService() {
        super(MusicPullService.class.getSimpleName());
        setIntentRedelivery(true);
    }

    /**
     * 受当前的网络连接状态及流量限制约束，该次连接所允许的拉取的最大音乐数量
     */
    private int limitCountByQuota(int musicCount) {
        if (musicCount <= 0) {
            return 0;
        } else if (NetworkUtil.isWifiConnected()) {
            return musicCount;
        } else if (NetworkUtil.isMobileConnected()) {
            // 流量限制,按月流量限制每月从1号起算
            // 那个月就计那个月的量,下月则从0开始计算
            long limitData = settings.getMaxDataMBPerMonth();
            // Converted to bytes to compare with the stored used-byte count; each remaining
            // megabyte then allows one track. Example: a 30 MB limit with 25 MB used gives 30 - 25
            // = 5, so at most 5 tracks.
            limitData = limitData * 1024 * 1024;
            Calendar calendar = Calendar.getInstance();
            // Year and zero-based month joined by an underscore. A stored sign that differs means
            // a new month, so the used count restarts at 0.
            String sign = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH);
            String currentMonth = UserIdPrefs.getPreference("current_month", null);
            if (currentMonth == null || !currentMonth.equals(sign)) {
                UserIdPrefs.savePreference("current_month", sign);
                UserIdPrefs.savePreference("current_used_data", "0");
                return (int) Math.min(musicCount, limitData / (1024 * 1024));
            } else {
                try {
                    long usedData = Long.parseLong(UserIdPrefs.getPreference("current_used_data", "0"));
                    if (limitData <= usedData) {
                        return 0;
                    } else {
                        return (int) Math.min((limitData - usedData) / (1024 * 1024), musicCount);
                    }
                } catch (Exception e) {
                    UserIdPrefs.savePreference("current_used_data", "0");
                    return (int) Math.min(musicCount, limitData / (1024 * 1024));
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Each pass handles one id: the stored failed id if there is one, otherwise a new id from the
     * server. Passes that give up on an id or receive the empty track still use up one of
     * needCount.
     */
    private synchronized void downloadMusics() {
        int needCount = countMusicNeeded();
        needCount = limitCountByQuota(needCount);
        needCount = limitCountByStorage(needCount);

        AppLog.logInfo("wakeapp", "to download " + needCount + " music");
        MusicWebServiceClient musicWebServiceClient = new MusicWebServiceClient();
        for (int i = 1; i <= needCount; ++i) {
            if (!NetworkUtil.isOnline()) {
                break;
            }

            int musicId = getLastFailedMusicId();
            int retryTimes = getRetryTimes();
            if (musicId <= 0) {
                musicId = musicWebServiceClient.getNextMusicIdForUser();
                retryTimes = 1;
                if (musicId <= 0) {
                    AppLog.logError("wakeapp", "get next music id error, id=" + musicId);
                    return;
                }
            } else {
                if (retryTimes <= 0) {
                    retryTimes = 1;
                } else {
                    // A fresh id starts at attempt 1, and a resumed id has its count incremented.
                    // Example: a stored count of 4 becomes 5, which exceeds 4. It is then set back
                    // to 4 for the log, the id and count are cleared, and the loop moves on.
                    if (++retryTimes > 4) {
                        --retryTimes;
                        AppLog.logError("wakeapp", "pull " + musicId + " failed " + retryTimes + " times, we give up");
                        clearLastFailedMusicId();
                        clearRetryTimes();
                        continue;
                    }
                }
            }

            // A track already stored locally ends the whole run, not just this pass.
            if (MusicAlarmDao.existsMusic(musicId)) {
                AppLog.logError("wakeapp", musicId + " exists in local file system, no need to download again");
                clearLastFailedMusicId();
                clearRetryTimes();
                break;
            }

            // Saved before the network pull. If the pull fails, the save fails or the process
            // dies, the next run resumes this id with its count raised.
            setLastFailedMusicId(musicId);
            setRetryTimes(retryTimes);
            if (!NetworkUtil.isOnline()) {
                AppLog.logError("wakeapp", "we get the music id but error to pull music data. disconnected");
                return;
            }

            MusicTrack musicTrack = musicWebServiceClient.pullMusic(musicId);
            if (musicTrack == null) {
                AppLog.logError("wakeapp", "pull music is null, id=" + musicId);
                break;
            }

            // The server's empty track counts as handled: the id is cleared, and no data, file or
            // row is recorded.
            if (musicTrack.getId() == MusicTrack.EMPTY.getId()) {
                clearLastFailedMusicId();
                clearRetryTimes();
                continue;
            }

            // Counted before saving, so bytes already downloaded count toward the quota even if
            // saving fails.
            recordUsedData(musicTrack);
            if (!AlarmFileStore.saveAlarm(musicTrack)) {
                AppLog.logError("wakeapp", "save music failed. " + musicTrack.toString());
                break;
            }

            if (!MusicAlarmDao.insertMusic(musicTrack)) {
                AppLog.logError("wakeapp", "inserted music failed " + musicTrack.toString());
                break;
            }

            clearLastFailedMusicId();
            clearRetryTimes();
            AppLog.logInfo("wakeapp", "success download music." + musicTrack.toString());
        }
    }

    /**
     * Only mobile downloads count. The track's audio byte length is added to this month's total,
     * and a new month or an unparseable total restarts the total at this track's size.
     */
    private void recordUsedData(MusicTrack musicTrack) {
        if (NetworkUtil.isMobileConnected()) {
            Calendar calendar = Calendar.getInstance();
            String sign = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH);
            String currentMonth = UserIdPrefs.getPreference("current_month", null);
            if (currentMonth == null || !sign.equals(currentMonth)) {
                UserIdPrefs.savePreference("current_month", sign);
                UserIdPrefs.savePreference("current_used_data", "" + musicTrack.getAudioData().length);
            } else {
                try {
                    UserIdPrefs.savePreference("current_used_data",
                            "" + (Long.parseLong(UserIdPrefs.getPreference("current_used_data", "0")) + musicTrack.getAudioData().length));
                } catch (Exception e) {
                    AppLog.logDebug("wakeapp", "", e);
                    UserIdPrefs.savePreference("current_used_data", "" + musicTrack.getAudioData().length);
                }
            }
        }
    }

    /**
     * 根据网络连接情况（wifi/移动数据 or none）和本地还可播放的音乐数量，来决定需要拉取几首音乐
     *
     * @return 需要拉取的音乐的数量，至少为0
     */
    private int countMusicNeeded() {
        // A full pool gives 0 whatever the network. Otherwise Wi-Fi gives maxEachTime, and mobile
        // data gives 1 unless Wi-Fi only is set.
        int maxEachTime = settings.getMaxPullOneTime();
        int playableCount = MusicAlarmDao.countPlayableMusic();
        if (playableCount >= settings.getPoolSize()) {
            AppLog.logInfo("wakeapp", "music count is enough, " + playableCount + ">=" + settings.getPoolSize());
            return 0;
        } else if (NetworkUtil.isWifiConnected()) {
            return maxEachTime;
        } else if (NetworkUtil.isMobileConnected() && !settings.isOnlyWifi()) {
            return 1;
        } else {
            return 0;
        }
    }

    private int limitCountByStorage(int targetCount) {
        if (targetCount <= 0) {
            return 0;
        }

        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        long size = DeviceCompat.getAvailableBytes(externalStorageDirectory);

        // Integer division: 10.9 MB free gives 10, so 10 MB or less available on external storage
        // blocks all downloads.
        if (size / (1024 * 1024) <= 10) {
            return 0;
        } else {
            return targetCount;
        }
    }

    /**
     * 获取上次拉取失败的音乐id
     */
    private int getLastFailedMusicId() {
        // Returns -1 when nothing is stored or the value is not an integer, and removes an
        // unparseable value.
        String lastFailedMusicId = UserIdPrefs.getPreference("last_music_id_pull_failed", null);
        if (lastFailedMusicId == null) {
            return -1;
        }

        int failedId;
        try {
            failedId = Integer.parseInt(lastFailedMusicId);
        } catch (Exception e) {
            AppLog.logDebug("wakeapp", "", e);
            UserIdPrefs.removePreference("last_music_id_pull_failed");
            return -1;
        }

        return failedId;
    }

    private void setLastFailedMusicId(int musicId) {
        UserIdPrefs.savePreference("last_music_id_pull_failed", "" + musicId);
    }

    /**
     * Same pattern as getLastFailedMusicId: returns -1 when absent or unparseable, and removes a
     * bad value.
     */
    private int getRetryTimes() {
        String retryTimes = UserIdPrefs.getPreference("retry_times_when_failed", null);
        if (retryTimes == null) {
            return -1;
        }

        int times;
        try {
            times = Integer.parseInt(retryTimes);
        } catch (Exception e) {
            AppLog.logDebug("wakeapp", "", e);
            UserIdPrefs.removePreference("retry_times_when_failed");
            return -1;
        }

        return times;
    }

    private void setRetryTimes(int retryTimes) {
        UserIdPrefs.savePreference("retry_times_when_failed", "" + retryTimes);
    }

    private void clearLastFailedMusicId() {
        UserIdPrefs.removePreference("last_music_id_pull_failed");
    }

    private void clearRetryTimes() {
        UserIdPrefs.removePreference("retry_times_when_failed");
    }

    /**
     * Refetches the max play count once a week. On a failed fetch, the timestamp is stored half a
     * week back, so the retry comes after half a week. Example: a failure at time T stores T minus
     * 3.5 days, so the next fetch is due at T plus 3.5 days. Any exception removes the timestamp,
     * so the next run fetches again.
     */
    private void updateMaxMusicPlayTimes() {
        try {
            long lastPullTime = Long.parseLong(UserIdPrefs.getPreference("last_timestamp_to_pull_max_music_play_times", "0"));
            long currentTime = System.currentTimeMillis();
            if (currentTime >= lastPullTime + DateUtils.WEEK_IN_MILLIS) {
                MusicWebServiceClient service = new MusicWebServiceClient();
                int maxPlayTimes = service.fetchMaxMusicPlayTimes();
                if (maxPlayTimes <= 0) {
                    UserIdPrefs.savePreference("last_timestamp_to_pull_max_music_play_times",
                            "" + (currentTime - DateUtils.WEEK_IN_MILLIS / 2));
                } else {
                    UserIdPrefs.savePreference("last_timestamp_to_pull_max_music_play_times", "" + currentTime);
                    UserIdPrefs.savePreference("max_music_play_times", "" + maxPlayTimes);
                }
            }
        } catch (Exception e) {
            AppLog.logDebug("wakeapp", "", e);
            UserIdPrefs.removePreference("last_timestamp_to_pull_max_music_play_times");
        }
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("wakeapp", this.getClass().getSimpleName() + " destoryed");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (MusicAlarmDao.open()) {
            // Loaded before the other two steps because downloadMusics reads the field; if the
            // database cannot be opened, nothing runs.
            settings = MusicConfigs.getMusicConfig(true);
            updateMaxMusicPlayTimes();
            downloadMusics();
        }
    }
}
