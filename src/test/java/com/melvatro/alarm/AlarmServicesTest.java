/*
 * Tests the background side under Robolectric: AlarmComputeService choosing and scheduling the
 * next ring, AlarmRingService and RingAlarmActivity playing it, and BootReceiver restarting the
 * chain. Services are built with buildIntentService and given one intent through AppTestBase's
 * handle. Results are read from the shadows of AlarmManager, NotificationManager, the audio stream
 * and the queue of started activities, and from the rows in MusicAlarmDao.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.melvatro.alarm.domain.Alarm;
import com.melvatro.alarm.domain.MusicTrack;
import com.melvatro.alarm.service.alarm.AlarmComputeService;
import com.melvatro.alarm.service.alarm.AlarmRingService;
import com.melvatro.alarm.service.alarm.AlarmTimeCalculator;
import com.melvatro.alarm.service.music.MusicPurgeService;
import com.melvatro.alarm.service.receiver.BootReceiver;
import com.melvatro.alarm.ui.RingAlarmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dalrivik.MusicAlarmDao;

/** Jobs 6, 7 and 15: plan the next ring, ring, boot. */
public class AlarmServicesTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        // A shadow of the system AlarmManager; peekNextScheduledAlarm returns a scheduled alarm
        // without removing it, or null when none is left.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification ongoing() {
        // Id 103 is the ongoing notification; null means it is not showing.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
    }

    private void compute() throws Exception {
        // Each call builds a fresh service instance and hands it one empty intent.
        handle(Robolectric.buildIntentService(AlarmComputeService.class).create().get(), new Intent());
    }

    @Test
    public void computePlansTheSoonestAlarmAndCancelsWhenNoneIsOn() throws Exception {
        saveAlarm("Later", 23, 59, true, 1, 2, 3, 4, 5, 6, 7);
        Alarm soonest = saveAlarm("Sooner", 0, 1, true, 1, 2, 3, 4, 5, 6, 7);
        // This disabled alarm sits one minute before Sooner, so counting disabled alarms would
        // show up as a wrong trigger time.
        saveAlarm("Off", 0, 0, false, 1, 2, 3, 4, 5, 6, 7);
        // Whether 00:01 or 23:59 comes first depends on the current time, so the expectation takes
        // the earlier of Sooner and the first stored row.
        long expected = Math.min(AlarmTimeCalculator.nextTriggerTime(soonest),
                AlarmTimeCalculator.nextTriggerTime(MusicAlarmDao.getAllAlarms().get(0)));

        compute();

        ShadowAlarmManager.ScheduledAlarm planned = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, planned.type);
        assertEquals(expected, planned.triggerAtTime);
        // The pending intent must target the ring service; its saved intent is what the next test
        // fires by hand.
        assertEquals(AlarmRingService.class.getName(),
                shadowOf(planned.operation).getSavedIntent().getComponent().getClassName());
        assertTrue((ongoing().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        for (Alarm alarm : MusicAlarmDao.getAllAlarms()) {
            alarm.setEnabled(false);
            // Only the enable column is written; the second compute must then cancel the alarm and
            // remove the notification.
            MusicAlarmDao.updateAlarm(alarm.getAlarmId(), alarm, new String[]{"enable"});
        }
        compute();

        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(ongoing());
    }

    @Test
    public void firingThePlannedAlarmRingsWithPreludeThenAPoolTrack() throws Exception {
        saveAlarm("Wake", 6, 30, true, 1, 2, 3, 4, 5, 6, 7);
        File song = new File(context.getFilesDir(), "song.mp3");
        // 2048 zero bytes give the track a real file; the shadow player takes its length from the
        // provider set below.
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[2048]);
        }
        MusicTrack track = new MusicTrack();
        track.setId(70000);
        track.setFileName(song.getAbsolutePath());
        track.setName("Morning Song");
        track.setComposer("Sunrise");
        track.setAlbum(" ");
        // Three plays are left, and playing the track once must bring this to 2.
        track.setLeftTime(3);
        track.setLocal(true);
        MusicAlarmDao.insertMusic(track);
        // Every source reports a length of 1000 ms and no preparation delay, so the prelude and
        // the track each end after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 9 lets the test see the ring lower the volume to 4 and the close bring 9
        // back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);

        compute();
        // Fires the same intent the compute service scheduled, as AlarmManager would.
        Intent fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        handle(Robolectric.buildIntentService(AlarmRingService.class).create().get(), fired);

        // The ring stamps the alarm's last ring time before the screen opens.
        assertTrue(MusicAlarmDao.getAllAlarms().get(0).getAlreadyRingedTime() > 0);
        Intent ring = shadowOf(context).getNextStartedActivity();
        assertEquals(RingAlarmActivity.class.getName(), ring.getComponent().getClassName());
        ActivityController<RingAlarmActivity> ringing = Robolectric.buildActivity(RingAlarmActivity.class, ring).setup();
        RingAlarmActivity screen = ringing.get();
        // Half a second gives the screen time to start the prelude and fill its texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("Wake", ((TextView) screen.findViewById(R.id.txtAlarmName)).getText().toString());
        assertEquals("Prelude", ((TextView) screen.findViewById(R.id.txtMusicInfo)).getText().toString());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the prelude ends after a second, the next track follows two seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The track text is composer, a space, then name.
        assertEquals("Sunrise Morning Song", ((TextView) screen.findViewById(R.id.txtMusicInfo)).getText().toString());
        assertEquals(2, MusicAlarmDao.getAllMusic().get(0).getLeftTime());

        screen.findViewById(R.id.btnCloseRing).performClick();
        assertTrue(screen.isFinishing());
        // The controller is paused after the click so the lifecycle step that follows finishing
        // has run before the volume is read.
        ringing.pause();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bootPlansTheRingPurgesMusicAndAsksForAPull() {
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Started services come off the queue in start order: compute first, then purge.
        assertEquals(AlarmComputeService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(MusicPurgeService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        // pullBroadcastSent is an AppTestBase helper.
        assertTrue(pullBroadcastSent());
    }
}
