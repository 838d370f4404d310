package javax.sdp;

import java.io.Serializable;
import java.util.Vector;

/**
 * Session holding the field types. Overloads of a(...) differ only by parameter type. The Vector
 * getters take a boolean content flag.
 */
public interface o extends Serializable, Cloneable {

    public int a(String zone) throws SdpParseException;

    public Vector a(boolean content) throws SdpParseException;

    public Version a();

    public void a(String name, int value) throws SdpException;

    public void a(String type, String format) throws SdpException;

    public void a(Vector fields) throws SdpException;

    public void a(Connection connection) throws SdpException;

    void a(Info field) throws SdpException;

    void a(Key field) throws SdpException;

    void a(Origin time) throws SdpException;

    void a(SessionName field) throws SdpException;

    void a(URI field) throws SdpException;

    void a(Version field) throws SdpException;

    public Vector b(boolean content) throws SdpException;

    public Origin b();

    public void b(String value);

    public void b(Vector fields) throws SdpException;

    public String c(String name) throws SdpParseException;

    Vector c(boolean content) throws SdpException;

    public SessionName c();

    void c(Vector fields) throws SdpException;

    /**
      * Product a copy of ourselves.
      */
    Object clone() throws CloneNotSupportedException;

    public Vector d(boolean content) throws SdpException;

    Info d();

    void d(String value);

    void d(Vector fields) throws SdpException;

    public Vector e(boolean content);

    public URI e();

    void e(Vector fields) throws SdpException;

    public Vector f(boolean content);

    public Connection f();

    void f(Vector fields) throws SdpException;

    public Vector g(boolean content) throws SdpException;

    public Key g();

    void g(Vector fields) throws SdpException;
}
