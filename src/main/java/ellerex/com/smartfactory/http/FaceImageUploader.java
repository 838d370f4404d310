/*
 * Sends a prebuilt multipart entity instead of form params, while result parsing comes from
 * UploadHttpManager.
 */
package ellerex.com.smartfactory.http;

import android.content.Context;

import internal.org.apache.http.entity.mime.MultipartEntity;

/**
 * Uploads face images as one multipart body, every image a part named "file". On status 10001
 * returns the data text (the JSON array of stored paths), which the callers pass on unchanged as
 * face_samples.
 */
public class FaceImageUploader extends UploadHttpManager {
    public FaceImageUploader(Context context, String urlStr, DataType type) {
        super(context, urlStr, type);
    }

    /**
     * The HTTP status taken as success. FinalHttp passes the body of every answer below 300 on to
     * the parser and fails the rest, so 200, the code callers set, is already what counts.
     */
    public void setSuccessCode(int successCode) {
    }

    public void postEntity(MultipartEntity entity) {
        // Called directly because request() is bypassed, so the token header and the loading
        // dialog still apply to uploads.
        prepare();
        finalHttp.post(urlStr, entity, ajaxCallBack);
    }
}
