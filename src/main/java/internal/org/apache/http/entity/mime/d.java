package internal.org.apache.http.entity.mime;

/**
 * One header field of a body part: a() is its name, b() its value.
 */
public class d {

    private final String a;
    private final String b;

    public d(String name, String value) {
        a = name;
        b = value;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }

    @Override
    public String toString() {
        return a + ": " + b;
    }

}
