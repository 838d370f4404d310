/*
 * Holds one notice for both the list answer and FinalDb. Fields are filled by name, so they must
 * keep matching the JSON keys.
 */
package ellerex.com.smartfactory.model;

/**
 * A company notice of data.list (NoticeManager), also kept with FinalDb. created is unix
 * seconds; url is the absolute address of the notice's page.
 */
public class NoticeBean {
    private int id;
    private String title;
    private String content;
    /**
     * In seconds, so multiply by 1000 before passing it to Date or Calendar, e.g. 60 becomes 60000
     * ms.
     */
    private long created;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
