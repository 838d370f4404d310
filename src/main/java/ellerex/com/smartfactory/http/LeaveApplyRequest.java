/*
 * Overrides only parseJson, replacing a missing status with 0.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

/**
 * Submits a leave request. Returns the status, never null: the caller compares it unboxed, so an
 * empty answer or one without a status gives 0, which is not success.
 */
public class LeaveApplyRequest extends StatusCodeManager {
    public LeaveApplyRequest(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    @Override
    public Object parseJson(String json) {
        // A null from parseStatusCode, meaning no status could be read, becomes 0 on the next
        // line.
        Integer status = parseStatusCode(json);
        return status != null ? status : 0;
    }
}
