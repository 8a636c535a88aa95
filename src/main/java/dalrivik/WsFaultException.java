/*
 * Raised when the answer is a SOAP Fault; the message joins code and text with ": ", for example
 * "Client: missing id".
 */
package dalrivik;

/**
 * The server answered with a SOAP Fault.
 */
public class WsFaultException extends Exception {
    public WsFaultException(String faultCode, String faultString) {
        super(faultCode + ": " + faultString);
    }
}
