package javax.sdp;

/**
 * The connection field of a session, as SessionDescription takes and returns it.
 */
public interface Connection {
}
