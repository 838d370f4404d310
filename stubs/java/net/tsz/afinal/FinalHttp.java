/*
 * Stands in for afinal's FinalHttp (net.tsz.afinal): HTTP requests on HttpURLConnection (so the
 * JVM's proxy settings apply), run on a small pool of background threads, with the results handed
 * to an AjaxCallBack on the main thread. A status of 300 or more is a failure with that status.
 * Written from the app's callers: download here, and get/post/put for the app's http managers.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import internal.org.apache.http.entity.mime.MultipartEntity;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "FinalHttp");
        thread.setDaemon(true);
        return thread;
    });

    /** Writes a request body. */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String charset = "UTF-8";
    private int timeoutMillis = 10000;

    public FinalHttp() {
    }

    /** Charset of the response text handed to onSuccess. */
    public void configCharset(String charset) {
        this.charset = charset;
    }

    /** Connect and read timeout of each request. */
    public void configTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** A header sent with every later request of this FinalHttp. */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** GET with the params (may be null) in the URL query; onSuccess gets the body as a String. */
    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url += (url.indexOf('?') < 0 ? '?' : '&') + query;
        }
        send("GET", url, null, null, callBack, null);
    }

    /** POST of the params (may be null) as a form; onSuccess gets the body as a String. */
    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        sendParams("POST", url, params, callBack);
    }

    /** PUT of the params (may be null) as a form; onSuccess gets the body as a String. */
    public <T> void put(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        sendParams("PUT", url, params, callBack);
    }

    /** POST of a multipart entity; onSuccess gets the body as a String. */
    public <T> void post(String url, MultipartEntity entity, AjaxCallBack<T> callBack) {
        send("POST", url, entity.getContentType(), entity::writeTo, callBack, null);
    }

    /** GET into the target file, reporting progress with onLoading; onSuccess gets the File. */
    public void download(String url, String target, AjaxCallBack<File> callBack) {
        send("GET", url, null, null, callBack, new File(target));
    }

    private <T> void sendParams(String method, String url, AjaxParams params, AjaxCallBack<T> callBack) {
        AjaxParams body = params != null ? params : new AjaxParams();
        send(method, url, body.getContentType(), body::writeTo, callBack, null);
    }

    private <T> void send(final String method, final String url, final String contentType, final Body body,
                          final AjaxCallBack<T> callBack, final File target) {
        final Map<String, String> requestHeaders = new LinkedHashMap<String, String>(headers);
        final int timeout = timeoutMillis;
        final String textCharset = charset;
        // The callback's onStart is never called here, while afinal's handler calls it before the
        // request goes out.
        EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        body.writeTo(out);
                    }
                }
                int status = connection.getResponseCode();
                if (status >= 300) {
                    String message = connection.getResponseMessage();
                    message = message != null ? message : "HTTP " + status;
                    fail(callBack, new IOException("HTTP " + status + " " + message), status, message);
                    return;
                }
                final Object result;
                try (InputStream in = connection.getInputStream()) {
                    if (target == null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(in, out, -1, null);
                        result = new String(out.toByteArray(), textCharset);
                    } else {
                        try (OutputStream out = new FileOutputStream(target)) {
                            copy(in, out, connection.getContentLengthLong(), callBack);
                        }
                        result = target;
                    }
                }
                onMain(() -> deliver(callBack, result));
            } catch (Exception e) {
                fail(callBack, e, 0, e.getMessage() != null ? e.getMessage() : e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Copies in to out; with a callBack, reports progress at most every 200 ms and at the
     * end (none for an empty body).
     */
    private static void copy(InputStream in, OutputStream out, final long total, final AjaxCallBack<?> callBack)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        long reported = 0;
        long reportedAt = System.nanoTime() / 1000000 - 200;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            long now = System.nanoTime() / 1000000;
            // Progress goes out every 200 ms whatever the callback asks, while afinal paces
            // onLoading by the rate set on its callback, one second by default, and skips it when
            // progress is turned off.
            if (callBack != null && now - reportedAt >= 200) {
                reportedAt = now;
                reported = done;
                final long current = done;
                onMain(() -> callBack.onLoading(total, current));
            }
        }
        if (callBack != null && done > reported) {
            final long current = done;
            onMain(() -> callBack.onLoading(total, current));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(AjaxCallBack<T> callBack, Object result) {
        callBack.onSuccess((T) result);
    }

    private static void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String msg) {
        onMain(() -> callBack.onFailure(t, errorNo, msg));
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
