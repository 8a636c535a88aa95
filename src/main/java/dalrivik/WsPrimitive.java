/*
 * Holds the text of a SOAP element that has no child elements, as built by WsEnvelope.readValue.
 */
package dalrivik;

/**
 * A simple SOAP value; its text is what toString gives.
 */
public class WsPrimitive {
    private final String text;

    public WsPrimitive(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
