package javax.sdp;

import java.io.Serializable;

/**
 * Base interface of the SDP field types.
 */
public interface Field extends Serializable, Cloneable { 

    /**
     * Every field type must provide getTypeChar() and clone().
     */
    char getTypeChar();

    /**
     * Redeclared public with no checked exception, so callers need not catch
     * CloneNotSupportedException.
     */
    Object clone();

}
