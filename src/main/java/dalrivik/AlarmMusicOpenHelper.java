/*
 * Opens and versions the SQLite database that holds alarms and music tracks, through one shared
 * helper instance. getInstance builds the helper on first use with the application context. The
 * framework then calls onCreate for a new file or onUpgrade for an older one. Both run their
 * schema statements in one transaction and log any exception without rethrowing it. onCreate also
 * adds the columns that the upgrade steps add, so a fresh database and an upgraded one reach the
 * same version 3 schema.
 */
package dalrivik;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvatro.alarm.MainApplication;

public class AlarmMusicOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this needs a matching step in onUpgrade and the same column change in onCreate, or
     * the two paths give different schemas.
     */
    private final static int DB_VERSION = 3;
    private final static String DB_NAME = "alarmmusic";
    /**
     * The framework calls this handler instead of its default one when it finds the database file
     * corrupted.
     */
    private final static DatabaseErrorHandler errorHandler = new DatabaseCorruptionHandler();

    // lazy load
    private static AlarmMusicOpenHelper instance = null;

    /**
     * Private, so getInstance is the only way to build a helper.
     */
    private AlarmMusicOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION, errorHandler);
        AppLog.logDebug("melvatro", "alarmmusic helper constructor");
    }

    /**
     * Synchronized, so two threads that call this first at the same time still share one helper
     * and one database connection.
     */
    public synchronized static AlarmMusicOpenHelper getInstance() {
        if (instance == null) {
            instance = new AlarmMusicOpenHelper(MainApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        AppLog.logInfo("melvatro", "db oncreated");
        sqLiteDatabase.beginTransaction();
        try {
            // Booleans in this table are written and read as 1 and 0 by the DAO.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE alarm (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "name VARCHAR(255) NOT NULL, " +
                            "looptype INT NOT NULL, " +
                            "loopvalue VARCHAR(1024) NOT NULL, " +
                            "ringhour INT NOT NULL, " +
                            "ringminute INT NOT NULL," +
                            "ismusicautochange BOOLEAN NOT NULL DEFAULT true, " +
                            "fixedmusicpath VARCHAR(255), " +
                            "alreadyringrtctime BIGINT DEFAULT 0, " +
                            "enable BOOLEAN DEFAULT true);"
            );

            // id has no AUTOINCREMENT, because callers pass their own track id on insert.
            sqLiteDatabase.execSQL(
                    "CREATE TABLE music (" +
                            "id INTEGER PRIMARY KEY," +
                            "filename VARCHAR(255) NOT NULL," +
                            "name VARCHAR(255) DEFAULT NULL," +
                            "composer VARCHAR(255) DEFAULT NULL," +
                            "album VARCHAR(255) DEFAULT NULL," +
                            "type INT DEFAULT '0'," +
                            "useddate BIGINT DEFAULT 0," +
                            "lefttime INT NOT NULL);"
            );
            // Two rows with the same filename fail the insert with a constraint error.
            sqLiteDatabase.execSQL("CREATE UNIQUE INDEX filename_index ON music(filename);");
            {    // upgrade
                // These mirror the 1 to 2 and 2 to 3 upgrade steps, so onUpgrade is not needed for
                // a new database.
                sqLiteDatabase.execSQL("ALTER TABLE music ADD copyright VARCHAR(1024) DEFAULT NULL");
                sqLiteDatabase.execSQL("ALTER TABLE music ADD islocal INT DEFAULT 0");
            }
            // If any statement above throws, this is skipped and endTransaction rolls back all of
            // them.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logException("melvatro", "", e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        AppLog.logInfo("melvatro", "db onUpgrade,oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        sqLiteDatabase.beginTransaction();
        try {
            if (oldVersion == 1 && newVersion >= 2) {    // 1 ==> 2
                sqLiteDatabase.execSQL("ALTER TABLE music ADD copyright VARCHAR(1024) DEFAULT NULL");
                // Reassigned so the next step sees the version this step just reached.
                oldVersion = 2;
            }
            if (oldVersion == 2 && newVersion >= 3) {    // 2 ==> 3
                sqLiteDatabase.execSQL("ALTER TABLE music ADD islocal INT DEFAULT 0");
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logException("melvatro", "", e);
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
