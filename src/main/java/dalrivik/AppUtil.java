package dalrivik;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Parcel;

import com.melvatro.alarm.MainApplication;
import com.melvatro.alarm.domain.Alarm;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Android 应用工具类
 *
 * 功能特性:
 * - 音量控制
 * - 数学工具方法
 * - 数值格式化
 * - 闹钟 Parcel 序列化
 */
public class AppUtil {
    /**
     * Both flags are files in the external storage root. debugMode reads its flag once, while
     * disableFlagFile is checked on every isMonkeyTest call.
     */
    private final static File debugFlagFile = new File(Environment.getExternalStorageDirectory(), "magic-debug-enable-flag-musicalarm");
    private final static File disableFlagFile = new File(Environment.getExternalStorageDirectory(), "settings-disable-musicalarm");

    /**
     * 调试模式标识
     * 通过检查调试标志文件判断是否启用调试模式
     */
    public final static boolean debugMode = debugFlagFile.exists();

    /**
     * 生成随机数到指定范围的双倍
     *
     * @param max 最大值
     * @return 1 到 2*max 之间的随机数
     */
    public static int randomUpTo(int max) {
        Random random = new Random();
        // Example: max 3 gives a value from 1 to 6 inclusive. max must be positive, or nextInt
        // throws IllegalArgumentException.
        return 1 + random.nextInt(2 * max);
    }

    /**
     * 从 Intent 中获取 Alarm 对象
     *
     * 从 Intent 的 ExtraData 中提取序列化闹钟数据,并反序列化为 Alarm 对象
     *
     * @param intent 包含闹钟数据的 Intent
     * @return Alarm 对象,失败时返回 null
     */
    public static Alarm alarmFromIntent(Intent intent) {
        if(intent == null) {
            AppLog.logError("melvatro", "intent is null when create alarm from intent");
            return null;
        }

        final byte[] alarmData = intent.getByteArrayExtra("com.melvatro.alarm.extra_data_alarm_key");
        if(alarmData == null) {
            AppLog.logError("melvatro", "get null data");
            return null;
        } else {
            Parcel parcel = Parcel.obtain();
            // unmarshall leaves the position at the end of the data, so it is reset to 0 before
            // reading.
            parcel.unmarshall(alarmData, 0, alarmData.length);
            parcel.setDataPosition(0);

            Alarm alarm = Alarm.CREATOR.createFromParcel(parcel);
            // Recycled once the alarm is read. The parcel must not be used after this.
            parcel.recycle();
            if(alarm == null) {
                AppLog.logError("melvatro", "unparcel alarm failed.");
                return null;
            }

            return alarm;
        }
    }

    /**
     * 向前取整到 degree 的倍数;num 本身已是倍数时返回前一个倍数
     *
     * @param num 输入数字
     * @param degree 取整精度
     * @return 向前取整后的数字
     */
    public static long previousMultiple(long num, long degree) {
        // Example with degree 10: 37 gives 30, 40 gives 30, 0 gives -10. A negative num has a
        // negative remainder, so -7 gives 0. degree 0 throws ArithmeticException.
        return num % degree == 0 ? ((num - degree)) : ((num - num % degree));
    }

    /**
     * 设置音乐音量
     *
     * 使用系统 AudioManager 控制音量
     *
     * @param volume 目标音量级别
     * @param playSound 是否在调整时播放提示音
     */
    public static void setMusicVolume(int volume, boolean playSound) {
        Context ctx = MainApplication.getAppContext();
        AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Capped only from above; a negative volume is passed to AudioManager unchanged.
        int newVolume = Math.min(maxVolume, volume);
        AppLog.logInfo("melvatro", "set volume to " + newVolume + ";max=" + maxVolume);
        if(playSound) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
        } else {
            // Changes the volume without any tone or vibration.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * 将 Alarm 对象放入 Intent
     *
     * 使用 Parcel 将 Alarm 序列化为字节数组并放入 Intent
     *
     * @param intent 目标 Intent
     * @param alarm 要序列化的 Alarm 对象
     */
    public static void putAlarmExtra(Intent intent, Alarm alarm) {
        Parcel dest = Parcel.obtain();
        alarm.saveToParcel(dest);
        dest.setDataPosition(0);
        intent.putExtra("com.melvatro.alarm.extra_data_alarm_key", dest.marshall());
        dest.recycle();
    }

    /**
     * 判断是否为 Monkey 测试
     *
     * 调试模式下使用系统标准方法判断
     * 生产模式下需要同时满足 Monkey 测试和特定文件标志
     *
     * @return 如果是 Monkey 测试返回 true
     */
    public static boolean isMonkeyTest() {
        if(debugMode) {
            return ActivityManager.isUserAMonkey();
        } else {
            // Outside debug mode, the monkey check also requires the disable flag file.
            return ActivityManager.isUserAMonkey() && disableFlagFile.exists();
        }
    }

    /**
     * 获取系统最大音量
     *
     * @return 最大音量级别
     */
    public static int getMaxVolume() {
        Context ctx = MainApplication.getAppContext();
        AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 格式化文件大小为可读字符串
     * @param sizeInBytes 字节数量
     * @return 不足 1KB 时返回空字符串
     */
    public static String formatSize(long sizeInBytes) {
        String sizeText;
        if(sizeInBytes >= (1 << 20)) {
            // %.0f rounds half up, so 1.5 MB shows as "2MB".
            sizeText = String.format(Locale.US, "%.0fMB", sizeInBytes * 1.0f / (1 << 20));
        } else if(sizeInBytes >= (1 << 10)) {
            sizeText = String.format(Locale.US, "%.0fKB", sizeInBytes * 1.0f / (1 << 10));
        } else {
            sizeText = "";
        }
        return sizeText;
    }

    /**
     * 获取当前音量
     *
     * @return 当前音量级别
     */
    public static int getCurrentVolume() {
        Context ctx = MainApplication.getAppContext();
        AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static String formatTwoDigits(int value) {
        // Example: 7 gives "07". Values of 100 and above are returned unpadded.
        if(value < 100) {
            return String.format(Locale.US, "%02d", value);
        } else {
            return "" + value;
        }
    }

    /**
     * Calendar 星期值换算为索引
     *
     * 换算规则: value - Calendar.TUESDAY + Calendar.SATURDAY
     *
     * @param mondayFirstCalValue Calendar 中的星期值
     * @return 换算后的索引值
     */
    public static int toWeekIndex(int mondayFirstCalValue) {
        // TUESDAY is 3 and SATURDAY is 7, so this adds 4: MONDAY (2) gives 6 and SUNDAY (1) gives
        // 5.
        return mondayFirstCalValue - Calendar.TUESDAY + Calendar.SATURDAY;
    }
}
