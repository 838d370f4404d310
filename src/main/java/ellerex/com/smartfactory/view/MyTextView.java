/*
 * Applies the application-wide Typeface from BaseApplication to every instance at construction,
 * whichever constructor is used.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ellerex.com.smartfactory.BaseApplication;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * 设置字体
     * @param context
     */
    private void applyFont(Context context) {
        Typeface typeface = BaseApplication.getInstance().getTypeface();
        // A null typeface leaves the font from attributes or style unchanged.
        if (typeface != null) {
            this.setTypeface(typeface);
        }
    }
}
