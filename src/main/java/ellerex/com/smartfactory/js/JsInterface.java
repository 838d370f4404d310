package ellerex.com.smartfactory.js;

import android.app.Activity;

import ellerex.com.smartfactory.utils.MachineManager;

/**
 * 网页（办公页面、WebActivity）里的脚本通过 "js_interface" 调用的对象
 */
public class JsInterface {
    private Activity activity;
    private MachineManager machineManager;

    public JsInterface(Activity activity) {
        this.activity = activity;
    }

    // 返回键和标题栏返回按钮先回退网页历史
    public boolean isUseGoBack() {
        return true;
    }

    // 页面脚本没有用到设备时为 null
    public MachineManager getMachineManager() {
        return machineManager;
    }
}
