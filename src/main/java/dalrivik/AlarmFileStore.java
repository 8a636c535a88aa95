package dalrivik;

import android.os.Environment;

import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 闹钟文件存储管理器
 *
 * 负责将闹钟音频数据保存到外部存储的文件系统
 */
public class AlarmFileStore {
    public final static File musicAlarmDir = new File(Environment.getExternalStorageDirectory(), "mymusicalarm");
    public final static File recordAlarmDir = new File(Environment.getExternalStorageDirectory(), "myrecordalarm");

    /**
     * 保存闹钟音频到文件
     *
     * 将音乐轨道的音频数据保存到指定目录
     *
     * @param track 音乐轨道对象
     * @return 保存成功返回 true,失败返回 false
     */
    public static boolean saveAlarm(MusicTrack track) {
        FileOutputStream fOut = null;
        boolean retval = false;
        try{
            // The track's file name is used unchanged, so a second track with the same file name
            // replaces the earlier file.
            File file = new File(musicAlarmDir, track.getFileName());
            // A file name that leads out of musicAlarmDir is not saved.
            if(!file.getCanonicalPath().startsWith(musicAlarmDir.getCanonicalPath() + File.separator)) {
                return false;
            }
            if(!file.getParentFile().exists()) {
                // The mkdirs result is not checked; if the directory is still missing, the stream
                // constructor throws FileNotFoundException and the method returns false.
                file.getParentFile().mkdirs();
            }
            fOut = new FileOutputStream(file);

            fOut.write(track.getAudioData());

            retval = true;
        } catch (FileNotFoundException e) {
            AppLog.logException("melvatro", "", e);
        } catch(IOException e) {
            AppLog.logException("melvatro", "", e);
        } finally {
            // A close failure overrides a successful write: the return inside finally yields false
            // even after retval was set.
            try {
                if(fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                AppLog.logException("melvatro", "", e);
                // 关闭失败视为保存失败
                return false;
            }
        }
        if(retval) {
            AppLog.logDebug("melvatro", "save " + track.toString() + " to " + musicAlarmDir + "/" + track.getFileName());
        }
        return retval;
    }
}
