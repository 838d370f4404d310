/*
 * Receives the activity-result and destruction hooks that WebActivity forwards. Both bodies are
 * empty, so any arguments, including a null Intent, are accepted.
 */
package ellerex.com.smartfactory.utils;

import android.content.Intent;

/**
 * Description : 办公网页通过JsInterface使用的机器功能。WebActivity把打开的界面返回的结果和自己的销毁转给它。
 * Nothing in the app starts a machine screen yet, so there is no result to take and nothing to release.
 */
public class MachineManager {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestory() {
    }
}
