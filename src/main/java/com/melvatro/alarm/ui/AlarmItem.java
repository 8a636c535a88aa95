/*
 * Holds one alarm together with its next ring time and display strings, and orders items by that
 * time so the list shows the soonest alarm first.
 */
package com.melvatro.alarm.ui;

import com.melvatro.alarm.domain.Alarm;

public class AlarmItem implements Comparable<AlarmItem> {
    final AlarmAdapter adapter;
    public Alarm alarm;
    public long nextRingTime;
    public String smartDescription, hourMinute, loopDescription;

    public AlarmItem(AlarmAdapter adapter_) {
        this.adapter = adapter_;
        alarm = null;
        nextRingTime = 0L;
        smartDescription = "";// basic description, today, tomorrow etc
        hourMinute = "";// ring time
        loopDescription = "";// week day loop
    }

    /**
     * Orders ascending by nextRingTime, and on a tie by ring hour, then ring minute. Example: two
     * items both at Long.MAX_VALUE, one at 7:30 and one at 8:00, give 7 - 8 = -1, so the 7:30 item
     * comes first.
     */
    public int compareWith(AlarmItem another) {
        // place it at bottom if current alarm item is disabled
        if (nextRingTime < another.nextRingTime)
            return -1;
        else if (nextRingTime == another.nextRingTime) {
            if (alarm.getRingHour() == another.alarm.getRingHour())
                return alarm.getRingMinute() - another.alarm.getRingMinute();
            return alarm.getRingHour() - another.alarm.getRingHour();
        } else
            return 1;
    }

    @Override
    public int compareTo(AlarmItem another) {
        return compareWith(another);
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows the ordering: two items are equal when time, hour and minute all tie,
        // even if they hold different alarms.
        if (o instanceof AlarmItem)
            return compareWith((AlarmItem) o) == 0;
        return false;
    }
}
