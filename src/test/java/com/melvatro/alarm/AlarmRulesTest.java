/*
 * Checks AlarmTimeCalculator and AlarmTextFormatter against the live clock, not a fixed date, so
 * every expectation is computed from System.currentTimeMillis and Calendar at run time. The
 * helpers at and noonInDays turn instants and day offsets into Calendars and timestamps. The loop
 * type argument is 1 for a list of weekdays, 2 for a monthly date and 3 for a yearly month and
 * date. The texts are resolved through the context inherited from AppTestBase.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvatro.alarm.service.alarm.AlarmTimeCalculator;

import org.junit.Test;

import java.util.Calendar;

import dalrivik.AlarmTextFormatter;

/** The rules the alarm jobs rest on: the next ring time and the texts shown for it. */
public class AlarmRulesTest extends AppTestBase {
    /**
     * Durations are in milliseconds; DAY assumes 24-hour days, which is one reason the range
     * checks below use bounds rather than exact values.
     */
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Noon on today's date plus the given number of days; noon keeps the instant well inside its
     * calendar day. Calendar.add rolls over month and year ends, so 31 December plus 1 gives 1
     * January at 12:00:00.000.
     */
    private static long noonInDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void weeklyRingsOnTheNextListedDayAndWaitsAnHourAfterARing() {
        long tomorrowNoon = noonInDays(1);
        // Calendar numbers weekdays from Sunday as 1 to Saturday as 7, the same values the loop
        // list uses.
        int tomorrow = at(tomorrowNoon).get(Calendar.DAY_OF_WEEK);
        // A last ring of 0 means no earlier ring, so the first matching slot, tomorrow at 12:00,
        // is expected exactly.
        assertEquals(tomorrowNoon, AlarmTimeCalculator.nextTriggerTimeByLoopType(1, new int[]{tomorrow}, 12, 0, 0));

        long now = System.currentTimeMillis();
        // The slot drops seconds, so it lies 29 to 30 minutes ahead: at 10:17:42 the slot is
        // 10:47, 29 min 18 s away.
        Calendar soon = at(now + 30 * MINUTE);
        int hour = soon.get(Calendar.HOUR_OF_DAY), minute = soon.get(Calendar.MINUTE);
        int[] everyDay = {1, 2, 3, 4, 5, 6, 7};
        long next = AlarmTimeCalculator.nextTriggerTimeByLoopType(1, everyDay, hour, minute, 0);
        assertTrue(next > now && next <= now + 30 * MINUTE);
        // With a ring just now, the slot 30 minutes ahead is passed over and tomorrow's is taken,
        // hence more than 23 hours later at the same hour.
        long afterRing = AlarmTimeCalculator.nextTriggerTimeByLoopType(1, everyDay, hour, minute, now);
        assertEquals(hour, at(afterRing).get(Calendar.HOUR_OF_DAY));
        assertTrue(afterRing > now + 23 * HOUR);
    }

    @Test
    public void monthlyAndYearlyRingOnTheirDateAndSkipOneJustRung() {
        long now = System.currentTimeMillis();
        // Loop type 2 with {1} rings on the first of a month at 8:00, and the next one is never
        // more than 31 days away.
        long monthly = AlarmTimeCalculator.nextTriggerTimeByLoopType(2, new int[]{1}, 8, 0, 0);
        assertEquals(1, at(monthly).get(Calendar.DATE));
        assertEquals(8, at(monthly).get(Calendar.HOUR_OF_DAY));
        assertTrue(monthly > now && monthly <= now + 31 * DAY);
        // A ring one hour before the slot makes the calculator skip that first of the month, so
        // the next one is at least 28 days further on.
        long monthlyAfterRing = AlarmTimeCalculator.nextTriggerTimeByLoopType(2, new int[]{1}, 8, 0, monthly - HOUR);
        assertEquals(1, at(monthlyAfterRing).get(Calendar.DATE));
        assertTrue(monthlyAfterRing >= monthly + 28 * DAY);

        // Yearly values are the zero-based Calendar month followed by the date, so MARCH here is
        // 2.
        long yearly = AlarmTimeCalculator.nextTriggerTimeByLoopType(3, new int[]{Calendar.MARCH, 5}, 9, 15, 0);
        assertEquals(Calendar.MARCH, at(yearly).get(Calendar.MONTH));
        assertEquals(5, at(yearly).get(Calendar.DATE));
        assertTrue(yearly > now && yearly <= now + 366 * DAY);
        // Passing the slot itself as the last ring pushes the result to the same date one year
        // later.
        long yearlyAfterRing = AlarmTimeCalculator.nextTriggerTimeByLoopType(3, new int[]{Calendar.MARCH, 5}, 9, 15, yearly);
        assertEquals(at(yearly).get(Calendar.YEAR) + 1, at(yearlyAfterRing).get(Calendar.YEAR));

        // dates that some months or years lack come round again after them
        long later = now + 400 * DAY;
        // Searching from a last ring 400 days out, a 31st turns up within two months, because no
        // two consecutive months both lack one.
        Calendar monthEnd = at(AlarmTimeCalculator.nextTriggerTimeByLoopType(2, new int[]{31}, 8, 0, later));
        assertEquals(31, monthEnd.get(Calendar.DATE));
        assertTrue(monthEnd.getTimeInMillis() > later && monthEnd.getTimeInMillis() <= later + 62 * DAY);
        // A 29 February slot must land in a leap year, so the allowed window spans four years from
        // the last ring.
        Calendar leapDay = at(AlarmTimeCalculator.nextTriggerTimeByLoopType(3, new int[]{Calendar.FEBRUARY, 29}, 8, 0, later));
        assertEquals(Calendar.FEBRUARY, leapDay.get(Calendar.MONTH));
        assertEquals(29, leapDay.get(Calendar.DATE));
        assertTrue(leapDay.getTimeInMillis() > later && leapDay.getTimeInMillis() <= later + 4 * 366 * DAY);
    }

    @Test
    public void loopTextNamesTheDaysMondayFirstOrTheDate() {
        // The values 7, 1 and 2 are Saturday, Sunday and Monday; the text starts from Monday, so
        // Sunday is printed last.
        assertEquals("Weekly: Mon,Sat,Sun", AlarmTextFormatter.formatLoop(1, new int[]{7, 1, 2}, context));
        assertEquals("Monthly on day 15", AlarmTextFormatter.formatLoop(2, new int[]{15}, context));
        // Month 0 prints as 1, so the yearly text shows a one-based month before the date.
        assertEquals("Yearly on 1/5", AlarmTextFormatter.formatLoop(3, new int[]{0, 5}, context));
        // A monthly list with two values and an empty weekly list both give the empty string
        // rather than a partial text.
        assertEquals("", AlarmTextFormatter.formatLoop(2, new int[]{1, 2}, context));
        assertEquals("", AlarmTextFormatter.formatLoop(1, new int[0], context));
    }

    @Test
    public void relativeDayNamesTheNextDaysThenCountsThem() {
        // Noon dates keep each case inside its calendar day; the names give way to a count, then
        // to a fixed phrase far ahead, and past times give empty text.
        assertEquals("Tomorrow", AlarmTextFormatter.formatRelativeDay(noonInDays(1), context));
        assertEquals("Day after tomorrow", AlarmTextFormatter.formatRelativeDay(noonInDays(2), context));
        assertEquals("In 4 days", AlarmTextFormatter.formatRelativeDay(noonInDays(4), context));
        assertEquals("In a long time", AlarmTextFormatter.formatRelativeDay(noonInDays(400), context));
        assertEquals("", AlarmTextFormatter.formatRelativeDay(System.currentTimeMillis() - HOUR, context));
    }

    @Test
    public void countdownShowsTheTwoLargestUnits() {
        long now = System.currentTimeMillis();
        // under a day, the count starts from the current whole minute
        assertEquals("2hours,30minutes", AlarmTextFormatter.formatCountdown(now - now % MINUTE + 2 * HOUR + 30 * MINUTE + 30000, context));
        // Beyond a day, the two largest units are days and hours.
        assertEquals("3days,5hours", AlarmTextFormatter.formatCountdown(now + 3 * DAY + 5 * HOUR, context));
        // Under a minute, seconds stand alone, and 30.5 s prints as 30.
        assertEquals("30seconds", AlarmTextFormatter.formatCountdown(now + 30500, context));
        assertEquals("Now", AlarmTextFormatter.formatCountdown(now - 1000, context));
    }
}
