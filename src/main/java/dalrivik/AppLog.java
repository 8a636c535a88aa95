/*
 * Sends log messages to Android logcat and, once initFileLogger has succeeded in debug mode, also
 * to a rolling log4j file on external storage. initFileLogger sets logger and fileLogging
 * together, and every log method reads them, so file output starts only after that call. Debug
 * messages reach logcat only in debug mode. Info, warn, error and exception messages always go to
 * logcat.
 */
package dalrivik;

import android.os.Environment;
import android.util.Log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.io.File;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * 应用程序日志管理器
 *
 * 功能特性:
 * - 根据调试模式动态启用/禁用日志
 * - 支持标准 Android logcat 输出
 * - 支持文件日志记录
 *
 * 日志文件位于外部存储,仅在调试模式下启用
 */
public class AppLog {
    /**
     * Copied once when the class loads, so a change to the debug flag takes effect only in a new
     * process.
     */
    private static boolean debugEnabled = AppUtil.debugMode;
    private final static File logFile = new File(Environment.getExternalStorageDirectory(), "devlog.txt");
    private final static Level logConfig = Level.DEBUG;
    private static Logger logger = null;
    private static boolean fileLogging = false;

    /**
     * 初始化文件日志记录器
     *
     * 配置说明:
     * - 仅在调试模式下启用
     * - 最大 512KB,保留 5 个备份
     * - 支持自定义日志格式
     *
     * 日志格式: [time,thread,level] message
     */
    public static void initFileLogger() {
        try {
            // Reset first and set to true only after configure succeeds, so a failure leaves file
            // logging off. The catch then logs to logcat alone.
            fileLogging = false;
            if(debugEnabled) {
                final LogConfigurator logConfigurator = new LogConfigurator();
                logConfigurator.setRootLevel(logConfig);
                logConfigurator.setUseFileAppender(true);
                logConfigurator.setFileName(logFile.getAbsolutePath() );
                // Each file may reach 512 KB, with up to five rolled backups kept.
                final long thresholdMaxFileSize = 512 * 1024;
                logConfigurator.setMaxFileSize(thresholdMaxFileSize);
                final int myMaxBackupSize = 5;
                logConfigurator.setMaxBackupSize(myMaxBackupSize);
                logConfigurator.setFilePattern("[%d,%6.6t,%5p] %m%n");
                logConfigurator.setImmediateFlush(true);
                logConfigurator.setUseLogCatAppender(false);
                logConfigurator.configure();
                logger = Logger.getLogger(Object.class);
                fileLogging = true;
            }
        } catch(Exception e) {
            logException("melvatro", "", e);
        }
    }

    /**
     * 记录调试日志
     *
     * 日志输出目标:
     * - Android logcat (仅调试模式)
     * - 文件日志 (仅当文件日志已启用)
     */
    public static void logDebug(String tag, String msg) {
        if(debugEnabled) {
            Log.d(tag, msg);
        }

        // Checked before every use because logger stays null until initFileLogger succeeds.
        if(fileLogging) {
            logger.debug(msg);
        }
    }

    /**
     * 记录调试日志及异常
     */
    public static void logDebug(String tag, String msg, Throwable e) {
        if(debugEnabled) {
            Log.d(tag, msg, e);
        }
        if(fileLogging) {
            logger.debug(msg, e);
        }
    }

    /**
     * 记录异常日志
     */
    public static void logException(String tag, String errtext, Throwable e) {
        // Unlike logDebug, errors and exceptions are written to logcat even outside debug mode.
        Log.e(tag, errtext, e);
        if(fileLogging) {
            logger.error(errtext, e);
        }
    }

    /**
     * 记录信息日志
     */
    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        if(fileLogging) {
            logger.info(msg);
        }
    }

    /**
     * 记录警告日志
     */
    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
        if(fileLogging) {
            logger.warn(msg);
        }
    }

    /**
     * 记录错误日志
     */
    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
        if(fileLogging) {
            logger.error(msg);
        }
    }
}
