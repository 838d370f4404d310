package ellerex.com.smartfactory;

import android.app.Activity;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import org.robolectric.Robolectric;

import ellerex.com.smartfactory.server.AppServer;
import ellerex.com.smartfactory.utils.SPUtils;

import static org.robolectric.Shadows.shadowOf;

/** What the app holds after a sign-in, and waiting for the screen an activity opens next. */
public final class AppState {
    private AppState() {
    }

    /** Stores what LoginActivity stores for this user and signs in to the chat replacement. */
    public static void signIn(AppServer server, String mobile) {
        SPUtils sp = SPUtils.getInstance();
        sp.setBoolean("has_shown_guide", true);
        sp.setBoolean("has_login", true);
        sp.setString("phone_number", mobile);
        sp.setString("access_token", server.accessToken(mobile));
        sp.saveAccessTokenExpireTime(7200);
        sp.saveRefreshTokenExpireTime(2592000);
        String chatUser = server.user(mobile).getString("easemob_username");
        sp.setString("chat_nick", chatUser);
        sp.setString("chat_pwd", server.user(mobile).getString("easemob_password"));
        chatLogin(chatUser);
    }

    /** Signs in to the chat replacement, which accepts the user. */
    public static void chatLogin(String chatUser) {
        EMChatManager.getInstance().login(chatUser, "", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Waits (on the main looper) until the activity starts another one, and returns its intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent names, as the system would. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
