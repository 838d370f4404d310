package ellerex.com.smartfactory;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server replacement on a free loopback port, with the JVM's HTTP proxy
 * (http.proxyHost, http.proxyPort, http.nonProxyHosts) pointed at it so Global's URLs reach it, and
 * waiting on the Robolectric main looper for what the app does there (callbacks run on it).
 */
public final class TestServer {
    private TestServer() {
    }

    /** Starts a fresh server replacement; stop it in @After with server.stop(). */
    public static AppServer start() throws Exception {
        AppServer server = new AppServer();
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** An HttpCallback that records the answer; await() waits for it. */
    public static class Reply<T> implements BaseHttpManager.HttpCallback<T> {
        public boolean done;
        public boolean failed;
        public T data;
        public int errorNo;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String errorMsg, int errorNo) {
            this.errorNo = errorNo;
            failed = true;
            done = true;
        }

        public Reply<T> await() throws InterruptedException {
            waitFor(() -> done);
            return this;
        }
    }
}
