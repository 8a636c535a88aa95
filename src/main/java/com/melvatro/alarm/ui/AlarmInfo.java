package com.melvatro.alarm.ui;

/**
 * Every field starts null until the caller fills it, so readers must handle null.
 */
class AlarmInfo {
    final RingAlarmActivity activity;

    public String title;
    public String path;
    public String composer;
    public String copyright;

    AlarmInfo(RingAlarmActivity ringalarmactivity) {
        activity = ringalarmactivity;
        title = null;
        path = null;
        composer = null;
        copyright = null;
    }
}
