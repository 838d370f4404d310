package ellerex.com.smartfactory.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Called with the "logout" event when the user signs out: the screen closes. Subclasses
     * that register with EventBus subscribe their override to that tag.
     */
    public void logout(String msg) {
        finish();
    }
}
