package dalrivik;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒锁管理器
 *
 * 功能特性:
 * - CPU 唤醒锁保持设备运行
 * - 屏幕唤醒锁点亮屏幕
 * - 超时后自动释放
 */
public class WakeLockHelper {
    /**
     * 获取 CPU 唤醒锁
     *
     * 唤醒锁保持 CPU 运行,防止设备进入深度睡眠
     * 使用超时机制防止唤醒锁被永久持有
     *
     * @param context Android 上下文
     * @param lockSeconds 锁定时长 (秒)
     * @param lockTag 唤醒锁标签 (用于调试)
     */
    public static void acquireWakeLock(Context context, int lockSeconds, String lockTag) {
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(pm == null) {
            AppLog.logError("melvatro", "power manager is null");
        } else {
            // The product is computed as an int before widening, so lockSeconds must be at most
            // 2147483 to fit.
            final long lockMillis = lockSeconds * 1000;
            final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockTag);
            // No reference to the lock is kept, so only the timeout releases it.
            wakeLock.acquire(lockMillis);
        }
    }

    /**
     * 获取屏幕唤醒锁
     *
     * 唤醒锁保持屏幕亮起,用于闹钟响起时显示界面
     * 使用 SCREEN_BRIGHT_WAKE_LOCK | ACQUIRE_CAUSES_WAKEUP 组合
     * 使用超时机制防止屏幕始终保持开启
     *
     * 说明:
     * - SCREEN_BRIGHT_WAKE_LOCK: 保持屏幕以高亮度开启
     * - ACQUIRE_CAUSES_WAKEUP: 获取锁时强制唤醒屏幕
     *
     * @param context Android 上下文
     * @param lockSeconds 锁定时长 (秒)
     * @param lockTag 唤醒锁标签 (用于调试)
     */
    public static void acquireScreenWakeLock(Context context, int lockSeconds, String lockTag) {
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(pm == null) {
            AppLog.logError("melvatro", "power manager is null");
        } else {
            // The product is computed as an int before widening, so lockSeconds must be at most
            // 2147483 to fit.
            final long lockMillis = lockSeconds * 1000;
            final PowerManager.WakeLock wakeLock = pm.newWakeLock(
                (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), lockTag);
            wakeLock.acquire(lockMillis);
        }
    }
}
