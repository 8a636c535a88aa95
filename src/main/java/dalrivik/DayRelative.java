/*
 * Names four relative-day buckets, from today to a longer time ahead.
 */
package dalrivik;

public enum DayRelative {
    TODAY,
    TOMORROW,
    DAY_AFTER_TOMOROOW,
    LONG_AFTER,
}
