package javax.sdp;

public interface h extends c
{
    
    /**
     * Single string field. Reads may throw SdpParseException.
     */
    public String a() throws SdpParseException;
    
    public void a(String addinfo) throws SdpException;
}
