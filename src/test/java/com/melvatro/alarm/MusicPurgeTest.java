/*
 * Runs MusicPurgeService over six stored tracks whose left plays, used dates, local flag and files
 * are chosen one case each, then checks which rows and files remain. It also checks that
 * OffsetCodec round-trips ids up to 16383 and returns -1 for inputs it does not accept.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvatro.alarm.domain.MusicTrack;
import com.melvatro.alarm.service.music.MusicPurgeService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalrivik.AlarmFileStore;
import dalrivik.AlarmMusicOpenHelper;
import dalrivik.MusicAlarmDao;
import dalrivik.OffsetCodec;

/** Job 14, the purge, and the id encoding the pull rests on. */
public class MusicPurgeTest extends AppTestBase {

    private File addTrack(int id, String name, boolean local, int leftTime, boolean fileThere) throws Exception {
        // Downloaded tracks live in the music folder and store only their file name; local tracks
        // store the absolute path of a file in the cache folder.
        File file = local ? new File(context.getCacheDir(), name) : new File(AlarmFileStore.musicAlarmDir, name);
        // With fileThere false the row names a file that does not exist.
        if (fileThere) {
            MusicPullTest.writeFile(file, 2000);
        }
        MusicTrack track = new MusicTrack();
        track.setId(id);
        track.setFileName(local ? file.getAbsolutePath() : name);
        track.setLocal(local);
        track.setLeftTime(leftTime);
        MusicAlarmDao.insertMusic(track);
        return file;
    }

    @Test
    public void purgeDeletesUsedUpWeekOldAndMissingTracksWithTheirDownloadedFiles() throws Exception {
        MusicAlarmDao.open();
        File usedUpOld = addTrack(1, "old.mp3", false, 0, true);
        File usedUpRecent = addTrack(2, "recent.mp3", false, 0, true);
        addTrack(3, "gone.mp3", false, 4, false);
        File localUsedUpOld = addTrack(4, "mine.mp3", true, 0, true);
        addTrack(5, "mine-gone.mp3", true, 4, false);
        File playable = addTrack(6, "keep.mp3", false, 2, true);
        // Raw SQL backdates ids 1 and 4 by eight days; the other rows keep their stored used date.
        AlarmMusicOpenHelper.getInstance().getWritableDatabase()
                .execSQL("UPDATE music SET useddate = ? WHERE id IN (1, 4)", new Object[]{System.currentTimeMillis() - 8 * 86400000L});

        handle(Robolectric.buildIntentService(MusicPurgeService.class).create().get(), new Intent());

        List<Integer> left = new ArrayList<>();
        for (MusicTrack track : MusicAlarmDao.getAllMusic()) {
            left.add(track.getId());
        }
        // Ids 1 and 4 go as used up and old, 3 and 5 as missing their files; 2 stays because it
        // was used up recently and 6 because it has plays left.
        assertEquals(List.of(2, 6), left);
        assertFalse(usedUpOld.exists());
        assertTrue(usedUpRecent.exists());
        assertTrue("a local track's own file stays", localUsedUpOld.exists());
        assertTrue(playable.exists());
    }

    @Test
    public void idCodeRoundTripsAndRejectsWhatItCannotCarry() {
        // 16383 is 2^14 - 1, the largest id tried; 1 << 14 = 16384 below is the first that
        // encodeCode rejects.
        for (int id : new int[]{0, 1, 5, 6, 100, 16383}) {
            assertEquals(id, OffsetCodec.decodeCode(OffsetCodec.encodeCode(id)));
        }
        assertEquals(-1, OffsetCodec.encodeCode(1 << 14));
        assertEquals(-1, OffsetCodec.encodeCode(-3));
        assertEquals(-1, OffsetCodec.decodeCode(1 << 30));
        assertEquals(-1, OffsetCodec.decodeCode(-65536));
        assertEquals(-1, OffsetCodec.decodeCode(7 * 65536 + 6));
    }
}
