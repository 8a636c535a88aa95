/*
 * Shared base for the Robolectric tests: before each test it nulls four static caches by
 * reflection, takes this test's application as the context and points external storage back at the
 * folder the app fixed at its start, and after each test it deletes that folder tree. Subclasses
 * use its helpers to mark the welcome done, store an alarm and read it back with its id, check for
 * the pull broadcast, and run an IntentService's onHandleIntent directly on the test thread.
 */
package com.melvatro.alarm;

import android.app.IntentService;
import android.app.Application;
import android.content.Intent;

import com.melvatro.alarm.domain.Alarm;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import dalrivik.AlarmFileStore;
import dalrivik.AlarmMusicOpenHelper;
import dalrivik.MusicAlarmDao;
import dalrivik.NetworkUtil;
import dalrivik.UserIdPrefs;

/**
 * Robolectric gives every test a new application and a new disk, but keeps the classes loaded:
 * the app's cached database handle, helper, connectivity manager and config are dropped before
 * each test so that they are built again on this test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * This test's application, set in resetAppState; subclasses use it for resources, preferences,
     * system services and shadows.
     */
    protected Application context;

    @Before
    public void resetAppState() throws Exception {
        clear(MusicAlarmDao.class, "database");
        clear(AlarmMusicOpenHelper.class, "instance");
        clear(NetworkUtil.class, "connectivityManager");
        clear(com.melvatro.alarm.domain.MusicConfigs.class, "cachedConfig");
        context = RuntimeEnvironment.getApplication();
        // The app keeps the storage folders it found at its start, as on a device where they
        // never move; Robolectric would give each test a new one.
        ShadowEnvironment.setExternalStorageDirectory(AlarmFileStore.musicAlarmDir.getParentFile().toPath());
    }

    /** Empties the shared storage, so that no test finds another's files. */
    @After
    public void emptyStorage() {
        // The parent of the music folder is the storage root itself, so the root goes too; helpers
        // such as MusicPullTest.writeFile call mkdirs on parent folders, so files can still be
        // written there in the next test.
        deleteTree(AlarmFileStore.musicAlarmDir.getParentFile());
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because a folder deletes only when it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The result of delete is ignored, so a file that cannot be removed stays without failing
        // the test.
        file.delete();
    }

    /** Marks the welcome as done, so the list screen shows instead of the first-start editor. */
    protected static void welcomed() {
        UserIdPrefs.savePreference("is_welcomed_already", "true");
    }

    /** Saves an alarm on the given week days (1 = Sunday) and returns it as stored, with its id. */
    protected static Alarm saveAlarm(String name, int hour, int minute, boolean enabled, int... days) {
        Alarm alarm = new Alarm();
        alarm.setName(name);
        alarm.setRingHour(hour);
        alarm.setRingMinute(minute);
        alarm.setLoopValues(days);
        alarm.setEnabled(enabled);
        MusicAlarmDao.open();
        MusicAlarmDao.insertAlarm(alarm);
        List<Alarm> all = MusicAlarmDao.getAllAlarms();
        // The new alarm is taken to be the last one getAllAlarms returns, which holds only if that
        // list keeps insertion order.
        return all.get(all.size() - 1);
    }

    /** Whether the music pull broadcast was sent. */
    protected boolean pullBroadcastSent() {
        // Robolectric records every broadcast sent through this application during the test, so a
        // send made at any earlier point in the test counts.
        for (Intent sent : org.robolectric.Shadows.shadowOf(context).getBroadcastIntents()) {
            if ("com.melvatro.alarm.service.music.pull".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Runs an IntentService's work on this thread, as its worker thread would. */
    protected static void handle(IntentService service, Intent intent) throws Exception {
        // The method is looked up on IntentService, where it is declared, and invoked on the
        // subclass instance, so the subclass override runs; anything it throws comes back wrapped
        // in InvocationTargetException.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    /**
     * field.set with a null target works only for static fields; a renamed or missing field fails
     * the test setup with NoSuchFieldException.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
