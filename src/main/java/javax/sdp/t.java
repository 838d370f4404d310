package javax.sdp;

/**
 * Field holding one int.
 */
public interface t extends c {
	
    public int a() throws SdpParseException;
    
    public void a(int number) throws SdpException;
}
