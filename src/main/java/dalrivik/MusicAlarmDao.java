/*
 * Reads and writes the alarm and music tables through one static database handle, which open()
 * sets; every other method uses that handle. Alarms are inserted, updated column by column,
 * deleted, listed, and ranked with AlarmTimeCalculator to find the next one to ring. Each music
 * track carries a lefttime count. selectMusicToPlay picks a track at random, weighted by that
 * count, and lowers it. deleteExpiredMusic removes used-up or missing tracks together with their
 * files. Errors are logged and turned into false, null or -1 return values instead of exceptions.
 */
package dalrivik;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.melvatro.alarm.domain.Alarm;
import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicTrack;
import com.melvatro.alarm.service.alarm.AlarmTimeCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MusicAlarmDao
{
    /**
     * Null until open() succeeds. Each method below dereferences it, so open() must have returned
     * true first.
     */
    private static SQLiteDatabase database = null;

    // 将过期音乐删除，全部删除成功时返回true
    public static boolean deleteExpiredMusic(long currentTime)
    {
        // Works in two phases. It first reads every row and collects the ids and files to delete,
        // then closes the cursor, and only then deletes. This way the rows are never changed while
        // the cursor walks them.
        boolean result = true;
        Cursor cursor = null;
        List<File> willDeletedFiles = new ArrayList<File>();
        List<Integer> willDeletedIds = new ArrayList<Integer>();
        try
        {
            String sqlCmd = "SELECT "
                            + "id, filename, lefttime, useddate, islocal"
                            + " FROM music";
            cursor = database.rawQuery(sqlCmd, null);
            if (cursor == null)
            {
                AppLog.logError("melvatro", sqlCmd + " return null cursor");
                return false;
            }
            while (cursor.moveToNext())
            {
                int id = cursor.getInt(0);
                String filename = cursor.getString(1);
                int lefttime = cursor.getInt(2);
                long useddate = cursor.getLong(3);
                // Local tracks keep a full path in filename. Other tracks keep a name relative to
                // AlarmFileStore.musicAlarmDir, and this method owns and deletes those files.
                boolean islocal = cursor.getInt(4) == 1;
                if (islocal)
                {
                    // A track with lefttime 0 and useddate 1000 is expired when currentTime is
                    // 2000, but kept while currentTime is below 1000. A missing file expires a
                    // track whatever its lefttime.
                    boolean isMusicExpired = (filename == null) || (!new File(filename).exists())
                                             || (lefttime <= 0 && useddate <= currentTime);
                    if (isMusicExpired)
                    {
                        willDeletedIds.add(id);
                    }
                }
                else
                {
                    // Only for these tracks is the file queued for deletion. A local track loses
                    // just its row.
                    boolean isMusicExpired = (filename == null)
                                             || (!new File(AlarmFileStore.musicAlarmDir, filename).exists())
                                             || (lefttime <= 0 && useddate <= currentTime);
                    if (isMusicExpired)
                    {
                        willDeletedIds.add(id);
                        willDeletedFiles.add(new File(AlarmFileStore.musicAlarmDir, filename));
                    }
                }
            }
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // first delete files
        for (File entry : willDeletedFiles)
        {
            // Success is judged by exists() afterwards, not by the return of delete(), so a file
            // that is already gone counts as deleted.
            entry.delete();
            if (entry.exists())
            {
                result = false;
                AppLog.logError("melvatro", "delete " + entry.getAbsolutePath() + " failed");
            }
            else
            {
                AppLog.logInfo("melvatro", "delete " + entry.getAbsolutePath() + " success");
            }
        }
        // then delete db items
        for (int id : willDeletedIds)
        {
            // Rows are still deleted when a file deletion failed. Either failure makes the method
            // return false.
            boolean deleteResult = deleteMusic(id);
            AppLog.logError("melvatro", "delete music(id=" + id + ") result is " + deleteResult);

            // if any music cannot be deleted, then shows result failed
            if (!deleteResult)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Also stamps useddate with the current time. deleteExpiredMusic compares that stamp once
     * lefttime reaches 0. Returns false when no row has this id.
     */
    public static boolean updateMusicLeftTime(int id, int lefttime)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("lefttime", lefttime);
        initialValues.put("useddate", System.currentTimeMillis());
        int affectedNum = 0;
        try
        {
            affectedNum = database.update("music", initialValues, "id=?", new String[] {"" + id});
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return false;
        }
        if (affectedNum <= 0)
        {
            AppLog.logError("melvatro", "update music table failed, id=" + id + ",lefttime=" + lefttime);
            return false;
        }
        return true;
    }

    // @return null if there is no enabled alarm
    public static Pair<Alarm, Long> getNextAlarm()
    {
        // Returns null both when the alarm list could not be read and when no alarm is enabled.
        // Otherwise it returns the alarm with the smallest trigger time, paired with that time.
        List<Alarm> alarms = getAllAlarms();
        if (alarms == null)
        {
            AppLog.logInfo("melvatro", "empty alarm list");
            return null;
        }

        long nextTime = Long.MAX_VALUE;
        Alarm nextAlarm = null;
        for (Alarm alarm : alarms)
        {
            if (alarm.isEnabled())
            {
                long result = AlarmTimeCalculator.nextTriggerTime(alarm);
                // Strict comparison: when two alarms have the same time, the one listed first
                // wins.
                if (result < nextTime)
                {
                    nextTime = result;
                    nextAlarm = alarm;
                }
            }
        }
        if (nextAlarm == null)
        {
            AppLog.logInfo("melvatro", "there is no enabled alarm");
            return null;
        }

        return new Pair<>(nextAlarm, nextTime);
    }

    // 数组转换成‘,’分割的字符串
    private static String joinInts(int[] ints)
    {
        // Every value gets a leading comma, so {1, 2, 3} becomes ",1,2,3" and an empty array
        // becomes "". parseIntList skips the empty first token when reading it back.
        String result = "";
        for (int i : ints)
        {
            result += "," + i;
        }
        return result;
    }

    // 将alarm插入数据库
    public static boolean insertAlarm(Alarm alarm)
    {
        // The id is left out, so AUTOINCREMENT assigns it. The alarm's own id is not stored.
        boolean result = true;
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", alarm.getName());
        initialValues.put("looptype", alarm.getLoopType());
        initialValues.put("loopvalue", joinInts(alarm.getLoopValues()));
        initialValues.put("ringhour", alarm.getRingHour());
        initialValues.put("ringminute", alarm.getRingMinute());
        // Written as 1 or 0 because getAllAlarms decodes these columns by comparing them with 1.
        initialValues.put("ismusicautochange", alarm.isMusicAutoChange() ? 1 : 0);
        initialValues.put("fixedmusicpath", alarm.getFixedMusicPath());
        initialValues.put("alreadyringrtctime", alarm.getAlreadyRingedTime());
        initialValues.put("enable", alarm.isEnabled() ? 1 : 0);
        try
        {
            // insertOrThrow reports a constraint violation as SQLiteConstraintException, a
            // subclass of SQLiteException, which the catch below turns into false.
            if (database.insertOrThrow("alarm", null, initialValues) < 0)
            {
                result = false;
                AppLog.logError("melvatro", "insert data to alarm failed");
            }
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return false;
        }
        return result;
    }

    // 将音乐插入数据库
    public static boolean insertMusic(MusicTrack musicTrack)
    {
        // The caller supplies the id. A duplicate id or a duplicate filename, through the unique
        // index, makes the insert throw and the method return false.
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", musicTrack.getId());
        initialValues.put("filename", musicTrack.getFileName());
        initialValues.put("name", musicTrack.getName());
        initialValues.put("composer", musicTrack.getComposer());
        initialValues.put("album", musicTrack.getAlbum());
        initialValues.put("type", musicTrack.getType());
        initialValues.put("lefttime", musicTrack.getLeftTime());
        initialValues.put("useddate", System.currentTimeMillis());
        initialValues.put("copyright", musicTrack.getCopyright() == null ? "" : musicTrack.getCopyright());
        initialValues.put("islocal", musicTrack.isLocal() ? 1 : 0);

        try
        {
            long result = database.insertOrThrow("music", null, initialValues);
            if (result < 0)
            {
                AppLog.logError("melvatro", "music failed, return=" + result);
                return false;
            }
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return false;
        }
        return true;
    }

    // 将alarm的数据库条目删除
    public static boolean deleteAlarm(int id)
    {
        // Returns true when no row has this id, because delete returns 0 then and only a negative
        // count counts as failure. deleteMusic treats 0 as failure instead.
        int rtnValue = 0;
        try
        {
            rtnValue = database.delete("alarm", "id=?", new String[] {"" + id});
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return false;
        }
        if (rtnValue < 0)
        {
            AppLog.logError("melvatro", "delete alarm failed, id=" + id);
            return false;
        }
        return true;
    }

    // 根据字符串得到整型数组
    // @param intStrs "1,2,3"
    private static int[] parseIntList(String intStrs)
    {
        // Null gives an empty array. Empty tokens from the leading comma that joinInts writes are
        // skipped, so ",1,2,3" gives {1, 2, 3}. Tokens that are not numbers are logged and
        // dropped. Repeated values are kept once, in the order first seen, so "3,1,3" gives {3,
        // 1}.
        if (intStrs == null)
        {
            return new int[] {};
        }
        String[] array = intStrs.split(",");
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] == null || array[i].isEmpty())
            {
                continue;
            }
            try
            {
                int t = Integer.parseInt(array[i]);
                // list.contains makes the whole parse quadratic in the token count, which is fine
                // for short loop lists.
                if (!list.contains(t))
                {
                    list.add(t);
                }
            }
            catch (NumberFormatException e)
            {
                AppLog.logException("melvatro", "", e);
            }
        }
        int[] rtn = new int[list.size()];
        for (int i = 0; i < rtn.length; i++)
        {
            rtn[i] = list.get(i);
        }
        return rtn;
    }

    // 获取数据库中的所有未过期的音乐的数量
    public static int countPlayableMusic()
    {
        // Returns -1 when the query fails, otherwise the number of tracks with lefttime above 0.
        // COUNT(*) returns one row even for an empty table, so that row gives the count.
        int result = -1;
        Cursor cursor = null;
        try
        {
            String sqlCmd = "SELECT COUNT(*) AS count FROM music WHERE lefttime > 0";
            cursor = database.rawQuery(sqlCmd, null);
            if (cursor == null)
            {
                AppLog.logError("melvatro", sqlCmd + " return null cursor");
                return result;
            }
            while (cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                return count;
            }
            AppLog.logError("melvatro", sqlCmd + " return empty cursor");
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return result;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return 0;
    }

    public static boolean existsMusic(int id)
    {
        // Returns false both when the query fails and when no row has this id, so a caller cannot
        // tell the two apart.
        boolean result = false;
        Cursor cursor = null;
        try
        {
            String sqlCmd = "SELECT COUNT(*) AS count FROM music WHERE id = ?";
            cursor = database.rawQuery(sqlCmd, new String[] {id + ""});
            if (cursor == null)
            {
                AppLog.logError("melvatro", sqlCmd + " return null cursor");
                return result;
            }
            if (cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                return count > 0;
            }
            AppLog.logError("melvatro", sqlCmd + " return empty cursor");
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return result;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    // 将指定id的音乐删除
    public static boolean deleteMusic(int id)
    {
        // Unlike deleteAlarm, a missing id returns false, because 0 deleted rows counts as
        // failure.
        int rtnValue = 0;
        try
        {
            rtnValue = database.delete("music", "id=?", new String[] {"" + id});
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return false;
        }
        if (rtnValue <= 0)
        {
            AppLog.logError("melvatro", "delete music table failed, id=" + id);
            return false;
        }
        return true;
    }

    public static int maxMusicId()
    {
        // Returns -1 when the query fails. MAX over an empty table still yields one row, holding
        // NULL.
        int result = -1;
        Cursor cursor = null;
        try
        {
            String sqlCmd = "SELECT MAX(id) AS maxid FROM music";
            cursor = database.rawQuery(sqlCmd, null);
            if (cursor == null)
            {
                AppLog.logError("melvatro", sqlCmd + " return null cursor");
                return result;
            }
            while (cursor.moveToNext())
            {
                int max = cursor.getInt(0);
                return max;
            }
            AppLog.logInfo("melvatro", "SELECT COUNT(*) AS count FROM music WHERE lefttime > 0 return empty cursor");
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return result;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return 0;
    }

    // 得到所有音乐的刑期之和
    public static int totalLeftTime()
    {
        // TOTAL returns 0.0 instead of NULL on an empty table, so the cursor always has one row.
        // The float sum is truncated to int. The sum covers every row, including those whose
        // lefttime is not above 0.
        int rtnValue = -1;
        Cursor cursor = null;
        try
        {
            String sqlCmd = "SELECT TOTAL(lefttime) AS lefts FROM music";
            cursor = database.rawQuery(sqlCmd, null);
            if (cursor == null)
            {
                AppLog.logError("melvatro", sqlCmd + " return null cursor");
                return rtnValue;
            }
            while (cursor.moveToNext())
            {
                float lefts = cursor.getFloat(0);
                return (int) lefts;
            }
            AppLog.logError("melvatro", sqlCmd + " return empty cursor");
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return rtnValue;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return 0;
    }


    // 根据刑期多少，随机获得一个位置值
    private static int randomOffset(int lefttime)
    {
        // Returns a value from 1 to lefttime inclusive, so the value is never 0 for a positive
        // count. For lefttime 5, nextInt gives 0 to 4, and 1 to 5 after adding one. A count of 0
        // or less returns 0.
        if (lefttime <= 0)
        {
            return 0;
        }
        Random rand = new Random();
        return rand.nextInt(lefttime) + 1;
    }

    // 根据刑期的随机偏移量，从音乐曲库中随机选一首音乐播放
    public static MusicTrack selectMusicToPlay(boolean updateleftTime)
    {
        // Picks a track with probability proportional to its lefttime. It returns null when the
        // sum is not above 0, when the query fails, or when no row is reached.
        MusicTrack resultTrack = null;
        int leftTimeTotal = totalLeftTime();
        if (leftTimeTotal > 0)
        {
            int randomPos = randomOffset(leftTimeTotal);
            int variableTime = 0;
            Cursor cursor = null;
            try
            {
                // ORDER BY id keeps the running sum in a fixed order, so each random position maps
                // to exactly one track.
                String sqlCmd = "SELECT "
                                + "id, filename, name, composer, album, type, lefttime, copyright, islocal"
                                + " FROM music WHERE lefttime > 0 ORDER BY id";
                cursor = database.rawQuery(sqlCmd, null);
                if (cursor == null)
                {
                    AppLog.logError("melvatro", sqlCmd + " return null cursor");
                    return resultTrack;
                }
                while (cursor.moveToNext())
                {
                    int lefttime = cursor.getInt(6);
                    variableTime += lefttime;
                    // With track A at lefttime 2 and track B at 3, the total is 5. Positions 1 and
                    // 2 stop at A, and positions 3 to 5 reach 5 at B, giving chances of 2/5 and
                    // 3/5.
                    if (variableTime >= randomPos)
                    {
                        resultTrack = new MusicTrack();
                        resultTrack.setId(cursor.getInt(0));
                        resultTrack.setFileName(cursor.getString(1));
                        resultTrack.setName(cursor.getString(2));
                        resultTrack.setComposer(cursor.getString(3));
                        resultTrack.setAlbum(cursor.getString(4));
                        resultTrack.setType(cursor.getInt(5));
                        resultTrack.setLeftTime(lefttime);
                        resultTrack.setCopyright(cursor.getString(7));
                        resultTrack.setLocal(cursor.getInt(8) == 1);
                        break;
                    }
                }

                // update lefttime
                if (resultTrack != null && updateleftTime)
                {
                    // Lowers the chosen track's count by one. A count that would fall to 0 is
                    // written only when enough tracks are still playable, so a track at 1
                    // otherwise stays selectable.
                    int lefttime = resultTrack.getLeftTime();
                    --lefttime;
                    // Above 0 it is always stored, which also refreshes useddate through
                    // updateMusicLeftTime.
                    if (lefttime > 0)
                    {
                        resultTrack.setLeftTime(lefttime);
                        updateMusicLeftTime(resultTrack.getId(), lefttime);
                    }
                    else
                    {
                        // The config's pool size is the size to compare against.
                        int musicPoolSize = MusicConfigs.getMusicConfig(false).getPoolSize();
                        // 曲库已满时才将lefttime减为0，否则保持为1
                        if (countPlayableMusic() >= musicPoolSize)
                        {
                            resultTrack.setLeftTime(lefttime);
                            updateMusicLeftTime(resultTrack.getId(), lefttime);
                        }
                        else
                        {
                            AppLog.logWarn("melvatro", "music pool is not full, and music lefttime is 1 already, so no need to decrease music lefttime");
                        }
                    }
                }
            }
            catch (SQLiteException e)
            {
                AppLog.logException("melvatro", "", e);
                // The track is dropped on a failure, even if a row was already chosen.
                return null;
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return resultTrack;
    }

    // 得到所有音乐
    public static List<MusicTrack> getAllMusic()
    {
        // Returns null only when the query fails. An empty table gives an empty list, so callers
        // can tell a failure from having no music.
        List<MusicTrack> rtnValue = null;
        List<MusicTrack> items = new ArrayList<MusicTrack>();
        Cursor cursor = null;
        try
        {
            String sqlCmd = "SELECT id, filename, name, composer, album, type, lefttime, copyright, islocal"
                            + " FROM music";
            cursor = database.rawQuery(sqlCmd, null);
            if (cursor == null)
            {
                AppLog.logError("melvatro", sqlCmd + " return null cursor");
                return rtnValue;
            }
            while (cursor.moveToNext())
            {
                MusicTrack item = new MusicTrack();
                item.setId(cursor.getInt(0));
                item.setFileName(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setComposer(cursor.getString(3));
                item.setAlbum(cursor.getString(4));
                item.setType(cursor.getInt(5));
                item.setLeftTime(cursor.getInt(6));
                item.setCopyright(cursor.getString(7));
                item.setLocal(cursor.getInt(8) == 1);
                items.add(item);
            }
            // The finally block below still closes the cursor after this return.
            return items;
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return rtnValue;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    // 将所有alarm都返回
    public static List<Alarm> getAllAlarms()
    {
        // Returns null when the query fails and an empty list when no alarm exists. getNextAlarm
        // relies on that null.
        List<Alarm> items = new ArrayList<Alarm>();
        Cursor cursor = null;
        try
        {
            String sqlCmd =
                    "SELECT id, name, looptype,"
                    + " loopvalue, ringhour, ringminute,"
                    + " ismusicautochange, fixedmusicpath,"
                    + " alreadyringrtctime, enable FROM alarm";
            cursor = database.rawQuery(sqlCmd, null);
            if (cursor == null)
            {
                AppLog.logError("melvatro", sqlCmd + " failed");
                return null;
            }
            while (cursor.moveToNext())
            {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                int looptype = cursor.getInt(2);
                int[] loopValue = parseIntList(cursor.getString(3));
                int ringhour = cursor.getInt(4);
                int ringminute = cursor.getInt(5);
                // Booleans are stored as 1 and 0, so any other stored value reads as false.
                boolean ismusicautochange = (cursor.getInt(6) == 1);
                String fixedmusicpath = cursor.getString(7);
                long alreadyringrtctime = cursor.getLong(8);
                boolean enable = (cursor.getInt(9) == 1);
                Alarm item = new Alarm();
                item.setAlarmId(id);
                item.setName(name);
                item.setLoopType(looptype);
                item.setLoopValues(loopValue);
                item.setRingHour(ringhour);
                item.setRingMinute(ringminute);
                item.setMusicAutoChange(ismusicautochange);
                item.setFixedMusicPath(fixedmusicpath);
                item.setAlreadyRingedTime(alreadyringrtctime);
                item.setEnabled(enable);
                items.add(item);
            }
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return items;
    }

    // alarm ======> db
    // 将alarm保存到数据库
    public static boolean updateAlarm(int alarmid, Alarm alarm, String[] columns)
    {
        // Writes only the columns named in columns, which must match the table's column names
        // exactly. Other names are ignored. columns must not be null. It must also name at least
        // one known column, because SQLiteDatabase.update rejects empty values with an
        // IllegalArgumentException, which is not caught here.
        List<String> fieldNames = Arrays.asList(columns);
        ContentValues initialValues = new ContentValues();
        if (fieldNames.contains("name"))
        {
            initialValues.put("name", alarm.getName());
        }
        if (fieldNames.contains("looptype"))
        {
            initialValues.put("looptype", alarm.getLoopType());
        }
        if (fieldNames.contains("loopvalue"))
        {
            initialValues.put("loopvalue", joinInts(alarm.getLoopValues()));
        }
        if (fieldNames.contains("ringhour"))
        {
            initialValues.put("ringhour", alarm.getRingHour());
        }
        if (fieldNames.contains("ringminute"))
        {
            initialValues.put("ringminute", alarm.getRingMinute());
        }
        if (fieldNames.contains("ismusicautochange"))
        {
            initialValues.put("ismusicautochange", alarm.isMusicAutoChange() ? 1 : 0);
        }
        if (fieldNames.contains("fixedmusicpath"))
        {
            initialValues.put("fixedmusicpath", alarm.getFixedMusicPath());
        }
        if (fieldNames.contains("alreadyringrtctime"))
        {
            initialValues.put("alreadyringrtctime", alarm.getAlreadyRingedTime());
        }
        if (fieldNames.contains("enable"))
        {
            initialValues.put("enable", alarm.isEnabled() ? 1 : 0);
        }
        int affectedNum = 0;
        try
        {
            affectedNum = database.update("alarm", initialValues, "id=?", new String[] {"" + alarmid});
        }
        catch (SQLiteException e)
        {
            AppLog.logException("melvatro", "", e);
            return false;
        }
        // Returns false when no alarm has this id, as well as on SQL errors.
        if (affectedNum <= 0)
        {
            AppLog.logError("melvatro", "update alarm table failed, id=" + alarmid + ",alarm=" + alarm);
            return false;
        }
        return true;
    }

    /**
     * Synchronized, so concurrent callers open at most one connection. It is safe to call
     * repeatedly: an open handle is reused, and a closed or missing one is replaced.
     */
    public static synchronized boolean open()
    {
        if (database == null || !database.isOpen())
        {
            try
            {
                AppLog.logInfo("melvatro", "to open database.old_database=" + database);
                AlarmMusicOpenHelper helper = AlarmMusicOpenHelper.getInstance();
                // On first open, this runs onCreate or onUpgrade in the helper before returning.
                database = helper.getWritableDatabase();
            }
            catch (SQLiteException e)
            {
                AppLog.logError("melvatro", "");
                // Reset so that the next call tries again instead of keeping a handle that failed
                // to open.
                database = null;
                return false;
            }
        }
        return true;
    }
}
