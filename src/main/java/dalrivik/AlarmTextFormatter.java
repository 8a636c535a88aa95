/*
 * Turns alarm times, repeat rules and distances in time into display strings, taking localized
 * words from Android string resources through the passed Context. formatLoop picks one of three
 * private formatters by loop type. Each formatter checks that it got the number of values it
 * expects, and otherwise logs and returns an empty string. formatRelativeDay labels a future
 * moment as today, tomorrow, the day after, or a rough count of days, weeks or months, using
 * fixed-length millisecond constants. computeCountdown fills a CountdownText with one or two
 * value-unit pairs, and formatCountdown joins them into one string.
 */
package dalrivik;

import android.content.Context;

import com.melvatro.alarm.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class AlarmTextFormatter {
    private final static long SECOND_IN_MILLIS = 1000L;
    private final static long MINUTE_IN_MILLIS = 60000L;
    private final static long HOUR_IN_MILLIS = 3600000L;
    private final static long DAY_IN_MILLIS = 86400000L;
    private final static long WEEK_IN_MILLIS = 604800000L;
    // 按 30 天一个月、360 天一年计算
    private final static long MONTH_IN_MILLIS = 2592000000L;
    private final static long YEAR_IN_MILLIS = 31104000000L;

    /**
     * Splits a minute count into hours and minutes, e.g. 135 gives 02:15 and 45 gives 00:45. Hours
     * are not wrapped at 24, so 1500 gives 25:00, and %02d only pads, so it never cuts longer
     * values.
     */
    public static String formatHourMinute(int totalMinute) {
        int hourValue = 0;
        int minuteValue = totalMinute;
        if(minuteValue >= 60) {
            hourValue = minuteValue / 60;
            minuteValue = minuteValue % 60;
        }
        // Locale.US keeps ASCII digits whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d", hourValue, minuteValue);
    }

    public static String formatTime(int hourValue, int minuteValue) {
        return String.format(Locale.US, "%02d:%02d", hourValue, minuteValue);
    }

    /**
     * 周循环格式化
     */
    private static String formatWeekLoop(int[] loopValues, Context context) {
        // Sorting puts the days in Calendar order (SUNDAY 1 up to SATURDAY 7), which is the order
        // the names are appended in. The caller's array is sorted in place.
        Arrays.sort(loopValues);
        // The text starts with the week prefix resource, and each recognised weekday adds its name
        // plus a comma.
        String loopStr = context.getString(R.string.week);
        for(int j = 0; j < loopValues.length; ++j) {
            switch (loopValues[j]) {
                // Sunday adds nothing here so that it can be appended after Saturday, giving a
                // Monday-first list.
                case Calendar.SUNDAY:
                    break;
                case Calendar.MONDAY:
                    loopStr += context.getString(R.string.monday) + ",";
                    break;
                case Calendar.TUESDAY:
                    loopStr += context.getString(R.string.tuesday) + ",";
                    break;
                case Calendar.WEDNESDAY:
                    loopStr += context.getString(R.string.wednesday) + ",";
                    break;
                case Calendar.THURSDAY:
                    loopStr += context.getString(R.string.thursday) + ",";
                    break;
                case Calendar.FRIDAY:
                    loopStr += context.getString(R.string.friday) + ",";
                    break;
                case Calendar.SATURDAY:
                    loopStr += context.getString(R.string.saturday) + ",";
                    break;
                // Values outside SUNDAY..SATURDAY are logged and add no name.
                default:
                    AppLog.logError("melvatro", "error alarm loop values. " + loopValues[j]);
                    break;
            }
        }
        if(containsValue(loopValues, Calendar.SUNDAY)) {
            // add Sunday
            loopStr += context.getString(R.string.sunday) + ",";
        }
        // Drops the comma after the last day. For example {1,4,2} sorts to {1,2,4} and reads
        // prefix + Monday,Wednesday,Sunday.
        return loopStr.substring(0, loopStr.length()-1);
    }

    /**
     * do linear search
     */
    private static boolean containsValue(int[] a, int v) {
        // Linear scan that stops at the first match and returns false for an empty array.
        boolean contained = false;
        for(int i : a) {
            if(i == v) {
                contained = true;
                break;
            }
        }
        return contained;
    }

    /**
     * 月循环格式化
     */
    private static String formatMonthLoop(int[] loopValues, Context context) {
        String loopStr;
        // A monthly rule must carry exactly one value, which is inserted into the
        // one_time_each_month resource.
        if(loopValues.length != 1) {
            AppLog.logError("melvatro", "Monthly alarm loop values size is " + loopValues.length);
            loopStr = "";
        } else {
            loopStr = context.getString(R.string.one_time_each_month, loopValues[0]);
        }
        return loopStr;
    }

    /**
     * 年循环格式化
     */
    private static String formatYearLoop(int[] loopValues, Context context) {
        String loopStr;
        // A yearly rule needs exactly two values: a month and then a day.
        if(loopValues.length != 2) {
            AppLog.logError("melvatro", "Yealy alarm loop values size is " + loopValues.length);
            loopStr = "";
        } else {
            // The month value is treated as zero-based, so {11, 25} is shown as month 12, day 25.
            int mm = 1 + loopValues[0];
            int dd = loopValues[1];
            // each . month . day
            loopStr = context.getString(R.string.one_time_each_year, mm, dd);
        }
        return loopStr;
    }

    /**
     * format loop text
     */
    public static String formatLoop(int loopType, int[] loopValues, Context context) {
        String loopStr;
        // Empty values are rejected before the type check, so no sub-formatter ever gets an empty
        // array.
        if(loopValues.length == 0) {
            AppLog.logError("melvatro", "alarm loop values in empty");
            loopStr = "";
        } else {
            // Loop type 1 is weekly, 2 is monthly and 3 is yearly. Any other code is logged and
            // gives an empty string.
            switch (loopType) {
                case 1:
                    loopStr = formatWeekLoop(loopValues, context);
                    break;
                case 2:
                    loopStr = formatMonthLoop(loopValues, context);
                    break;
                case 3:
                    loopStr = formatYearLoop(loopValues, context);
                    break;
                default:
                    AppLog.logError("melvatro", "error loop type is " + loopType);
                    loopStr = "";
                    break;
            }
        }

        return loopStr;
    }

    /**
     * Shows the moment through Date.toLocaleString, so it uses the device's default locale and
     * time zone.
     */
    public static String formatDateTime(long millis) {
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(millis);
        return alarmCalendar.getTime().toLocaleString();
    }

    /**
     * 格式化相对日期显示
     */
    public static String formatRelativeDay(long millis, Context context) {
        Calendar todayCalendar = Calendar.getInstance();
        Calendar tomorrowCalendar = Calendar.getInstance();
        Calendar alarmCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        alarmCalendar.setTimeInMillis(millis);

        String timeText;
        // A moment earlier than now gets an empty label.
        if(alarmCalendar.before(todayCalendar)) {
            timeText = "";
        } else {
            // Zeroing the time and adding a day gives the start of tomorrow. The same calendar is
            // then moved forward one day at a time to test tomorrow and the day after.
            tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
            tomorrowCalendar.set(Calendar.MINUTE, 0);
            tomorrowCalendar.set(Calendar.SECOND, 0);
            tomorrowCalendar.set(Calendar.MILLISECOND, 0);
            tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);

            if(alarmCalendar.before(tomorrowCalendar)) {
                // 今天
                timeText = context.getString(R.string.today);
            } else {
                tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
                if(alarmCalendar.before(tomorrowCalendar)) {
                    // 明天
                    timeText = context.getString(R.string.tomorrow);
                } else {
                    tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    if(alarmCalendar.before(tomorrowCalendar)) {
                        // 后天
                        timeText = context.getString(R.string.after_tomorrow);
                    } else {
                        // 更远时间
                        Calendar nowDay = Calendar.getInstance();
                        // 时间置为0点
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        alarmCalendar.set(Calendar.MINUTE, 0);
                        alarmCalendar.set(Calendar.SECOND, 0);
                        alarmCalendar.set(Calendar.MILLISECOND, 0);
                        // Both calendars are moved to local midnight, so delta measures the
                        // distance between dates, not between times of day.
                        nowDay.set(Calendar.HOUR_OF_DAY, 0);
                        nowDay.set(Calendar.MINUTE, 0);
                        nowDay.set(Calendar.SECOND, 0);
                        nowDay.set(Calendar.MILLISECOND, 0);

                        long alarmTime = alarmCalendar.getTimeInMillis();
                        long nowTime = nowDay.getTimeInMillis();
                        long delta = alarmTime - nowTime;

                        // At 360 days or more the result is the generic long-time text.
                        if(delta >= YEAR_IN_MILLIS) {
                            timeText = context.getString(R.string.after_long_time);
                        } else {
                            // Both times are floored to a multiple of the chosen unit counted from
                            // the epoch, so the count is of unit boundaries crossed, not exact
                            // length. For example, a 10-day delta floors to 7 or 14 days depending
                            // on where the two dates fall in the 7-day blocks, giving 1 or 2
                            // weeks.
                            if(delta >= MONTH_IN_MILLIS) {
                                alarmTime = alarmTime - (alarmTime % MONTH_IN_MILLIS);
                                nowTime = nowTime - (nowTime % MONTH_IN_MILLIS);
                                delta = alarmTime - nowTime;
                            } else if(delta >= WEEK_IN_MILLIS) {
                                alarmTime = alarmTime - (alarmTime % WEEK_IN_MILLIS);
                                nowTime = nowTime - (nowTime % WEEK_IN_MILLIS);
                                delta = alarmTime - nowTime;
                            } else {
                                alarmTime = alarmTime - (alarmTime % DAY_IN_MILLIS);
                                nowTime = nowTime - (nowTime % DAY_IN_MILLIS);
                                delta = alarmTime - nowTime;
                            }

                            // Flooring in the month branch can raise delta to 360 days, so the
                            // year test is repeated before counting.
                            if(delta >= YEAR_IN_MILLIS) {
                                timeText = context.getString(R.string.after_long_time);
                            } else if(delta >= MONTH_IN_MILLIS) {
                                // Integer division truncates, so 60 floored days give 2 months and
                                // so do 89.
                                long d = delta / MONTH_IN_MILLIS;
                                timeText = context.getString(R.string.after_months, d);
                            } else if(delta >= WEEK_IN_MILLIS) {
                                long d = delta / WEEK_IN_MILLIS;
                                timeText = context.getString(R.string.after_weeks, d);
                            } else {
                                long d = delta / DAY_IN_MILLIS;
                                timeText = context.getString(R.string.after_days, d);
                            }
                        }
                    }
                }
            }
        }

        return timeText;
    }

    /**
     * Picks the largest unit the remaining time reaches, from days down to seconds. Only the day
     * and hour branches fill the secondary pair.
     */
    public static CountdownText computeCountdown(long millis, Context context) {
        // 离现在还有多久
        CountdownText countdown = new CountdownText();
        long now = System.currentTimeMillis();
        long delta = millis - now;
        if(delta >= DAY_IN_MILLIS) {
            // 显示：天+小时,当前时间向下取整到小时
            delta = millis - (now - now % HOUR_IN_MILLIS);
            // Example: now is 10:20 and the alarm is two days later at 15:00. Now floors to 10:00,
            // so delta is 2 days 5 hours, giving "2" days and "5" hours.
            long deltaDays = delta / DAY_IN_MILLIS;
            countdown.primaryValue = "" + deltaDays;
            countdown.primaryUnit = context.getString(R.string.days);
            delta = delta % DAY_IN_MILLIS;
            // The secondary pair stays empty when less than an hour remains after whole days, e.g.
            // exactly 3 days.
            if(delta >= HOUR_IN_MILLIS) {
                long deltaHours = delta / HOUR_IN_MILLIS;
                countdown.secondaryValue = "" + deltaHours;
                countdown.secondaryUnit = context.getString(R.string.hours);
                delta = delta % HOUR_IN_MILLIS;
            }
        } else if(delta >= HOUR_IN_MILLIS) {
            // 如果少于一天，显示：xx小时xx分,当前时间向下取整到分钟
            delta = millis - (now - now % MINUTE_IN_MILLIS);
            // Example: now is 10:20:30 and the alarm is at 12:05:00. Now floors to 10:20:00, so
            // delta is 1h45m, giving "1" hours and "45" minutes.
            long deltaHours = delta / HOUR_IN_MILLIS;
            countdown.primaryValue = "" + deltaHours;
            countdown.primaryUnit = context.getString(R.string.hours);
            delta = delta % HOUR_IN_MILLIS;

            if(delta >= MINUTE_IN_MILLIS) {
                long deltaMinutes = delta / MINUTE_IN_MILLIS;
                countdown.secondaryValue = "" + deltaMinutes;
                countdown.secondaryUnit = context.getString(R.string.minutes);
                delta = delta % MINUTE_IN_MILLIS;
            }
        } else if(delta >= MINUTE_IN_MILLIS) {
            // 如果少于一小时，则显示：xx分
            delta = millis - (now - now % MINUTE_IN_MILLIS);
            long deltaMinutes = delta / MINUTE_IN_MILLIS;
            countdown.primaryValue = "" + deltaMinutes;
            countdown.primaryUnit = context.getString(R.string.minutes);
            delta = delta % MINUTE_IN_MILLIS;
        } else if(delta >= SECOND_IN_MILLIS) {
            // 如果少于一分钟，则显示：xx秒
            long deltaSeconds = delta / SECOND_IN_MILLIS;
            // Under a minute the raw delta is used without flooring, so 59.9 seconds shows 59.
            countdown.primaryValue = "" + deltaSeconds;
            countdown.primaryUnit = context.getString(R.string.seconds);
            delta = delta % SECOND_IN_MILLIS;
        } else {
            // Less than a second left, or a moment already past, shows the alarm_now text with an
            // empty unit.
            countdown.primaryValue = context.getString(R.string.alarm_now);
        }

        return countdown;
    }

    /**
     * 显示：xx小时，xx分钟
     */
    public static String formatCountdown(long millis, Context context) {
        // 离现在还有多久
        CountdownText ct = computeCountdown(millis, context);
        // Each part is added only when the one before it is present. The result reads like
        // value+unit+","+value+unit. For alarm_now the unit is empty, so only the value is shown.
        String timeText = "";
        if(ct != null && !ct.primaryValue.isEmpty()) {
            timeText += ct.primaryValue;
            if(!ct.primaryUnit.isEmpty()) {
                timeText += ct.primaryUnit;
                if(!ct.secondaryValue.isEmpty()) {
                    timeText += "," + ct.secondaryValue;
                    if(!ct.secondaryUnit.isEmpty()) {
                        timeText += ct.secondaryUnit;
                    }
                }
            }
        }

        return timeText;
    }
}
