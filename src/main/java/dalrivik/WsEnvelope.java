/*
 * Turns a WsObject into SOAP 1.1 request text and reads a SOAP 1.1 answer back into plain values.
 * WsHttpTransport calls write() after setOutputObject and then hands the response stream to
 * parse(). parse() either throws WsFaultException for a Fault or stores the returned value for
 * getResponse(). Both directions use the envelope namespace in ENV. Parsing walks the document
 * with a pull parser and builds the value tree recursively through readValue.
 */
package dalrivik;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * A SOAP 1.1 envelope: writes the request body from its output object and keeps the value that
 * the response's body returns.
 */
public class WsEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Must be set before write(), which reads its namespace, name and properties without a null
     * check.
     */
    private WsObject outputObject = null;
    /**
     * Reset by every parse(), so a reused envelope never keeps the previous answer.
     */
    private Object response = null;

    /**
     * 110 is SOAP 1.1, the only version written here.
     */
    public WsEnvelope(int version) {
    }

    public void setOutputObject(WsObject outputObject) {
        this.outputObject = outputObject;
    }

    /**
     * The returned value: a WsPrimitive for text, a WsObject for an element with children, or null
     * when the response carries none.
     */
    public Object getResponse() {
        return response;
    }

    /**
     * Writes the envelope, the body and one element for the method, with one child per property in
     * insertion order.
     */
    String write() throws IOException {
        StringWriter writer = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(writer);
        xml.startDocument("UTF-8", null);
        // Both prefixes are bound before the Envelope start tag, so their declarations land on the
        // root element and the method element is written as n0:name.
        xml.setPrefix("soapenv", ENV);
        xml.setPrefix("n0", outputObject.getNamespace());
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.startTag(outputObject.getNamespace(), outputObject.getName());
        // Names and values are read by the same index, which relies on WsObject keeping its two
        // lists the same length.
        for (int i = 0; i < outputObject.getPropertyNames().size(); i++) {
            String name = outputObject.getPropertyNames().get(i);
            Object value = outputObject.getPropertyValues().get(i);
            // Property elements carry no namespace; a null value gives an empty element, and any
            // other value is written through its toString.
            xml.startTag("", name);
            if (value != null) {
                xml.text(value.toString());
            }
            xml.endTag("", name);
        }
        xml.endTag(outputObject.getNamespace(), outputObject.getName());
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        return writer.toString();
    }

    /**
     * Expects Envelope as the root, skips any elements before Body, then reads either a Fault or
     * the first child of the method's response element.
     */
    void parse(InputStream in) throws IOException, WsFaultException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        // Each element before Body, such as a Header, is consumed whole by readValue, and its
        // value is discarded.
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            readValue(parser);
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        response = null;
        // An empty Body leaves response null and returns without error.
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if ("Fault".equals(parser.getName())) {
            Object value = readValue(parser);
            // A Fault with no child elements becomes an empty WsObject, so both fields print as
            // "null" through String.valueOf.
            WsObject fault = value instanceof WsObject ? (WsObject) value : new WsObject(ENV, "Fault");
            throw new WsFaultException(String.valueOf(fault.getProperty("faultcode")),
                    String.valueOf(fault.getProperty("faultstring")));
        }
        // The method's response element wraps the return value.
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // An empty response element leaves response null; only its first child is read, and
            // any later siblings are ignored.
            response = readValue(parser);
        }
    }

    /**
     * Reads from the current start tag through its matching end tag. It returns a WsObject holding
     * each child element, read recursively, or a WsPrimitive holding the concatenated text when
     * there were no children.
     */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        String namespace = parser.getNamespace();
        StringBuilder text = new StringBuilder();
        WsObject object = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                // The object is made at the first child element; text between children is still
                // collected but is dropped once an object exists.
                if (object == null) {
                    object = new WsObject(namespace, name);
                }
                object.addProperty(parser.getName(), readValue(parser));
            } else if (event == XmlPullParser.END_TAG) {
                // For example, <a>5</a> gives WsPrimitive("5"), and <a><b>5</b></a> gives WsObject
                // a{b=5;}.
                return object != null ? object : new WsPrimitive(text.toString());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // A document that stops inside an element fails here instead of looping forever.
                throw new XmlPullParserException("unexpected end of " + name);
            }
        }
    }
}
