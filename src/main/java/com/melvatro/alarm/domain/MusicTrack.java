package com.melvatro.alarm.domain;

/**
 * Mutable holder for one track. Strings start as null and type starts at -1.
 */
public class MusicTrack {
    /**
     * One shared instance with public setters, so changing it changes it for every holder.
     */
    public static final MusicTrack EMPTY;
    private int type;
    private String title;
    private String artist;
    private String album;
    private String filePath;
    private int quality;
    private byte[] audioData;
    private int leftTime;
    private long usedTimestamp;
    private String copyright;
    private boolean local;

    public MusicTrack() {
        this.type = -1;
        this.title = null;
        this.artist = null;
        this.album = null;
        this.filePath = null;
        this.quality = 0;
        this.audioData = null;
        this.leftTime = 0;
        this.usedTimestamp = 0L;
        this.copyright = null;
        this.local = false;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public String getTitle() {
        return this.title;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setLeftTime(int lefttime) {
        this.leftTime = lefttime;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public int getQuality() {
        return this.quality;
    }

    /**
     * Returns the internal array; writes to it change this track.
     */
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
        String str = this.type + "," + this.title + "," + this.artist + "," + this.album + "," + this.filePath + "," + this.quality + "," + (this.audioData == null?0:this.audioData.length) + "bytes" + ",lefttime=" + this.leftTime + ",usedtimestamp=" + this.usedTimestamp + ",copyright=" + (this.copyright != null?this.copyright.length():0) + ",islocal=" + this.local;
        return str;
    }

    static {
        // shared placeholder track, marked by type -255
        EMPTY = new MusicTrack();
        EMPTY.setType(-255);
    }
}
