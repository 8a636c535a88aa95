package dalrivik;

/**
 * The response was not a readable SOAP envelope.
 */
public class WsParseException extends Exception {
    public WsParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
