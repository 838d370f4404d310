/*
 * Adds nothing to StatusCodeManager, whose parsing produces the result the callback receives.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

/**
 * Submits an overtime request. Returns the raw status.
 */
public class ExtraWorkHttpManager extends StatusCodeManager {
    public ExtraWorkHttpManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }
}
