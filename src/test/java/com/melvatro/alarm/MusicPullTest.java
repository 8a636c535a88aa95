/*
 * Runs MusicPullService against a MusicServiceStandIn serving two files on the app's configured
 * port, with network state and free storage set through Robolectric shadows and the DAO opened
 * before each test. Each pull is a fresh service whose onHandleIntent runs on the test thread, and
 * the tests then read the stored tracks and UserIdPrefs values. They cover the broadcast that
 * starts the pull, the storage, wifi, monthly data and pool limits, retrying a failed id, the
 * weekly fetch of max play times, and the null and -1 answers MusicWebServiceClient gives for
 * faults and unreadable replies.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicTrack;
import com.melvatro.alarm.service.music.MusicPullService;
import com.melvatro.alarm.service.music.MusicWebServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import dalrivik.AlarmFileStore;
import dalrivik.MusicAlarmDao;
import dalrivik.UserIdPrefs;
import musicservice.MusicServiceStandIn;

/** Job 13: the music pull, against the music service stand-in on this machine. */
public class MusicPullTest extends AppTestBase {
    private MusicServiceStandIn service;
    private File folder;

    @Before
    public void startService() throws Exception {
        // The served folder sits in the cache folder, apart from the external storage the app
        // downloads into, and holds Alpha at 3000 bytes and Beta at 5000.
        folder = new File(context.getCacheDir(), "served");
        folder.mkdirs();
        writeFile(new File(folder, "Alpha.wav"), 3000);
        writeFile(new File(folder, "Beta.wav"), 5000);
        // The second constructor argument is the max play times the service reports; tests change
        // it later with setMaxPlayTimes.
        service = new MusicServiceStandIn(folder, 5);
        service.start(Integer.parseInt(context.getString(R.string.server_portno)));
        // Every test starts on wifi with mobile data off and 400 MB free, so each check changes
        // only the one limit it is about.
        connect(true, false);
        freeStorageMegabytes(400);
        MusicAlarmDao.open();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Writes size zero bytes after making the parent folders; the other test classes reuse it.
     */
    static void writeFile(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private void connect(boolean wifi, boolean mobile) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // The arguments are detailed state, type, subtype 0, available, then state; both states
        // follow the connected flag.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static void freeStorageMegabytes(int megabytes) {
        // ShadowStatFs counts in blocks of 4096 bytes, so 256 blocks make 1 MB: 400 MB registers
        // 102400 total, free and available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), megabytes * 256, megabytes * 256, megabytes * 256);
    }

    private void pull() throws Exception {
        // A new service instance is built for every pull and handed an empty intent, so nothing
        // carries over between pulls except what the app has stored.
        handle(Robolectric.buildIntentService(MusicPullService.class).create().get(), new Intent());
    }

    private static List<MusicTrack> box() {
        return MusicAlarmDao.getAllMusic();
    }

    @Test
    public void pullBroadcastStartsThePullAndTwoPullsFillTheBox() throws Exception {
        context.sendBroadcast(new Intent("com.melvatro.alarm.service.music.pull"));
        // Idling the main looper delivers the broadcast to its receiver, which starts the pull
        // service; Robolectric records that start instead of running it, so the pulls below are
        // run by hand.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MusicPullService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        // Each pull downloads one track, so two pulls fetch both served files.
        pull();
        pull();

        List<MusicTrack> box = box();
        assertEquals(2, box.size());
        assertEquals("Alpha.wav", box.get(0).getFileName());
        assertEquals("Alpha", box.get(0).getName());
        assertEquals(3000, new File(AlarmFileStore.musicAlarmDir, "Alpha.wav").length());
        assertEquals("Beta.wav", box.get(1).getFileName());
        assertEquals(5000, new File(AlarmFileStore.musicAlarmDir, "Beta.wav").length());
        // the first pull used the default 3 plays, the second the service's 5
        assertEquals(3, box.get(0).getLeftTime());
        assertEquals(5, box.get(1).getLeftTime());
    }

    @Test
    public void nothingIsPulledPastThePoolWifiDataOrStorageLimit() throws Exception {
        // With 10 MB free the pull fetches nothing, while the 400 MB restored after it is enough.
        freeStorageMegabytes(10);
        pull();
        assertTrue(box().isEmpty());
        freeStorageMegabytes(400);

        // Only mobile data is up while the wifi-only setting is "1", so nothing is fetched.
        connect(false, true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("only_download_music_on_wifi", "1").commit();
        pull();
        assertTrue(box().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("only_download_music_on_wifi", "0").commit();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0; writing this month's key makes the stored used data count
        // for the current month.
        UserIdPrefs.savePreference("current_month", now.get(Calendar.YEAR) + "_" + now.get(Calendar.MONTH));
        // 30 * 1024 * 1024 = 31457280 bytes, exactly the default 30 MB limit, so this pull is
        // refused too.
        UserIdPrefs.savePreference("current_used_data", "" + 30 * 1024 * 1024);
        pull();
        assertTrue(box().isEmpty());

        // a limit of 2 GB or more still counts in bytes
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("download_music_limit_pre_month", 2048).commit();
        pull();
        // Under the raised limit Alpha is fetched, and its 3000 bytes are added to the month's
        // used data.
        assertEquals(1, box().size());
        assertEquals("" + (30 * 1024 * 1024 + 3000), UserIdPrefs.getPreference("current_used_data", null));

        connect(true, false);
        // With Alpha these eight rows make 1 + 8 = 9 tracks before the pull, so the pool is
        // already full and the pull adds nothing.
        for (int id = 100; id < 108; id++) {
            MusicTrack track = new MusicTrack();
            track.setId(id);
            track.setFileName("t" + id + ".mp3");
            track.setLeftTime(2);
            MusicAlarmDao.insertMusic(track);
        }
        pull();
        // the pool holds max play times + 4 = 9 tracks, the service's 5 being fetched on the first pull
        assertEquals(9, box().size());
    }

    @Test
    public void aFailedIdIsRetriedFourTimesThenGivenUp() throws Exception {
        // an earlier pull of id 9 failed: the service has no such track and answers with a fault
        UserIdPrefs.savePreference("last_music_id_pull_failed", "9");
        UserIdPrefs.savePreference("retry_times_when_failed", "1");
        // Each failed pull of id 9 raises the stored retry count by one, from 1 to 2, 3 and then
        // 4, and stores no track.
        for (int tries = 2; tries <= 4; tries++) {
            pull();
            assertEquals("" + tries, UserIdPrefs.getPreference("retry_times_when_failed", null));
            assertTrue(box().isEmpty());
        }
        // The fifth attempt gives id 9 up and removes the stored failed id.
        pull();
        assertNull(UserIdPrefs.getPreference("last_music_id_pull_failed", null));

        // With no failed id left the pull asks for a new one and gets Alpha.
        pull();
        assertEquals("Alpha.wav", box().get(0).getFileName());
    }

    @Test
    public void maxPlayTimesIsFetchedWeeklyAndSetsThePoolSize() throws Exception {
        pull();
        // The first pull stored the service's 5, and the pool size follows as 5 + 4 = 9.
        assertEquals("5", UserIdPrefs.getPreference("max_music_play_times", null));
        assertEquals(5, MusicConfigs.getMusicConfig(true).getUsedTimes());
        assertEquals(9, MusicConfigs.getMusicConfig(false).getPoolSize());

        service.setMaxPlayTimes(8);
        // Less than a week has passed since the last fetch, so the service's new 8 is not read.
        pull();
        assertEquals("5", UserIdPrefs.getPreference("max_music_play_times", null));

        // 8 * 86400000 ms is eight days, past the weekly interval, so the next pull fetches 8.
        UserIdPrefs.savePreference("last_timestamp_to_pull_max_music_play_times", "" + (System.currentTimeMillis() - 8 * 86400000L));
        pull();
        assertEquals("8", UserIdPrefs.getPreference("max_music_play_times", null));
    }

    @Test
    public void aFaultAnUnreadableOrEmptyAnswerEndsInTheClientsErrorValue() throws Exception {
        MusicWebServiceClient client = new MusicWebServiceClient();
        // The service has no track 42 and answers with a fault, which pullMusic turns into null.
        assertNull(client.pullMusic(42));

        service.stop();
        // A plain HTTP server on the loopback address takes the service's port and answers every
        // request with status 200 and whatever answer[0] holds.
        com.sun.net.httpserver.HttpServer garbage = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", Integer.parseInt(context.getString(R.string.server_portno))), 0);
        // A one-element array lets the handler lambda, which can only capture effectively final
        // locals, see the body swapped later in the test.
        String[] answer = {"<html>not soap"};
        garbage.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        try {
            assertEquals(-1, client.fetchMaxMusicPlayTimes());
            assertEquals(-1, client.getNextMusicIdForUser());
            // A well-formed envelope with an empty body still gives -1, like the non-XML page
            // before it.
            answer[0] = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body/></e:Envelope>";
            assertEquals(-1, client.fetchMaxMusicPlayTimes());
            assertEquals(-1, client.getNextMusicIdForUser());
        } finally {
            garbage.stop(0);
            // The service is started again so that stopService in @After has a running server to
            // stop.
            service.start(Integer.parseInt(context.getString(R.string.server_portno)));
        }
    }
}
