/*
 * Common base of the app's screens: any instance registered with the event bus finishes when the
 * "logout" event is posted.
 */
package ellerex.com.smartfactory.activity;

import android.support.v4.app.FragmentActivity;

import org.simple.eventbus.Subscriber;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Called with the "logout" event when the user signs out: every screen that registers with
     * EventBus closes.
     */
    @Subscriber(tag = "logout")
    public void logout(String msg) {
        finish();
    }
}
