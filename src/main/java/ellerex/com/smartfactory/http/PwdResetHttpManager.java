/*
 * Adds nothing to StatusCodeManager, whose parsing produces the result the callback receives.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

/**
 * Resets a forgotten password with an SMS code. Returns the raw status.
 */
public class PwdResetHttpManager extends StatusCodeManager {
    public PwdResetHttpManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }
}
