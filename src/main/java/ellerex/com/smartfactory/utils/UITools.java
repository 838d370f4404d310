/*
 * Thin wrappers over Toast; each call builds and shows a new toast, so rapid calls queue instead
 * of replacing one another.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast helpers. Call them on the UI thread.
 */
public class UITools {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shown near the top of the screen, so it stays readable over a camera preview.
     */
    public static void showTopToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Centered horizontally and placed 80 dp below the top, converted through DimenUtils so
        // the gap looks alike on every density.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                DimenUtils.dip2px(context, 80));
        toast.show();
    }
}
