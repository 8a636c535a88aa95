/*
 * Parcelable.Creator for Alarm: createFromParcel and newArray just forward to createAlarm, which
 * calls the Parcel constructor, and newAlarmArray, which allocates an array of null slots.
 */
package com.melvatro.alarm.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class AlarmCreator implements Parcelable.Creator<Alarm> {
    AlarmCreator() {
    }

    public Alarm createAlarm(Parcel in) {
        return new Alarm(in);
    }

    public Alarm[] newAlarmArray(int size) {
        return new Alarm[size];
    }

    @Override
    public Alarm createFromParcel(Parcel in) {
        return this.createAlarm(in);
    }

    @Override
    public Alarm[] newArray(int size) {
        return this.newAlarmArray(size);
    }
}
