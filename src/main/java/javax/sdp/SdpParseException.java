package javax.sdp;

/**
 * The <code>SdpParseException</code> is thrown on errors while parsing
 * textual SDP messages.
 * <P>
 * The exception also allows access to the current position of the parser with
 * <code>b</code> and <code>c</code>
 */
public class SdpParseException extends SdpException {
    
    /** The error pointer **/
    private int a;
    
    /** The error line **/
    private int b;
    
    /**
     * Create a parser exception.
     *
     *@param pointer the pointer (offset in line) when the error occured.
     *@param line current line where error occured.
     *@param message description of the parse error.
     */
    public SdpParseException (int pointer, int line, String message) {
        // Field a holds the offset within the line and field b holds the line.
        super(message);
        a = pointer;
        b = line;
    }

    /**
     * Create a parser exception with a cause.
     *
     *@param pointer the pointer (offset in line) when the error occured.
     *@param line current line where error occured.
     *@param message description of the parse error.
     *@param cause the exception that was the cause of the parse error.
     */
    public SdpParseException (int pointer, int line, String message, Throwable cause) {
        // Goes through SdpException(String, Throwable). getMessage() then returns the cause's
        // message + ";" + message, and cause must not be null.
        super(message, cause);
        a = pointer;
        b = line;
    }

    /**
     * Get the current position of the error pointer within the line.
     *
     *@return the position of the parser within the line.
     */
    public int b() {
        // Getter b() returns field a, the offset within the line.
        return a;
    }

    /**
     * Return the line where the specified error occured.
     *
     *@return the line corresponding to the error
     */
    public int c() {
        // Getter c() returns field b, the line.
        return b;
    }

    /**
     * Return the description string of the error.
     */
    public String getMessage() { 
        // Same text as SdpException builds, including any cause prefix.
        return super.getMessage();
    }
}
