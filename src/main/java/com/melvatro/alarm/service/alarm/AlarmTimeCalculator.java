/*
 * Computes the next epoch-millisecond trigger time for a repeating alarm by walking a Calendar
 * forward from today's ring time. It steps day by day for weekly alarms, month by month for
 * monthly ones and year by year for yearly ones, until a matching date passes two checks. The
 * candidate must lie beyond the last ring time plus a per-type buffer, and no more than 30 seconds
 * in the past. A candidate inside that 30-second window becomes now plus one second, so it rings
 * at once.
 */
package com.melvatro.alarm.service.alarm;

import com.melvatro.alarm.domain.Alarm;

import java.security.InvalidParameterException;
import java.util.Calendar;

/**
 * 计算下一个触发时间
 */
public class AlarmTimeCalculator {
    /**
     * One hour; this is the weekly buffer after the last ring, and times 12 it is the monthly
     * buffer.
     */
    private static final long BUFFER_INTERVAL_BETWEEN_TWICE_RING = 1000 * 60 * 60;
    /**
     * One day; this is the yearly buffer after the last ring.
     */
    private static final long BUFFER_INTERVAL_BETWEEN_TWICE_YEAR_RING = 1000 * 60 * 60 * 24;

    /**
     * loopType 1 is weekly, 2 is monthly and 3 is yearly; any other value throws
     * InvalidParameterException.
     */
    public static long nextTriggerTimeByLoopType(int loopType, int[] loopValues, int ringHour, int ringMinute, long alreadyRingedTime) {
        switch (loopType) {
            case 1:
                return nextWeeklyTriggerTime(loopValues, ringHour, ringMinute, alreadyRingedTime);
            case 2:
                return nextMonthlyTriggerTime(loopValues, ringHour, ringMinute, alreadyRingedTime);
            case 3:
                return nextYearlyTriggerTime(loopValues, ringHour, ringMinute, alreadyRingedTime);
            default:
                throw new InvalidParameterException("loopType is invalid,type=" + loopType);
        }
    }

    /**
     * Disabled alarms get Long.MAX_VALUE, which never wins a comparison for the earliest time.
     */
    public static long nextTriggerTime(Alarm alarm) {
        return alarm.isEnabled() ?
                nextTriggerTimeByLoopType(alarm.getLoopType(), alarm.getLoopValues(), alarm.getRingHour(), alarm.getRingMinute(), alarm.getAlreadyRingedTime()) :
                Long.MAX_VALUE;
    }

    /**
     * loopValues hold Calendar.DAY_OF_WEEK numbers (1 is Sunday). The loop only returns once a
     * listed weekday passes the checks, so it needs at least one value from 1 to 7.
     */
    private static long nextWeeklyTriggerTime(int[] loopValues, int ringHour, int ringMinute, long alreadyRingedTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, ringHour);
        calendar.set(Calendar.MINUTE, ringMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        while (true) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            for (int loopValue : loopValues) {
                if (loopValue == dayOfWeek) {
                    long triggerTime = calendar.getTimeInMillis();
                    long now = System.currentTimeMillis();
                    if (triggerTime > alreadyRingedTime + BUFFER_INTERVAL_BETWEEN_TWICE_RING &&
                            triggerTime > now - 30000) {
                        // Example: ring time 07:00:00 and now 07:00:20. The candidate is 20
                        // seconds old, inside the 30-second window, so the result is now plus one
                        // second.
                        if (triggerTime <= now) {
                            return System.currentTimeMillis() + 1000;
                        } else {
                            return triggerTime;
                        }
                    }
                }
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * loopValues[0] is the day of month. With the lenient Calendar, day 31 in a 30-day month rolls
     * into the next month, so the read-back day differs and the set after the if puts day 31 into
     * that next month. For example, 31 set in April reads back as May 1 and becomes May 31.
     */
    private static long nextMonthlyTriggerTime(int[] loopValues, int ringHour, int ringMinute, long alreadyRingedTime) {
        int dayOfMonth = loopValues[0];

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, ringHour);
        calendar.set(Calendar.MINUTE, ringMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        while (true) {
            int theDayOfMonth = calendar.get(Calendar.DATE);
            if (dayOfMonth == theDayOfMonth) {
                long triggerTime = calendar.getTimeInMillis();
                long now = System.currentTimeMillis();
                if (triggerTime > alreadyRingedTime + BUFFER_INTERVAL_BETWEEN_TWICE_RING * 12 &&
                        triggerTime > now - 30000) {
                    if (triggerTime <= now) {
                        return System.currentTimeMillis() + 1000;
                    } else {
                        return triggerTime;
                    }
                }
                // Moving to day 1 first keeps the month step from clamping to a shorter month's
                // last day; the requested day is then set again.
                calendar.set(Calendar.DATE, 1);
                calendar.add(Calendar.MONTH, 1);
            }
            calendar.set(Calendar.DATE, dayOfMonth);
        }
    }

    /**
     * loopValues[0] is a zero-based Calendar.MONTH value and loopValues[1] is the day. A date that
     * does not exist that year, such as February 29 outside a leap year, rolls into March, fails
     * the match and is retried one year later.
     */
    private static long nextYearlyTriggerTime(int[] loopValues, int ringHour, int ringMinute, long alreadyRingedTime) {
        int month = loopValues[0];
        int dayOfMonth = loopValues[1];

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, ringHour);
        calendar.set(Calendar.MINUTE, ringMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        while (true) {
            int theMonth = calendar.get(Calendar.MONTH);
            int theDayOfMonth = calendar.get(Calendar.DATE);
            if (theMonth == month && theDayOfMonth == dayOfMonth) {
                long triggerTime = calendar.getTimeInMillis();
                long now = System.currentTimeMillis();
                if (triggerTime > alreadyRingedTime + BUFFER_INTERVAL_BETWEEN_TWICE_YEAR_RING &&
                        triggerTime > now - 30000) {
                    if (triggerTime <= now) {
                        return System.currentTimeMillis() + 1000;
                    } else {
                        return triggerTime;
                    }
                }
            }
            // Month and day are set again because a rolled-over date has moved them away from the
            // requested ones.
            calendar.add(Calendar.YEAR, 1);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, dayOfMonth);
        }
    }
}
