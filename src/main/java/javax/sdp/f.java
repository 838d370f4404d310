package javax.sdp;

import java.util.Vector;

/**
 * Field made of several parts. It accepts a Vector of fields, a separator and an index, and
 * returns a Vector with or without enclosures.
 */
public interface f extends c
{
    String a() throws SdpParseException;

    void a(String k_token) throws SdpException;

    void b(String key) throws SdpException;

    void a(Vector fields) throws SdpException;

    int b() throws SdpParseException;

    void b(int separator) throws SdpException;

    void a(int index) throws SdpException; 

    int c() throws SdpParseException;

    Vector a(boolean displayEnclosures) throws SdpParseException;

    String d() throws SdpParseException;

    public String toString();
}
