package javax.sdp;

import java.net.URL;

/**
 * Field whose value is a URL.
 */
public interface s extends c { 
        
    public URL a() throws SdpParseException;
    
    public void a(URL value) throws SdpException;

}
