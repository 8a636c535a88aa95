package dalrivik;

/**
 * The server answered with a SOAP Fault.
 */
public class WsFaultException extends Exception {
    public final String faultCode;
    public final String faultString;

    public WsFaultException(String faultCode, String faultString) {
        super(faultCode + ": " + faultString);
        this.faultCode = faultCode;
        this.faultString = faultString;
    }
}
