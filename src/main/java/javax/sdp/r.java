package javax.sdp;

import java.util.Hashtable;

public interface r extends c{

    public Hashtable a(boolean encode) throws SdpParseException;
    
    public void a(Hashtable value) throws SdpException;

    public boolean a();

	public void b(boolean display);

}
