/*
 * Describes one row of the file chooser, filled through setters. isDir decides between folder and
 * file, and a file's suffix is kept apart from its name.
 */
package ellerex.com.smartfactory.model;

/**
 * One row of the file chooser. suffix is null for a folder.
 */
public class FileItemBean {
    private String fileName;
    private String filePath;
    /**
     * False by default, so a row whose setter is never called counts as a file.
     */
    private boolean isDir;
    private String suffix;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setIsDir(boolean isDir) {
        this.isDir = isDir;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
