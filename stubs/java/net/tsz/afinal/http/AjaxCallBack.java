/*
 * Stands in for afinal's AjaxCallBack (net.tsz.afinal.http): what FinalHttp reports about a
 * request, always on the main thread. Written from the app's overrides.
 */
package net.tsz.afinal.http;

/**
 * No onStart or progress(boolean, int) here, unlike afinal's class.
 */
public abstract class AjaxCallBack<T> {

    /** Download progress: count = total bytes (-1 when the server gives none), current = bytes so far. */
    public void onLoading(long count, long current) {
    }

    /** The response body as text, or the downloaded File. */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status of a status of 300 or more, else 0 (no answer). */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
