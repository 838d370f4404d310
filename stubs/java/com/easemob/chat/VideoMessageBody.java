/*
 * Replacement for the chat SDK (com.easemob): video message body with its thumbnail path.
 */
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {

    private final String localThumb;

    /**
     * The length and size arguments are ignored here, unlike the SDK's body, which keeps them.
     */
    public VideoMessageBody(File video, String thumbnailPath, int length, long size) {
        super(video);
        localThumb = thumbnailPath;
    }

    public String getLocalThumb() {
        return localThumb;
    }
}
