/*
 * Handles SQLite corruption callbacks by logging the database path as an error and doing nothing
 * else.
 */
package dalrivik;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLite 损坏错误处理器
 *
 * 当数据库发生不可恢复的损坏时,该处理器会被调用。
 * 当前实现仅记录错误日志。
 */
final class DatabaseCorruptionHandler implements DatabaseErrorHandler {
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        AppLog.logError("melvatro", "db crashed " + dbObj.getPath());
    }
}
