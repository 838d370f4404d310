package javax.sdp;

/**
 * Single string field with a getter and a setter.
 */
public interface p extends c{
    
    public String a() throws SdpParseException;
    
    public void a(String addinfo) throws SdpException;

}
