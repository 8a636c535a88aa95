package dalrivik;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvatro.alarm.MainApplication;

import java.util.UUID;

/**
 * All reads and writes use the one SharedPreferences file "current_data". The synchronized statics
 * share the class lock, so the read-then-save in getUserId cannot interleave with the other
 * methods here.
 */
public class UserIdPrefs {
    /**
     * 获取或生成用户 ID
     *
     * 用户标识生成逻辑:
     * 1. 优先从 SharedPreferences 读取已保存的用户 ID
     * 2. 如果不存在,尝试获取设备唯一标识 (Android ID)
     * 3. 如果设备标识也无法获取,则生成随机 UUID
     * 4. 标准化用户 ID (统一为 36 位)
     * 5. 保存到 SharedPreferences
     *
     * @return 标准化的用户 ID (36 位字符串)
     */
    public synchronized static String getUserId(){
        // A stored id is normalized again on every read, so it always comes back 36 characters
        // long. The normalized form is not written back.
        String userId = UserIdPrefs.getPreference("user", null);
        if(userId != null) {
            userId = normalizeUserId(userId);
        } else {
            Context myctx = MainApplication.getAppContext();
            userId = DeviceKeyHelper.getDeviceKey(myctx);
            if(userId ==null || userId.isEmpty()) {
                // A random UUID string is already 36 characters, so normalizing leaves it
                // unchanged. A device key is padded or cut instead.
                userId = UUID.randomUUID().toString();
            }

            // 标准化用户 ID (确保长度一致)
            userId = normalizeUserId(userId);
            UserIdPrefs.savePreference("user", userId);
        }

        return userId;
    }

    /**
     * 从 SharedPreferences 读取偏好设置
     *
     * @param key 键名
     * @param defaultValue 默认值
     * @return 读取的值,不存在时返回默认值
     */
    public synchronized static String getPreference(String key, String defaultValue) {
        String value = defaultValue;
        Context myctx = MainApplication.getAppContext();
        SharedPreferences prefs = myctx.getSharedPreferences("current_data", Context.MODE_PRIVATE);
        // A missing key yields defaultValue, which may be null.
        if(prefs.contains(key)) {
            value = prefs.getString(key, defaultValue);
        }

        return value;
    }

    /**
     * 从 SharedPreferences 删除偏好设置
     *
     * @param key 要删除的键名
     */
    public synchronized static void removePreference(String key) {
        Context myctx = MainApplication.getAppContext();
        SharedPreferences prefs = myctx.getSharedPreferences("current_data", Context.MODE_PRIVATE);
         SharedPreferences.Editor data_editor = prefs.edit();
        data_editor.remove(key);
        boolean ret = data_editor.commit();
        if(!ret) {
            AppLog.logError("melvatro", "remove from xml failed. " + key);
        }
    }

    /**
     * 标准化用户 ID
     *
     * 确保用户 ID 长度为 36 位:
     * - 如果长度 > 36,截取前 36 位
     * - 如果长度 < 36,在前面补 '0'
     *
     * @param userId 原始用户 ID
     * @return 标准化的用户 ID (36 位)
     */
    public static String normalizeUserId(String userId) {
        // Example: a 20-character id gets 16 leading zeros, and a 52-character id keeps its first
        // 36. A null userId throws NullPointerException.
        String tuid = userId;
        if(tuid.length() > 36) {
            tuid = tuid.substring(0, 36);
        } else if(tuid.length() < 36) {
            String ntuid = "";
            for(int i = 0; i < 36 - tuid.length(); ++i) {
                ntuid += "0";
            }
            tuid = ntuid + tuid;
        }

        return tuid;
    }

    /**
     * 保存偏好设置到 SharedPreferences
     *
     * @param key 键名
     * @param value 值
     */
    public synchronized static void savePreference(String key, String value) {
        Context myctx = MainApplication.getAppContext();
        SharedPreferences prefs = myctx.getSharedPreferences("current_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor data_editor = prefs.edit();
        data_editor.putString(key, value);
        // commit writes synchronously and returns false on failure. The failure is only logged and
        // the caller is not told.
        boolean ret = data_editor.commit();
        if(!ret) {
            AppLog.logError("melvatro", "write to xml failed. " + key + "->" + value);
        }
    }
}
