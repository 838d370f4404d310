/*
 * Answers the bridge calls of page scripts with fixed values, so the object holds no state of its
 * own.
 */
package ellerex.com.smartfactory.js;

import android.app.Activity;

import ellerex.com.smartfactory.utils.MachineManager;

/**
 * 网页（办公页面、WebActivity）里的脚本通过 "js_interface" 调用的对象
 */
public class JsInterface {
    public JsInterface(Activity activity) {
    }

    // 返回键和标题栏返回按钮先回退网页历史
    public boolean isUseGoBack() {
        return true;
    }

    // 页面脚本还没有用到设备，所以为 null
    public MachineManager getMachineManager() {
        return null;
    }
}
