package javax.sdp;

/**
 * Numeric field with a group flag, a time-to-live setter, and an int list.
 */
public interface i extends c { 
    
    public boolean d() throws SdpParseException;

    public void b(int timetolive) throws SdpException;
        
    public int[] c() throws SdpParseException;

    public int b() throws SdpParseException;
    
    public void a(boolean group);
           		
    public void a(int number) throws SdpException;

    public void a(int[] list) throws SdpException;

    public int a() throws SdpParseException;
	
}
