/*
 * Asks for an SMS code; all parsing comes from StatusCodeManager, and this class only forwards its
 * constructor arguments.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

/**
 * Asks the server to send an SMS code. Returns the raw status.
 */
public class SmsCodeHttpManager extends StatusCodeManager {
    public SmsCodeHttpManager(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }
}
