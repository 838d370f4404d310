package javax.sdp;

/**
 * Field with start and stop strings and a boolean query. Reads throw SdpParseException.
 */
public interface a_2 extends c
{

    String i() throws SdpParseException;
    
    void d(String start) throws SdpException;

    String g() throws SdpParseException;
    
    void e (String stop) throws SdpException;

    boolean h() throws SdpParseException;

}
