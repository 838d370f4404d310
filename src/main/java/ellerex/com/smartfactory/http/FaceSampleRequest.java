/*
 * Adds nothing to StatusCodeManager, whose parsing produces the result passed to the callback.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

/**
 * Registers uploaded face samples (own or an employee's). Returns the raw status.
 */
public class FaceSampleRequest extends StatusCodeManager {
    public FaceSampleRequest(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }
}
