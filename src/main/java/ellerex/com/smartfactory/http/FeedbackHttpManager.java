/*
 * Adds nothing to StatusCodeManager, whose parsing produces the result the callback receives.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

/**
 * Sends feedback. Returns the raw status.
 */
public class FeedbackHttpManager extends StatusCodeManager {
    public FeedbackHttpManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }
}
