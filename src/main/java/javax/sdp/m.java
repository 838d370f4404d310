package javax.sdp;

/**
 * This is a wrapped <code>SdpException</code> which wraps an untyped
 * <code>Exception</code> class.
 */
public class m extends SdpException {
     /**
     * Thrown class.
     */
    protected Exception a;

    /** 
     * Create a default exception.
     */
    public m() {
    }
    
    /**
     * Create a an exception with a particular class.
     *
     *@param thrown class of the wrapped exception.
     */
    public m(Exception thrown) {
    	// thrown must not be null. Its message becomes this exception's message, and thrown is
    	// kept for b().
    	super(thrown.getMessage());
    	a = thrown;
    }

    /**
     * Create a an exception with a particular string.
     *
     *@param message of the wrapped exception.
     */
    public m(String message) {
        super (message);
    }

    /**
     * Create a an exception with a particular string plus exception stack.
     *
     *@param message of the wrapped exception.
     *@param thrown class of the wrapped exception.
     */
    public m(String message, Exception thrown) {
        // thrown may be null. In that case b() returns null.
        super (message);
        a = thrown;
    }

    /**
     * Return the wrapped exception.
     *
     *@return The exception wrapped in this class.
     */
    public Exception b() {
    	return a; 
    }

    /**
     * Return the stringified version of the exception.
     */
    public String getMessage() {
        // Own message first, then the wrapped exception's message. null only when both are
        // missing.
        if (super.getMessage() != null) {
            return super.getMessage();
        } else if (a != null) {
            return a.getMessage();
        } else {
            return null;
        }
    } 

}
