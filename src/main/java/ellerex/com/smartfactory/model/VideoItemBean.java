/*
 * Data for one cell of the video chooser, either filled from MediaStore or left with an empty name
 * for the record cell.
 */
package ellerex.com.smartfactory.model;

/**
 * One cell of the video chooser: MediaStore id, duration (ms), size (bytes), path and name. An
 * empty name marks the record-a-video cell.
 */
public class VideoItemBean {
    private int id;
    /**
     * In milliseconds, the unit TimeUtils.toTime takes, which turns 65000 into "01:05".
     */
    private int duration;
    /**
     * A long, because a file size above 2 GB would overflow an int.
     */
    private long size;
    private String path;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
