/*
 * Replacement for the chat SDK (com.easemob): where downloaded chat files are kept.
 */
package com.easemob.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    /** Directory for downloaded chat videos, created when missing. */
    public File getVideoPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "chat/video");
        dir.mkdirs();
        return dir;
    }
}
