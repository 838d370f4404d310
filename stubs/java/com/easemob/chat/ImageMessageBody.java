/*
 * Replacement for the chat SDK (com.easemob): picture message body; the sent picture is its own
 * thumbnail.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

    public ImageMessageBody(File file) {
        super(file);
    }

    public String getThumbnailUrl() {
        return remoteUrl;
    }
}
