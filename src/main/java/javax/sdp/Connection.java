package javax.sdp;

/**
 * The connection field of a session, as o takes and returns it.
 */
public interface Connection {
}
