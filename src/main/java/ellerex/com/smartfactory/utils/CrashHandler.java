/*
 * Installs itself as the process-wide uncaught exception handler. For each crash it writes the
 * stack trace to a timestamped file in the crash log folder, then passes the same exception on to
 * the handler that was installed before it, so the platform still ends the app as usual.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;

/**
 * Description : 未捕获异常时把异常信息写到crash_logs目录，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The check keeps a second init from saving this object as its own previous handler, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String name = "crash_" + TimeUtils.getFormatedTime("yyyyMMdd_HHmmss") + ".log";
            PrintWriter writer = new PrintWriter(new File(FileUtils.getCrashLogDir(), name), "UTF-8");
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
