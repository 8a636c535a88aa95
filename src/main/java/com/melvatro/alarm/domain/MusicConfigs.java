/*
 * Builds the music pool settings by copying a built-in default and overriding fields from the
 * default SharedPreferences and from UserIdPrefs. getMusicConfig holds a lock while it loads or
 * returns one cached instance, so loading happens once unless a reload is forced. The cached
 * object is handed out shared, so changes a caller makes to it are seen by every later caller
 * until the next forced reload.
 */
package com.melvatro.alarm.domain;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvatro.alarm.MainApplication;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.UserIdPrefs;

public class MusicConfigs {
    /**
     * In constructor order: pool size 7, used times 3, Wi-Fi only off, threshold 2, max pull 1,
     * wait times 4, 30 MB a month, hours 0 to 24, 10 minutes per alarm, the device maximum volume
     * and minimum volume 4.
     */
    private static MusicPoolConfig DEFAULT_CONFIG = new MusicPoolConfig(7, 3, false, 2, 1, 4, 30, 0, 24, 10, MusicPoolConfig.DEFAULT_MAX_VOLUME, 4);
    private static MusicPoolConfig cachedConfig = null;
    private static Object configLock = new Object();

    /**
     * Each preference is applied only when its key exists; if reading it throws, for example
     * because the stored value has another type, the error is logged and the key is rewritten with
     * the default so the next load succeeds.
     */
    private static MusicPoolConfig loadConfigFromPrefs() {
        MusicPoolConfig config;
        try {
            // Works on a copy so the shared default keeps its values; since every field is
            // primitive, the copy is independent.
            config = (MusicPoolConfig) DEFAULT_CONFIG.clone();
        } catch (CloneNotSupportedException e) {
            AppLog.logException("wakeapp", "", e);
            // When no copy can be made, the shared default itself is returned and no preferences
            // are applied.
            return DEFAULT_CONFIG;
        }

        // Reads the context that MainApplication.onCreate stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
        if (prefs != null) {
            int value;
            if (prefs.contains("only_download_music_on_wifi")) {
                try {
                    // Stored as a string: only "0" turns Wi-Fi-only off, and any other string
                    // turns it on.
                    if ("0".equals(prefs.getString("only_download_music_on_wifi", "0"))) {
                        config.setOnlyWifi(false);
                    } else {
                        config.setOnlyWifi(true);
                    }
                } catch (Exception e) {
                    AppLog.logException("wakeapp", "", e);
                    prefs.edit().putString("only_download_music_on_wifi", "0").apply();
                }
            }

            if (prefs.contains("download_music_limit_pre_month")) {
                value = config.getMaxDataMBPerMonth();

                try {
                    config.setMaxDataMBPerMonth(prefs.getInt("download_music_limit_pre_month", value));
                } catch (Exception e) {
                    AppLog.logException("wakeapp", "", e);
                    prefs.edit().putInt("download_music_limit_pre_month", value).apply();
                }
            }

            if (prefs.contains("only_play_in_morning")) {
                try {
                    // Any value but "0" narrows playback to hours 5 to 10; "0" allows hours 0 to
                    // 24.
                    if (!"0".equals(prefs.getString("only_play_in_morning", "0"))) {
                        config.setPlayMinHour(5);
                        config.setPlayMaxHour(10);
                    } else {
                        config.setPlayMinHour(0);
                        config.setPlayMaxHour(24);
                    }
                } catch (Exception e) {
                    AppLog.logException("wakeapp", "", e);
                    prefs.edit().putString("only_play_in_morning", "0").apply();
                }
            }

            // This key feeds minutesPerAlarm, not a count of plays.
            if (prefs.contains("play_music_times_one_morning")) {
                value = config.getMinutesPerAlarm();

                try {
                    config.setMinutesPerAlarm(prefs.getInt("play_music_times_one_morning", value));
                } catch (Exception e) {
                    AppLog.logException("wakeapp", "", e);
                    prefs.edit().putInt("play_music_times_one_morning", value).apply();
                }
            }

            int v;
            if (prefs.contains("max_volume")) {
                v = config.getMaxVolume();

                try {
                    config.setMaxVolume(prefs.getInt("max_volume", v));
                } catch (Exception e) {
                    AppLog.logException("wakeapp", "", e);
                    prefs.edit().putInt("max_volume", v).apply();
                }
            }

            if (prefs.contains("min_volume")) {
                v = config.getMinVolume();

                try {
                    v = prefs.getInt("min_volume", v);
                    // the minimum volume is at least 1
                    if (v <= 0) {
                        v = 1;
                    }

                    config.setMinVolume(v);
                } catch (Exception e) {
                    AppLog.logException("wakeapp", "", e);
                    // Here v still holds the config's value, because the failing getInt never
                    // assigned it.
                    prefs.edit().putInt("min_volume", v).apply();
                }
            }

            // Stored as text in UserIdPrefs; the parsed number sets usedTimes and
            // AppUtil.toWeekIndex of it sets poolSize. A value that fails to parse, such as "x",
            // is removed rather than reset.
            String str = UserIdPrefs.getPreference("max_music_play_times", "");
            if(!str.isEmpty()){
                try {
                    value = Integer.parseInt(str);
                    int pool_value = AppUtil.toWeekIndex(value);
                    config.setUsedTimes(value);
                    config.setPoolSize(pool_value);
                } catch (Exception e) {
                    AppLog.logException("wakeapp", "", e);
                    UserIdPrefs.removePreference("max_music_play_times");
                }
            }
        }

        return config;
    }

    /**
     * Pass true to re-read preferences after they change; false returns the cached instance,
     * loading it on the first call.
     */
    public static MusicPoolConfig getMusicConfig(boolean forceReloadInstance) {
        synchronized (configLock) {
            if (forceReloadInstance || cachedConfig == null) {
                cachedConfig = loadConfigFromPrefs();
            }

            return cachedConfig;
        }
    }
}
