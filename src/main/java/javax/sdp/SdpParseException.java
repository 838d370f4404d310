package javax.sdp;

/**
 * The <code>SdpParseException</code> is thrown on errors while parsing
 * textual SDP messages.
 * <P>
 * The exception also allows access to the current position of the parser with
 * <code>getCharOffset</code> and <code>getLineNumber</code>
 */
public class SdpParseException extends SdpException {
    
    /** The error pointer **/
    private int charOffset;
    
    /** The error line **/
    private int lineNumber;
    
    /**
     * Create a parser exception.
     *
     *@param pointer the pointer (offset in line) when the error occured.
     *@param line current line where error occured.
     *@param message description of the parse error.
     */
    public SdpParseException (int pointer, int line, String message) {
        // Field charOffset holds the offset within the line and field lineNumber holds the line.
        super(message);
        charOffset = pointer;
        lineNumber = line;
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
        charOffset = pointer;
        lineNumber = line;
    }

    /**
     * Get the current position of the error pointer within the line.
     *
     *@return the position of the parser within the line.
     */
    public int getCharOffset() {
        // Getter getCharOffset() returns field charOffset, the offset within the line.
        return charOffset;
    }

    /**
     * Return the line where the specified error occured.
     *
     *@return the line corresponding to the error
     */
    public int getLineNumber() {
        // Getter getLineNumber() returns field lineNumber, the line.
        return lineNumber;
    }

    /**
     * Return the description string of the error.
     */
    public String getMessage() { 
        // Same text as SdpException builds, including any cause prefix.
        return super.getMessage();
    }
}
