package musicservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import dalrivik.OffsetCodec;

/**
 * STAND-IN for the music web service, which this machine lacks. It is not that service: it is a
 * small SOAP 1.1 server written from the app's calls (MusicWebServiceClient), serving the audio
 * files of one folder on this machine.
 *
 * - getNextMusicId(userId): the id of the first track this user was not handed yet, encoded with
 *   the app's OffsetCodec; 0 when the user has had every track.
 * - pullMusic(musicId): decodes the id with OffsetCodec and returns the track: id, fileName, name,
 *   composer, album (from an ID3v1 tag when the file has one, else the file name, "" and the folder
 *   name), type 0, the file as base64 rawData, and copyright "". An unknown id is a SOAP Fault.
 * - getMaxMusicPlayTimeSettings: the max play times this stand-in was started with.
 *
 * Run on this machine (after mvn compile, for OffsetCodec):
 *   java -cp target/classes stubs/musicservice/MusicServiceStandIn.java FOLDER [PORT] [MAX_PLAY_TIMES]
 */
public class MusicServiceStandIn {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "http://service.alarm.wakeapp.example/";
    static final Set<String> AUDIO = new HashSet<>(Arrays.asList("mp3", "m4a", "aac", "amr", "ogg", "wav", "ape", "flac"));

    private final File folder;
    private volatile int maxPlayTimes;
    private final Map<String, Set<Integer>> handedOut = new HashMap<>();
    private HttpServer server;

    public MusicServiceStandIn(File folder, int maxPlayTimes) {
        this.folder = folder;
        this.maxPlayTimes = maxPlayTimes;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: MusicServiceStandIn FOLDER [PORT] [MAX_PLAY_TIMES]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        int times = args.length > 2 ? Integer.parseInt(args[2]) : 3;
        new MusicServiceStandIn(new File(args[0]), times).start(port);
        System.out.println("music service stand-in on 127.0.0.1:" + port + " serving " + args[0]);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/musicService/musicWs", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setMaxPlayTimes(int maxPlayTimes) {
        this.maxPlayTimes = maxPlayTimes;
    }

    /** The audio files of the folder, by name; a track's id is its place in this list, from 1. */
    List<File> tracks() {
        List<File> tracks = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && AUDIO.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                    tracks.add(file);
                }
            }
        }
        return tracks;
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            Element call = firstChild(firstChild(parse(in.readAllBytes()).getDocumentElement(), "Body"), null);
            String method = call.getLocalName();
            String result;
            if ("getNextMusicId".equals(method)) {
                result = "<return>" + nextMusicId(text(call, "userId")) + "</return>";
            } else if ("pullMusic".equals(method)) {
                result = pullMusic(Integer.parseInt(text(call, "musicId").trim()));
            } else if ("getMaxMusicPlayTimeSettings".equals(method)) {
                result = "<return>" + maxPlayTimes + "</return>";
            } else {
                throw new IllegalArgumentException("unknown method " + method);
            }
            body = "<ns2:" + method + "Response xmlns:ns2=\"" + NS + "\">" + result + "</ns2:" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></S:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>" + body
                + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized int nextMusicId(String userId) {
        Set<Integer> had = handedOut.computeIfAbsent(userId, key -> new HashSet<>());
        int count = tracks().size();
        for (int id = 1; id <= count; id++) {
            if (had.add(id)) {
                return OffsetCodec.encodeCode(id);
            }
        }
        return 0;
    }

    String pullMusic(int code) throws IOException {
        int id = OffsetCodec.decodeCode(code);
        List<File> tracks = tracks();
        if (id < 1 || id > tracks.size()) {
            throw new IllegalArgumentException("no music with id " + id);
        }
        File file = tracks.get(id - 1);
        byte[] data = Files.readAllBytes(file.toPath());
        String[] tag = id3(data);
        String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
        return "<return>" + field("id", "" + id) + field("fileName", file.getName())
                + field("name", tag == null || tag[0].isEmpty() ? title : tag[0])
                + field("composer", tag == null ? "" : tag[1])
                + field("album", tag == null || tag[2].isEmpty() ? folder.getName() : tag[2])
                + field("type", "0") + field("rawData", Base64.getEncoder().encodeToString(data))
                + field("copyright", "") + "</return>";
    }

    /** Title, artist and album of an ID3v1 tag (the file's last 128 bytes), or null without one. */
    static String[] id3(byte[] data) {
        int at = data.length - 128;
        if (at < 0 || data[at] != 'T' || data[at + 1] != 'A' || data[at + 2] != 'G') {
            return null;
        }
        String[] tag = new String[3];
        for (int i = 0; i < 3; i++) {
            tag[i] = new String(data, at + 3 + 30 * i, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
        }
        return tag;
    }

    private static String field(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("no " + (localName == null ? "element" : localName) + " in " + parent.getLocalName());
    }

    private static String text(Element call, String name) {
        return firstChild(call, name).getTextContent();
    }
}
