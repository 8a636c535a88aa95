/*
 * SOAP client for the music web service. Each public call builds a WsObject request and sends it
 * through WsHttpTransport to a URL assembled from the server host and port resources. The response
 * is turned into a value, and failures come back as -1 for integer calls and null for pullMusic
 * rather than being thrown. Music ids travel encoded through OffsetCodec: fetchNextMusicId decodes
 * the id the server returns, and pullMusic encodes the id it sends and then checks the returned id
 * against the requested one.
 */
package com.melvatro.alarm.service.music;

import android.util.Base64;

import com.melvatro.alarm.MainApplication;
import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicTrack;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.OffsetCodec;
import dalrivik.UserIdPrefs;
import dalrivik.WsEnvelope;
import dalrivik.WsFaultException;
import dalrivik.WsHttpTransport;
import dalrivik.WsObject;
import dalrivik.WsPrimitive;

public class MusicWebServiceClient {
    private static final String serverHost;
    private static final int serverPort;
    private static final String serviceUrl;

    static {
        // Read once when the class initializes. A non-numeric port resource makes that
        // initialization throw, and every later use of the class then fails.
        serverHost = MainApplication.getAppContext().getResources().getString(R.string.server);
        serverPort = Integer.parseInt(MainApplication.getAppContext().getResources().getString(R.string.server_portno));
        serviceUrl = "http://" + serverHost + ":" + serverPort + "/musicService/musicWs?wsdl";
    }

    /**
     * Returns null when the key is absent, its value is null or the value is not a primitive; a
     * complex value is also logged.
     */
    private String readStringProperty(WsObject soapObject, String key) {
        String s = null;
        if (soapObject.hasProperty(key)) {
            Object o = soapObject.getProperty(key);
            if (o != null) {
                if (o instanceof WsPrimitive) {
                    s = o.toString();
                } else {
                    AppLog.logError("wakeapp", key + " type is valid, " + o.getClass().getName() + "," + o.toString());
                }
            }
        }

        return s;
    }


    /**
     * Returns the server's integer, or -1 on a SOAP fault, an I/O or XML parse error, or a
     * non-primitive response. A primitive that is not an integer makes parseInt throw
     * NumberFormatException to the caller; updateMaxMusicPlayTimes catches it.
     */
    public int fetchMaxMusicPlayTimes() {
        WsObject soapObject = new WsObject("http://service.alarm.wakeapp.example/", "getMaxMusicPlayTimeSettings");
        WsEnvelope se = new WsEnvelope(110);

        se.setOutputObject(soapObject);

        WsHttpTransport hat = new WsHttpTransport(serviceUrl);
        try {
            hat.call("http://service.alarm.wakeapp.example/getMaxMusicPlayTimeSettings", se);
            Object object = se.getResponse();

            if (!(object instanceof WsPrimitive)) {
                AppLog.logError("wakeapp", "getMaxMusicPlayTimeSettings return type invalid," + (object == null ? null : object.getClass()));
                return -1;
            }

            int i = Integer.parseInt(object.toString());
            return i;
        } catch (WsFaultException e) {
            AppLog.logDebug("wakeapp", "", e);
        } catch (IOException e) {
            AppLog.logDebug("wakeapp", "", e);
        } catch (XmlPullParserException e) {
            AppLog.logDebug("wakeapp", "", e);
        }
        return -1;
    }

    /**
     * Sends userId and decodes the returned integer with OffsetCodec.decodeCode. Failures give -1
     * as in fetchMaxMusicPlayTimes, and a non-integer primitive likewise throws
     * NumberFormatException.
     */
    public int fetchNextMusicId(String userId) {
        WsObject soapObject = new WsObject("http://service.alarm.wakeapp.example/", "getNextMusicId");
        soapObject.addProperty("userId", userId);
        WsEnvelope se = new WsEnvelope(110);

        se.setOutputObject(soapObject);

        WsHttpTransport hat = new WsHttpTransport(serviceUrl);
        try {
            hat.call("http://service.alarm.wakeapp.example/getNextMusicId", se);
            Object object = se.getResponse();

            if (!(object instanceof WsPrimitive)) {
                AppLog.logError("wakeapp", "getNextMusicId return type invalid," + (object == null ? null : object.getClass()));
                return -1;
            }

            int i = Integer.parseInt(object.toString());
            return OffsetCodec.decodeCode(i);
        } catch (WsFaultException e) {
            AppLog.logDebug("wakeapp", "", e);
        } catch (IOException e) {
            AppLog.logDebug("wakeapp", "", e);
        } catch (XmlPullParserException e) {
            AppLog.logDebug("wakeapp", "", e);
        }
        return -1;
    }

    /**
     * Results are null on any failure, the shared MusicTrack.EMPTY when the server returns the
     * empty id, and otherwise a filled track whose id equals the unencoded musicId.
     */
    public MusicTrack pullMusic(int musicId) {
        int encodedId = OffsetCodec.encodeCode(musicId);
        MusicTrack musicTrack = new MusicTrack();

        WsObject soapObject = new WsObject("http://service.alarm.wakeapp.example/", "pullMusic");
        soapObject.addProperty("musicId", encodedId);
        WsEnvelope se = new WsEnvelope(110);

        se.setOutputObject(soapObject);

        WsHttpTransport hat = new WsHttpTransport(serviceUrl);
        try {
            hat.call("http://service.alarm.wakeapp.example/pullMusic", se);
            Object object = se.getResponse();

            if (object == null) {
                AppLog.logError("wakeapp", "pullMusic get null object, musicId=" + musicId);
                return null;
            }

            if (!(object instanceof WsObject)) {
                AppLog.logError("wakeapp", "pullMusic result type is invalid, " + object.getClass().toString());
                return null;
            }

            soapObject = (WsObject) object;

            String id = readStringProperty(soapObject, "id");

            // Any exception while parsing the id, including NumberFormatException, gives null.
            try {
                if (id == null) {
                    AppLog.logError("wakeapp", "pull music get one null id column");
                    return null;
                }

                int parsedId = Integer.parseInt(id);

                // The shared EMPTY instance is returned; MusicPullService recognizes it by
                // comparing ids and skips saving it.
                if (parsedId == MusicTrack.EMPTY.getId()) {
                    AppLog.logError("wakeapp", "get one dummy music id=" + musicId);
                    return MusicTrack.EMPTY;
                } else if (parsedId != musicId) {
                    AppLog.logError("wakeapp", "id not match in pullMusic. " + musicId + "," + parsedId);
                    return null;
                } else {
                    musicTrack.setId(parsedId);
                }
            } catch (Exception e) {
                AppLog.logDebug("wakeapp", "parse " + id + " as integer failed", e);
                return null;
            }

            String fileName = readStringProperty(soapObject, "fileName");
            String name = readStringProperty(soapObject, "name");
            String composer = readStringProperty(soapObject, "composer");
            String album = readStringProperty(soapObject, "album");
            String type = readStringProperty(soapObject, "type");
            String rawData = readStringProperty(soapObject, "rawData");
            String copyright = readStringProperty(soapObject, "copyright");

            if (fileName == null ||
                    name == null ||
                    composer == null ||
                    album == null ||
                    type == null ||
                    rawData == null) {
                AppLog.logError("wakeapp", "pull music get one null column,filename=" + fileName +
                        ",name=" + name +
                        ",composer=" + composer +
                        ",album=" + album +
                        ",id=" + id +
                        ",type=" + type +
                        ",raw=" + rawData);
                return null;
            }
            musicTrack.setFileName(fileName);
            musicTrack.setName(name);
            musicTrack.setComposer(composer);
            musicTrack.setAlbum(album);
            try {
                musicTrack.setType(Integer.valueOf(type));
            } catch (Exception e) {
                AppLog.logDebug("wakeapp", "parse " + type + " as integer failed", e);
                return null;
            }
            // A malformed Base64 string raises IllegalArgumentException, which is caught below, so
            // the result is null.
            musicTrack.setAudioData(Base64.decode(rawData, Base64.DEFAULT));
            musicTrack.setCopyright(copyright);
            // The starting remaining-play count comes from the music config's used-times setting.
            musicTrack.setLeftTime(MusicConfigs.getMusicConfig(false).getUsedTimes());
        } catch (WsFaultException e) {
            AppLog.logDebug("wakeapp", "", e);
            musicTrack = null;
        } catch (IOException e) {
            AppLog.logDebug("wakeapp", "", e);
            musicTrack = null;
        } catch (XmlPullParserException e) {
            AppLog.logDebug("wakeapp", "", e);
            musicTrack = null;
        } catch (IllegalArgumentException e) {
            AppLog.logDebug("wakeapp", "", e);
            musicTrack = null;
        } catch (OutOfMemoryError e) {
            AppLog.logDebug("wakeapp", "", e);
            musicTrack = null;
        }

        return musicTrack;
    }


    /**
     * Needs a non-empty stored user id. Without one it returns -1, which MusicPullService treats
     * as an error that ends the run.
     */
    public int getNextMusicIdForUser() {
        if (AppUtil.debugMode) {
            AppLog.logDebug("wakeapp", "URI is " + serviceUrl);
        }

        String userId = UserIdPrefs.getUserId();
        if (userId == null || userId.length() <= 0) {
            AppLog.logError("wakeapp", "user id input is empty");
            return -1;
        }

        return fetchNextMusicId(userId);
    }
}
