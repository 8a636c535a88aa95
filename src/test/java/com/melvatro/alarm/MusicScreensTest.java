/*
 * Drives the music box, the storage selector and the recorder as Robolectric activities, with
 * ShadowMediaPlayer set so that any file plays for one second. Tracks are stored through
 * MusicAlarmDao with their files in the music folder; the tests click views, idle the main looper
 * for posted and timed work, and then check the shown texts, the stored rows and the files on
 * disk.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatro.alarm.domain.MusicTrack;
import com.melvatro.alarm.ui.MusicBoxActivity;
import com.melvatro.alarm.ui.MusicSelectorActivity;
import com.melvatro.alarm.ui.RecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.List;

import dalrivik.AlarmFileStore;
import dalrivik.MusicAlarmDao;

/** Jobs 8 to 10: the music box, music from storage and recording. */
public class MusicScreensTest extends AppTestBase {

    @Before
    public void playAnything() {
        // Every media source reports a 1000 ms length and no preparation delay, so playing any
        // file prepares and completes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        MusicAlarmDao.open();
    }

    private static File track(int id, String fileName, String name, int leftTime) throws Exception {
        // Writes a 2000-byte file in the music folder and stores a row naming it by its bare file
        // name.
        File file = new File(AlarmFileStore.musicAlarmDir, fileName);
        MusicPullTest.writeFile(file, 2000);
        MusicTrack track = new MusicTrack();
        track.setId(id);
        track.setFileName(fileName);
        track.setName(name);
        track.setLeftTime(leftTime);
        MusicAlarmDao.insertMusic(track);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView rows, int position) {
        // A ListView builds row views only during layout, and getChildAt counts from the first row
        // laid out; 480 by 800 pixels fits every row these tests use.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows.getChildAt(position);
    }

    @Test
    public void musicBoxPlaysPraisesAndDeletesTracks() throws Exception {
        track(1, "low.mp3", "Low", 2);
        File high = track(2, "high.mp3", "High", 4);
        MusicBoxActivity box = Robolectric.buildActivity(MusicBoxActivity.class).setup().get();
        TextView statistics = box.findViewById(R.id.txtMusicStatistics);
        ListView rows = box.findViewById(R.id.listMusics);
        // 2 + 4 = 6 plays over two tracks.
        assertEquals("2 tracks, 6 plays left", statistics.getText().toString());

        View first = row(rows, 0);
        // The track with 4 plays is listed first here, above the one with 2.
        assertEquals("High", ((TextView) first.findViewById(R.id.txtMusicDisplayName)).getText().toString());
        // A click on the row shows its play button, and a second click hides it again.
        rows.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnMusicPlay).getVisibility());
        rows.performItemClick(first, 0, 0);
        assertEquals(View.GONE, first.findViewById(R.id.btnMusicPlay).getVisibility());

        first.findViewById(R.id.containerPraise).performClick();
        // Praise shows one more play at once, 4 + 2 + 1 = 7, while the stored count of track 2,
        // the second row by id, changes only after a second of looper time.
        assertEquals("2 tracks, 7 plays left", statistics.getText().toString());
        assertEquals(4, MusicAlarmDao.getAllMusic().get(1).getLeftTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, MusicAlarmDao.getAllMusic().get(1).getLeftTime());

        // The row is laid out again since the list has changed; a long click on the trash asks for
        // confirmation, and the positive button deletes the row and its file.
        row(rows, 0).findViewById(R.id.containerTrash).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rows.getAdapter().getCount());
        // Only Low is left, with its 2 plays.
        assertEquals("1 tracks, 2 plays left", statistics.getText().toString());
        assertEquals(1, MusicAlarmDao.getAllMusic().size());
        assertFalse(high.exists());
    }

    @Test
    public void selectorFindsNewAudioAndSavesTheCheckedOnes() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Only wanted.mp3 and top.ogg are expected to be found; each other file differs in one
        // way: tiny.mp3 has 500 bytes, secret.mp3 shares a folder with .nomedia, data.mp3 lies
        // under Android, note.txt is not audio, and Songs/kept.mp3 has the file name of a track
        // already in the box.
        MusicPullTest.writeFile(new File(root, "Songs/wanted.mp3"), 2048);
        MusicPullTest.writeFile(new File(root, "top.ogg"), 2048);
        MusicPullTest.writeFile(new File(root, "Songs/tiny.mp3"), 500);
        MusicPullTest.writeFile(new File(root, "Hidden/.nomedia"), 0);
        MusicPullTest.writeFile(new File(root, "Hidden/secret.mp3"), 2048);
        MusicPullTest.writeFile(new File(root, "Android/data.mp3"), 2048);
        MusicPullTest.writeFile(new File(root, "Songs/note.txt"), 2048);
        track(7, "kept.mp3", "kept", 3);
        MusicPullTest.writeFile(new File(root, "Songs/kept.mp3"), 2048);
        // AsyncTask work now runs on the thread that starts it, so the scan completes during setup
        // and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MusicSelectorActivity selector = Robolectric.buildActivity(MusicSelectorActivity.class).setup().get();
        idle();

        ListView rows = selector.findViewById(R.id.listLocalMusics);
        Button add = selector.findViewById(R.id.btnAddToBox);
        assertEquals("2 tracks found", ((TextView) selector.findViewById(R.id.txtTotalMusicCount)).getText().toString());
        assertEquals(2, rows.getAdapter().getCount());
        assertFalse(add.isEnabled());
        // The order of the found files is not fixed, so the row holding wanted.mp3 is looked up.
        int wanted = rows.getAdapter().getItem(0).toString().endsWith("wanted.mp3") ? 0 : 1;
        ((CheckBox) row(rows, wanted).findViewById(R.id.cbxSelected)).setChecked(true);
        assertEquals("1 selected", ((TextView) selector.findViewById(R.id.txtSelectMusicCount)).getText().toString());

        add.performClick();
        idle();

        List<MusicTrack> box = MusicAlarmDao.getAllMusic();
        assertEquals(2, box.size());
        assertEquals("wanted", box.get(1).getName());
        // The stored file name is the absolute path, while the name is the file name without its
        // extension.
        assertEquals(new File(root, "Songs/wanted.mp3").getAbsolutePath(), box.get(1).getFileName());
        assertTrue(box.get(1).isLocal());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void recordPlayBackAndSaveAsALocalTrack() throws Exception {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        Button recordButton = record.findViewById(R.id.btnRecord);
        Button play = record.findViewById(R.id.btnPlay);
        Button save = record.findViewById(R.id.btnSave);
        // Play starts disabled because no take exists yet.
        assertFalse(play.isEnabled());

        recordButton.performClick();
        assertEquals("Stop", recordButton.getText().toString());
        String name = ((TextView) record.findViewById(R.id.txtFileName)).getText().toString();
        // The take is expected under the shown file name in the record folder, where 3000 bytes
        // are written before recording stops.
        File take = new File(AlarmFileStore.recordAlarmDir, name);
        MusicPullTest.writeFile(take, 3000);  // what the microphone gave
        recordButton.performClick();
        assertTrue(play.isEnabled() && save.isEnabled());

        play.performClick();
        assertEquals("Stop playing", play.getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.imgMusicPlay).getVisibility());
        // The 1000 ms length set in playAnything elapses, so completion turns the button back to
        // Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Play", play.getText().toString());

        save.performClick();
        // The box was empty before, so the saved take is its only row.
        MusicTrack saved = MusicAlarmDao.getAllMusic().get(0);
        assertEquals(take.getAbsolutePath(), saved.getFileName());
        assertEquals("recording", saved.getName());
        assertTrue(saved.isLocal());
        assertTrue(record.isFinishing());
    }
}
