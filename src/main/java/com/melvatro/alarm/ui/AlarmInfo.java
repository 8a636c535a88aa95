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

    AlarmInfo(RingAlarmActivity activity) {
        this.activity = activity;
        title = null;
        path = null;
        composer = null;
        copyright = null;
    }
}
