package javax.sdp;

public class SdpException extends Exception {

    /**
     * Create a default SdpException.
     */
    public SdpException() {
    }

    /**
     * Create an exception with a particular string.
     */
    public SdpException(String msg) {
        super(msg);
    }

    /** 
     * Create an exception with a string together with the text of the
     * root cause.
     */
    public SdpException(String string, Throwable cause) {
        // Message is the cause's message, then ";", then string. A cause "bad" with string "x"
        // gives "bad;x". cause must not be null.
        super(cause.getMessage() + ";" + string);
    }

    /**
     * Create an exception with a throwable.
     */
    public SdpException(Throwable cause) {
        super(cause.getLocalizedMessage());
    }

    /**
     * Refills the stack trace and returns this exception.
     */
    public Throwable getRootCause() {
        // Resets the stack trace to where getRootCause() is called, so a rethrow points there.
        this.fillInStackTrace();
        return this;
    }
}
