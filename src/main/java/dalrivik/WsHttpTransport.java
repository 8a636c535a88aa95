/*
 * Sends one request per call on a new HttpURLConnection. The URL is fixed at construction, and the
 * envelope written by WsEnvelope.write is posted. The reply body goes into envelope.parse, and the
 * connection is always disconnected afterwards. A fault surfaces as WsFaultException, and any
 * other error status as IOException.
 */
package dalrivik;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SOAP 1.1 envelope to the service url and reads the answer back into the envelope.
 */
public class WsHttpTransport {
    private final String url;

    public WsHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, WsEnvelope envelope) throws IOException, WsFaultException, XmlPullParserException {
        // The body is encoded once up front so its byte count, not its char count, sets the
        // streaming length; "é" is one char but two UTF-8 bytes.
        byte[] request = envelope.write().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits 20 s to connect and 60 s for each read.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // The action is sent in double quotes, as SOAP 1.1 expects for this header.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            // A SOAP 1.1 fault comes with status 500 and its envelope in the error stream.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // An error status can come without a body, and then there is nothing to parse.
            if (in == null) {
                throw new IOException("HTTP " + status + " without a body");
            }
            try {
                // Parsing comes before the status check so that a fault carried by a 500 reply is
                // thrown as WsFaultException rather than as a bare HTTP error.
                envelope.parse(in);
            } finally {
                in.close();
            }
            // An error status whose body parsed without a Fault still fails the call.
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
