package javax.sdp;

import java.io.Serializable;

/**
 * Base interface of the SDP field types.
 */
public interface c extends Serializable, Cloneable { 

    /**
     * Every field type must provide k() and clone().
     */
    char k();

    /**
     * Redeclared public with no checked exception, so callers need not catch
     * CloneNotSupportedException.
     */
    Object clone();

}
