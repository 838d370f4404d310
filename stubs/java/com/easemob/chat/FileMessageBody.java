/*
 * Replacement for the chat SDK (com.easemob): body of a message that carries a file. The service
 * keeps files where they are, so sending sets the remote URL to the local path; there is no secret.
 */
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

    String localUrl;
    String remoteUrl;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return "";
    }
}
