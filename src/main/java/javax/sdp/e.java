package javax.sdp;

/**
 * String field that can also take a key, plus a boolean query.
 */
public interface e  extends c
{

    String a() throws SdpParseException;

    void a(String k_token) throws SdpException;

    void b(String key) throws SdpException;

    boolean b() throws SdpParseException;

    String c() throws SdpParseException;

}
