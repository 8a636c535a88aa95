/*
 * Wraps three platform calls whose form depends on Build.VERSION.SDK_INT: building a notification,
 * setting an alarm and reading free storage. Each static method checks the running API level and
 * calls the newest form that level allows, so callers pass the same arguments on every version.
 */
package dalrivik;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.os.StatFs;

/**
 * Calls that differ between Android versions, each made the way the running version wants.
 */
public class DeviceCompat {
    /**
     * From Jelly Bean on, build() is called; below it the older getNotification() on the same
     * builder is used.
     */
    public static Notification buildNotification(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        }
        return builder.getNotification();
    }

    /**
     * Since KitKat a plain set may be delayed by the system, so an alarm clock needs the exact
     * form, and since Marshmallow the one that also fires in doze.
     */
    public static void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    /**
     * From Jelly Bean MR2 on, StatFs reports bytes directly; older levels only give a block count
     * and a block size, which are multiplied.
     */
    public static long getAvailableBytes(String path) {
        StatFs statFs = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        }
        // Casting to long before multiplying keeps large volumes from overflowing int: 1,000,000
        // blocks of 4096 bytes make 4,096,000,000, above Integer.MAX_VALUE.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }
}
