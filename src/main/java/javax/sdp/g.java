package javax.sdp;

/**
 * Field holding two long times plus string forms of the times, zone and repeat list.
 */
public interface g  extends c{

    String a() throws SdpParseException;

    void a(String k_token) throws SdpException;

    long b() throws SdpParseException;

    void a(long time) throws SdpException;

    long c() throws SdpParseException;

    void b(long time) throws SdpException;

    String d() throws SdpParseException;

    void b(String time) throws SdpException;

    String e() throws SdpParseException;

    void c(String zone) throws SdpException;

    String f() throws SdpParseException;

    void d(String repeatList) throws SdpException;

}
