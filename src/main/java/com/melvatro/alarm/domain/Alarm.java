/*
 * Alarm is a mutable alarm record (name, repeat type and values, ring time, music choice, last
 * ring time, enabled flag) that can move between Android components as a Parcelable. writeToParcel
 * delegates to saveToParcel, and AlarmCreator rebuilds instances through the Parcel constructor,
 * which reads the fields back in exactly the order saveToParcel writes them. clone gives a shallow
 * copy for editing.
 */
package com.melvatro.alarm.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Alarm implements Parcelable, Cloneable {
    /**
     * The platform looks up this public static CREATOR field to rebuild Alarm objects from a
     * Parcel.
     */
    public static final Creator<Alarm> CREATOR = new AlarmCreator();
    private String name;
    private int alarmId;
    private int loopType;
    private int[] loopValues;
    private int ringHour;
    private int ringMinute;
    private boolean musicAutoChange;
    private String fixedMusicPath;
    private long alreadyRingedTime;
    private boolean enabled;

    /**
     * Defaults mark an alarm with no id yet: id -1, and hour and minute -1 until set; it starts
     * enabled with automatic music change on.
     */
    public Alarm() {
        this.alarmId = -1;
        this.name = "";
        this.loopType = 1;
        this.loopValues = new int[0];
        this.ringHour = -1;
        this.ringMinute = -1;
        this.musicAutoChange = true;
        this.fixedMusicPath = "";
        this.alreadyRingedTime = 0L;
        this.enabled = true;
    }

    /**
     * The defaults above are overwritten by the reads below; the read order must match
     * saveToParcel field for field, or values shift into the wrong fields. Booleans arrive as
     * ints, where only 1 means true.
     */
    public Alarm(Parcel in) {
        this.alarmId = -1;
        this.name = "";
        this.loopType = 1;
        this.loopValues = new int[0];
        this.ringHour = -1;
        this.ringMinute = -1;
        this.musicAutoChange = true;
        this.fixedMusicPath = "";
        this.alreadyRingedTime = 0L;
        this.enabled = true;
        this.alarmId = in.readInt();
        this.name = in.readString();
        this.loopType = in.readInt();
        this.loopValues = in.createIntArray();
        this.ringHour = in.readInt();
        this.ringMinute = in.readInt();
        this.musicAutoChange = in.readInt() == 1;
        this.fixedMusicPath = in.readString();
        this.alreadyRingedTime = in.readLong();
        this.enabled = in.readInt() == 1;
    }

    public void setAlarmId(int mId) {
        this.alarmId = mId;
    }

    public void setAlreadyRingedTime(long alreadyRingedTime) {
        this.alreadyRingedTime = alreadyRingedTime;
    }

    /**
     * Writes ten values in a fixed order, so any new field must go into both this method and the
     * Parcel constructor at the same position. Booleans go out as 1 or 0.
     */
    public void saveToParcel(Parcel parcel) {
        parcel.writeInt(this.alarmId);
        parcel.writeString(this.name);
        parcel.writeInt(this.loopType);
        parcel.writeIntArray(this.loopValues);
        parcel.writeInt(this.ringHour);
        parcel.writeInt(this.ringMinute);
        parcel.writeInt(this.musicAutoChange ? 1 : 0);
        parcel.writeString(this.fixedMusicPath);
        parcel.writeLong(this.alreadyRingedTime);
        parcel.writeInt(this.enabled ? 1 : 0);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMusicAutoChange(boolean musicAutoChange) {
        this.musicAutoChange = musicAutoChange;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through this alarm;
     * getLoopValues likewise hands out the internal array.
     */
    public void setLoopValues(int[] loopValues) {
        this.loopValues = loopValues;
    }

    public String getName() {
        return this.name;
    }

    public void setLoopType(int loopType) {
        this.loopType = loopType;
    }

    public void setFixedMusicPath(String fixedMusicPath) {
        this.fixedMusicPath = fixedMusicPath;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLoopType() {
        return this.loopType;
    }

    public void setRingHour(int ringHour) {
        this.ringHour = ringHour;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setRingMinute(int ringMinute) {
        this.ringMinute = ringMinute;
    }

    public int[] getLoopValues() {
        return this.loopValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRingHour() {
        return this.ringHour;
    }

    public int getRingMinute() {
        return this.ringMinute;
    }

    public boolean isMusicAutoChange() {
        return this.musicAutoChange;
    }

    public String getFixedMusicPath() {
        return this.fixedMusicPath;
    }

    public long getAlreadyRingedTime() {
        return this.alreadyRingedTime;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        this.saveToParcel(parcel);
    }

    public int getAlarmId() {
        return this.alarmId;
    }

    @Override
    public String toString() {
        return "mId=" + this.alarmId + ";mName=" + this.name + ";mRingHour=" + this.ringHour + ";mRingMinute=" + this.ringMinute + ";mLoopType=" + this.loopType + ";mLoopValue=" + Arrays.toString(this.loopValues) + "(values is android-calendar-class--based);mIsMusicAutoChange=" + this.musicAutoChange + ";mFixedMusicPath=" + this.fixedMusicPath + ";mAlreadyRingedTime=" + this.alreadyRingedTime + ";mEnabled=" + this.enabled;
    }
}
