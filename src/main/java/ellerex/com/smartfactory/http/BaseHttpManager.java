/*
 * Runs one HTTP request through FinalHttp and hands the parsed result to a HttpCallback. A caller
 * creates a subclass, sets its options and the callback, then calls request. prepare adds the
 * bearer token and shows a LoadingDialog. The shared ajaxCallBack then closes the dialog, runs
 * parseJson and calls onSuccess or onFailure. Headers and the dialog belong to the instance, so
 * repeated sends reuse them.
 */
package ellerex.com.smartfactory.http;

import android.app.Activity;
import android.content.Context;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.view.LoadingDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of every request to the app server (and the factory router). A subclass parses the response
 * body, and what it returns reaches HttpCallback.onSuccess on the main thread. A network error, a
 * timeout or an HTTP status of 300 or more reaches onFailure and the body is not parsed.
 * The same instance may send more than once, e.g. again to another url after setUrl.
 */
public abstract class BaseHttpManager<T> {

    public enum DataType {
        JSON
    }

    public enum Method {
        GET, POST, PUT
    }

    public interface HttpCallback<T> {
        void onSuccess(T data);

        void onFailure(String errorMsg, int errorNO);
    }

    /**
     * Protected so subclasses can read the url (HttpRequestManager picks its parser from it) and
     * send other bodies through finalHttp.
     */
    protected Context context;
    protected String urlStr;
    protected FinalHttp finalHttp;
    private boolean needToken = true;
    /**
     * Records that an Authorization header is already on finalHttp, so prepare adds the token only
     * once per client.
     */
    private boolean hasAuthHeader = false;
    private boolean showProgress = true;
    private String progressMessage = "正在加载...";
    private HttpCallback<T> callback;
    private LoadingDialog loadingDialog;

    public BaseHttpManager(Context context, String urlStr, DataType type) {
        this.context = context;
        this.urlStr = urlStr;
        initialize();
    }

    public abstract T parseJson(String json);

    public abstract T parseXml(XmlPullParser parser);

    /** Sets up a fresh client: no headers, the default timeout. */
    public void initialize() {
        // Replacing the client drops every header, including the token, so the next prepare adds
        // the currently stored token again.
        finalHttp = new FinalHttp();
        hasAuthHeader = false;
    }

    public void addHeader(String name, String value) {
        // The match ignores case, so a caller's own "authorization" header also stops prepare from
        // adding the token.
        if ("Authorization".equalsIgnoreCase(name)) {
            hasAuthHeader = true;
        }
        finalHttp.addHeader(name, value);
    }

    /** With true (the default) the stored access token goes along unless an Authorization header was added. */
    public void setNeedToken(boolean needToken) {
        this.needToken = needToken;
    }

    public void setUrl(String urlStr) {
        this.urlStr = urlStr;
    }

    /** Connect and read timeout in seconds. */
    public void setTimeout(int seconds) {
        // Converts seconds to the milliseconds FinalHttp takes: 15 becomes 15000.
        finalHttp.configTimeout(seconds * 1000);
    }

    /** Whether a LoadingDialog with the progress message is shown while the request runs (on by default). */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public void setCallback(HttpCallback<T> callback) {
        this.callback = callback;
    }

    /** Sends params (may be null) to the url: as a query for GET, as a form for POST and PUT. */
    public void request(AjaxParams params, Method method) {
        // prepare runs first, so the header is already on the client when the request goes out.
        prepare();
        switch (method) {
            case GET:
                finalHttp.get(urlStr, params, ajaxCallBack);
                break;
            case POST:
                finalHttp.post(urlStr, params, ajaxCallBack);
                break;
            case PUT:
                finalHttp.put(urlStr, params, ajaxCallBack);
                break;
        }
    }

    /** Attaches the token if needed and shows the loading dialog; call before each send. */
    protected void prepare() {
        if (needToken && !hasAuthHeader) {
            // The token is read at this point. After the call hasAuthHeader is true, so later
            // sends on the same instance keep this token until initialize is called.
            addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        }
        // A dialog needs an activity window, so requests made with another context show none.
        if (showProgress && context instanceof Activity) {
            if (loadingDialog == null) {
                // Created once per instance and reused by every send.
                loadingDialog = new LoadingDialog(context, R.style.MyDialogTheme);
            }
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showWithAnimation();
        }
    }

    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * One instance per manager, shared by every send; both paths dismiss the dialog before the
     * callback runs.
     */
    protected final AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String body) {
            dismissProgress();
            T data;
            try {
                data = parseJson(body);
            } catch (RuntimeException e) {
                // A body that is not the expected JSON counts as a failed request.
                onFailure(e, 0, "bad response: " + e);
                return;
            }
            // With no callback set, the parsed result is dropped.
            if (callback != null) {
                callback.onSuccess(data);
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            dismissProgress();
            if (callback != null) {
                callback.onFailure(strMsg, errorNo);
            }
        }
    };
}
