/*
 * Replacement for the chat SDK (com.easemob): file sizes as text.
 */
package com.easemob.util;

import java.util.Locale;

public class TextFormater {

    /** 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
    public static String getDataSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }
}
