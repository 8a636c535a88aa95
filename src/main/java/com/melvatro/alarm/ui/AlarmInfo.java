package com.melvatro.alarm.ui;

/**
 * Every field starts null until the caller fills it, so readers must handle null.
 */
class AlarmInfo {
    final RingAlarmActivity activity;

    public String title;
    public String subtitle;
    public String path;
    public String extra;

    AlarmInfo(RingAlarmActivity ringalarmactivity) {
        activity = ringalarmactivity;
        title = null;
        subtitle = null;
        path = null;
        extra = null;
    }
}
