/*
 * Stands in for JPush's TagAliasCallback (cn.jpush.android.api): the answer to
 * JPushInterface.setAlias. Written from the app's callers.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 is success. */
    void gotResult(int code, String alias, Set<String> tags);
}
