package com.melvatro.alarm;

import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
    protected Context context;

    @Before
    public void resetAppState() throws Exception {
        clear(MusicAlarmDao.class, "database");
        clear(AlarmMusicOpenHelper.class, "instance");
        clear(NetworkUtil.class, "am");
        clear(com.melvatro.alarm.domain.MusicConfigs.class, "cachedConfig");
        context = RuntimeEnvironment.getApplication();
    }

    /** Marks the welcome as done, so the list screen shows instead of the first-start editor. */
    protected static void welcomed() {
        UserIdPrefs.savePreference("is_welcomed_already", "true");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
