/*
 * MusicPoolConfig is a plain mutable holder for the settings that drive the music pool: pool size
 * and use count, download limits, playback hours, minutes per alarm and volume range. MusicConfigs
 * clones a default instance and writes preference values into the copy through the setters.
 * availableTimeThreshold, maxPullOneTime and waitTimesBeforePull have no setters, so they keep
 * their constructor values, which clone copies.
 */
package com.melvatro.alarm.domain;

import dalrivik.AppUtil;

public class MusicPoolConfig implements Cloneable {
    /**
     * Read from AppUtil once, when the class initializes, and reused as the default maximum
     * volume.
     */
    public static final int DEFAULT_MAX_VOLUME = AppUtil.getMaxVolume();
    private int poolSize;
    private int usedTimes;
    private int maxDataMBPerMonth;
    private boolean onlyWifi;
    private int availableTimeThreshold;
    private int maxPullOneTime;
    private int waitTimesBeforePull;
    private int playMinHour;
    private int playMaxHour;
    private int minutesPerAlarm;
    private int maxVolume;
    private int minVolume;

    /**
     * The parameter order does not follow the field order: the monthly data limit comes seventh,
     * after the wait count, so calls that pass positional ints must match this list. The zero
     * assignments below are all overwritten by the parameters.
     */
    public MusicPoolConfig(int musicPoolSize, int musicUsedTimes, boolean onlyPullMusicOnWifi, int availableMusicTimeThreshold, int maxPullMusicTimeOneTime, int waitTimesBeforeNextPullMusicEvent, int maxUseDataMbPreMonth, int playMusicMinAlarmHour, int playMusicMaxAlarmHour, int playMusicMinutesOneAlarm, int maxVolume, int minVolume) {
        this.poolSize = 0;
        this.usedTimes = 0;
        this.maxDataMBPerMonth = 0;
        this.onlyWifi = false;
        this.availableTimeThreshold = 0;
        this.maxPullOneTime = 0;
        this.waitTimesBeforePull = 0;
        this.playMinHour = 0;
        this.playMaxHour = 0;
        this.minutesPerAlarm = 0;
        this.maxVolume = 0;
        this.minVolume = 0;
        this.poolSize = musicPoolSize;
        this.usedTimes = musicUsedTimes;
        this.onlyWifi = onlyPullMusicOnWifi;
        this.availableTimeThreshold = availableMusicTimeThreshold;
        this.maxPullOneTime = maxPullMusicTimeOneTime;
        this.waitTimesBeforePull = waitTimesBeforeNextPullMusicEvent;
        this.maxDataMBPerMonth = maxUseDataMbPreMonth;
        this.playMinHour = playMusicMinAlarmHour;
        this.playMaxHour = playMusicMaxAlarmHour;
        this.minutesPerAlarm = playMusicMinutesOneAlarm;
        this.maxVolume = maxVolume;
        this.minVolume = minVolume;
    }

    public int getPoolSize() {
        return this.poolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public int getUsedTimes() {
        return this.usedTimes;
    }

    public void setUsedTimes(int usedTimes) {
        this.usedTimes = usedTimes;
    }

    public void setMaxDataMBPerMonth(int maxDataMBPerMonth) {
        this.maxDataMBPerMonth = maxDataMBPerMonth;
    }

    public boolean isOnlyWifi() {
        return this.onlyWifi;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getAvailableTimeThreshold() {
        return this.availableTimeThreshold;
    }

    /**
     * Stores the value as given, with no range or ordering check against playMaxHour.
     */
    public void setPlayMinHour(int playMinHour) {
        this.playMinHour = playMinHour;
    }

    public int getMaxPullOneTime() {
        return this.maxPullOneTime;
    }

    public void setPlayMaxHour(int playMaxHour) {
        this.playMaxHour = playMaxHour;
    }

    public int getWaitTimesBeforePull() {
        return this.waitTimesBeforePull;
    }

    public void setMinutesPerAlarm(int minutesPerAlarm) {
        this.minutesPerAlarm = minutesPerAlarm;
    }

    public int getMaxDataMBPerMonth() {
        return this.maxDataMBPerMonth;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getPlayMinHour() {
        return this.playMinHour;
    }

    /**
     * MusicConfigs raises stored values of 0 or below to 1 before calling this; the setter itself
     * accepts any int.
     */
    public void setMinVolume(int minVolume) {
        this.minVolume = minVolume;
    }

    public int getPlayMaxHour() {
        return this.playMaxHour;
    }

    public int getMinutesPerAlarm() {
        return this.minutesPerAlarm;
    }

    public int getMaxVolume() {
        return this.maxVolume;
    }

    public int getMinVolume() {
        return this.minVolume;
    }

    @Override
    public String toString() {
        StringBuffer temp = new StringBuffer();
        temp.append("mMusicPoolSize=" + this.poolSize).append(";mMusicUsedTimes=" + this.usedTimes).append(";mMaxUseDataMBPreMonth=" + this.maxDataMBPerMonth).append(";mOnlyPullMusicOnWifi=" + this.onlyWifi).append(";mAvailableMusicTimeThreshold=" + this.availableTimeThreshold).append(";mMaxPullMusicOneTime=" + this.maxPullOneTime).append(";mWaitTimesBeforeNextPullMusicEvent=" + this.waitTimesBeforePull).append(";mPlayMusicMinAlarmHour=" + this.playMinHour).append(";mPlayMusicMaxAlarmHour=" + this.playMaxHour).append(";mPlayMusicMinutesOneAlarm=" + this.minutesPerAlarm).append(";mMaxVolume=" + this.maxVolume).append(";mMinVolume=" + this.minVolume);
        return temp.toString();
    }
}
