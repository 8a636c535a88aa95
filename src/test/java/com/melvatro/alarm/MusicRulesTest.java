/*
 * Checks MusicAlarmDao.selectMusicToPlay and MusicConfigs against rows and preferences written
 * directly: picks weighted by left plays, when a play is counted, and how unreadable stored
 * settings fall back to defaults and are rewritten. The DAO is opened before each test, and tracks
 * get rows but no files.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicPoolConfig;
import com.melvatro.alarm.domain.MusicTrack;

import org.junit.Before;
import org.junit.Test;

import dalrivik.MusicAlarmDao;
import dalrivik.UserIdPrefs;

/** The rules the ring and the pull rest on: which track plays, and what the stored settings give. */
public class MusicRulesTest extends AppTestBase {

    @Before
    public void openDatabase() {
        MusicAlarmDao.open();
    }

    /**
     * Stores a row only; no file is written for it.
     */
    private static void track(int id, int leftTime) {
        MusicTrack track = new MusicTrack();
        track.setId(id);
        track.setFileName("t" + id + ".mp3");
        track.setLeftTime(leftTime);
        MusicAlarmDao.insertMusic(track);
    }

    /**
     * Returns -1 when no row has the id.
     */
    private static int leftTime(int id) {
        for (MusicTrack track : MusicAlarmDao.getAllMusic()) {
            if (track.getId() == id) {
                return track.getLeftTime();
            }
        }
        return -1;
    }

    @Test
    public void tracksArePickedByTheirLeftPlaysAndUsedUpOnesNever() {
        track(1, 3);
        track(2, 1);
        track(3, 0);
        // Indexed by id, so slot 0 stays unused; track 1 with 3 plays is expected to come up more
        // often over 600 picks than track 2 with 1.
        int[] picked = new int[4];
        for (int i = 0; i < 600; i++) {
            picked[MusicAlarmDao.selectMusicToPlay(false).getId()]++;
        }
        assertEquals(0, picked[3]);
        assertTrue(picked[2] > 0);
        assertTrue(picked[1] > picked[2]);
    }

    @Test
    public void aPlayUsesOneUpButTheLastOnlyWhenThePoolIsFull() {
        track(1, 2);
        // Passing true counts the play, taking track 1 from 2 down to 1.
        MusicAlarmDao.selectMusicToPlay(true);
        assertEquals(1, leftTime(1));
        MusicAlarmDao.selectMusicToPlay(true);
        assertEquals("the pool of 7 is not full, so the last play stays", 1, leftTime(1));

        // The box holds one track, so a pool size of 1 makes it full.
        MusicConfigs.getMusicConfig(false).setPoolSize(1);
        MusicAlarmDao.selectMusicToPlay(true);
        assertEquals("a full pool uses up the last play", 0, leftTime(1));
        // No track has plays left, so nothing is chosen and null comes back.
        assertNull(MusicAlarmDao.selectMusicToPlay(true));
    }

    @Test
    public void badStoredSettingsFallBackToTheDefaultsAndAreRepaired() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The limit is stored as text and the morning flag as an int, the opposite of how each is
        // read, and a min volume of 0 is below its range.
        prefs.edit().putString("download_music_limit_pre_month", "lots").putInt("min_volume", 0)
                .putInt("only_play_in_morning", 1).commit();
        // An unreadable max play times leaves the default 3, giving a pool of 3 + 4 = 7.
        UserIdPrefs.savePreference("max_music_play_times", "many");

        MusicPoolConfig config = MusicConfigs.getMusicConfig(true);

        assertEquals(30, config.getMaxDataMBPerMonth());
        assertEquals(1, config.getMinVolume());
        assertEquals(0, config.getPlayMinHour());
        assertEquals(24, config.getPlayMaxHour());
        assertEquals(7, config.getPoolSize());
        // Repaired in storage: the limit is rewritten as the int 30, the morning flag as the
        // string "0", and the bad play times are removed.
        assertEquals(30, prefs.getInt("download_music_limit_pre_month", -1));
        assertEquals("0", prefs.getString("only_play_in_morning", null));
        assertNull(UserIdPrefs.getPreference("max_music_play_times", null));
    }
}
