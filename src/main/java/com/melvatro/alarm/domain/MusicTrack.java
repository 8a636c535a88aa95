/*
 * MusicTrack carries one music track's metadata, optional audio bytes, a remaining-time counter
 * and a local flag through plain getters and setters. A static initializer builds one shared EMPTY
 * instance for use as a placeholder. toString gives a one-line summary for logs.
 */
package com.melvatro.alarm.domain;

/**
 * Mutable holder for one track. Strings start as null and id starts at -1.
 */
public class MusicTrack {
    /**
     * One shared instance that is mutable, so a setter call on it changes it for every user.
     */
    public static final MusicTrack EMPTY;
    private int id;
    private String fileName;
    private String name;
    private String composer;
    private String album;
    private int type;
    private byte[] audioData;
    /**
     * Copied in and out as given; no method here counts it down.
     */
    private int leftTime;
    /**
     * Set to 0 only in the constructor and read only by toString; it has no accessor.
     */
    private long usedTimestamp;
    private String copyright;
    private boolean local;

    public MusicTrack() {
        this.id = -1;
        this.fileName = null;
        this.name = null;
        this.composer = null;
        this.album = null;
        this.type = 0;
        this.audioData = null;
        this.leftTime = 0;
        this.usedTimestamp = 0L;
        this.copyright = null;
        this.local = false;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Keeps the caller's array reference, and getAudioData returns that same array, so neither
     * side gets a copy.
     */
    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setLeftTime(int lefttime) {
        this.leftTime = lefttime;
    }

    public String getComposer() {
        return this.composer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public int getType() {
        return this.type;
    }

    public byte[] getAudioData() {
        return this.audioData;
    }

    public int getLeftTime() {
        return this.leftTime;
    }

    public String getCopyright() {
        return this.copyright;
    }

    public boolean isLocal() {
        return this.local;
    }

    @Override
    public String toString() {
        String str = this.id + "," + this.fileName + "," + this.name + "," + this.composer + "," + this.album + "," + this.type + "," + (this.audioData == null?0:this.audioData.length) + "bytes" + ",lefttime=" + this.leftTime + ",usedtimestamp=" + this.usedTimestamp + ",copyright=" + (this.copyright != null?this.copyright.length():0) + ",islocal=" + this.local;
        return str;
    }

    static {
        // shared placeholder track, marked by id -255
        EMPTY = new MusicTrack();
        EMPTY.setId(-255);
    }
}
