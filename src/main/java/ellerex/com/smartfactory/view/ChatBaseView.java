/*
 * Abstract LinearLayout base for tab content views; subclasses must implement refresh, which the
 * contacts and conversation views use to reload their data.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * tab页显示内容的基类view
 */
public abstract class ChatBaseView extends LinearLayout {
    public ChatBaseView(Context context) {
        super(context);
    }

    public ChatBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void refresh();
}
