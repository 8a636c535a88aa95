/*
 * Builds a device key by joining the Android ID from secure settings with the build serial, or
 * returns a fixed key in debug mode. If either part is null or empty, the result is null and the
 * reason is written straight to logcat.
 */
package dalrivik;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class DeviceKeyHelper {

    /**
     * 返回设备序列号,序列号含 "123456789" 时视为无效并返回 null
     * @return 序列号
     */
    private final static String getSerial() {
        String serial = Build.SERIAL;
        // A serial that contains this digit run is discarded, which makes getDeviceKey return
        // null.
        if (serial != null && serial.contains("123456789")) {
            serial = null;
        }

        return serial;
    }

    /**
     * 获取设备标识键
     *
     * 生成逻辑:
     * 1. Android ID (设备唯一标识)
     * 2. Serial Number (设备序列号)
     *
     * 调试模式返回固定用户ID
     *
     * @param context Android 上下文
     * @return 设备唯一标识字符串,如果获取失败返回 null
     */
    public final static String getDeviceKey(Context context) {
        // In debug mode the fixed constant is returned without reading any device identifier.
        if(AppUtil.debugMode) {
            return "DEBUG_USER_0123456789_MUSICALARM_KEY";
        } else {
            String android_id = getAndroidId(context);
            if (android_id == null || android_id.isEmpty()) {
                Log.e("melvatro", "android id is null");
                return null;
            } else {
                String sn = getSerial();
                if (sn == null || sn.isEmpty()) {
                    Log.e("melvatro", "sn is null");
                    return null;
                } else {
                    // Android ID first, then the serial, with no separator.
                    return android_id + sn;
                }
            }
        }
    }

    /**
     * Return android_id
     * @return ID
     */
    private final static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
