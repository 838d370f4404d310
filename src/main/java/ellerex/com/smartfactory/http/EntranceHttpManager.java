/*
 * Adds nothing to StatusCodeManager, whose parsing produces the result passed to the callback.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

/**
 * Door access: the face check and the router's door and bell requests. Returns the raw status.
 */
public class EntranceHttpManager extends StatusCodeManager {
    public EntranceHttpManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }
}
