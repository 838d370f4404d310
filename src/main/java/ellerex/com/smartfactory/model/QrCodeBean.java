/*
 * Holds what my QR code carries. It is converted to and from JSON by field name, so type and
 * content must keep those names to match the written payload.
 */
package ellerex.com.smartfactory.model;

/**
 * The payload of my QR code, written as {"type":1,"content":"<chat username>"}.
 */
public class QrCodeBean {
    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
