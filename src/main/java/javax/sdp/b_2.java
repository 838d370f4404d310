package javax.sdp;

/**
 * Field with a single string value. Reads can throw SdpParseException.
 */
public interface b_2 extends c {

	public String a() throws SdpParseException;

	public void a(String value) throws SdpException;

}
