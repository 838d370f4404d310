package javax.sdp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public interface k {

    /**
     * An unsupported charset name throws UnsupportedEncodingException.
     */
    public void a(String charset) throws UnsupportedEncodingException;

    /**
     * Writes session o to stream.
     */
    public void a(o session, OutputStream stream)
        throws IOException;

    public void a(boolean generateEx);

    public void b(boolean generateEx);

}
