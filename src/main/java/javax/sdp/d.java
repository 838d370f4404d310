package javax.sdp;

/**
 * Single string field. Setting can throw SdpException, reading SdpParseException.
 */
public interface d extends c{

    public String a() throws SdpParseException;

    public void a(String addinfo) throws SdpException;
}
