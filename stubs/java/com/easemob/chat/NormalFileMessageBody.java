/*
 * Replacement for the chat SDK (com.easemob): body of a message that sends a file.
 */
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {

    private final String fileName;
    private final long fileSize;

    public NormalFileMessageBody(File file) {
        super(file);
        fileName = file.getName();
        fileSize = file.length();
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
