package javax.sdp;

import java.util.Date;

/**
 * Field with two Dates and an ntp flag.
 */
public interface q extends c{

    public Date a() throws SdpParseException;
    
    public void a(boolean ntp);
    
    public boolean c();
    
    public Date b() throws SdpParseException;

    public void a(Date fr) throws SdpException;

    public void b(Date fr) throws SdpException;

    public boolean e();

    public void d();    
}
