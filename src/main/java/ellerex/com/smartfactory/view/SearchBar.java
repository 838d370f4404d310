/*
 * EditText that forwards every text change to an OnSearchTextChangeListener as a String, through a
 * TextWatcher added in its constructor.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 列表顶部的搜索框，每次输入变化时把当前文字交给监听器；清空时交出空串。
 */
public class SearchBar extends EditText {

    public interface OnSearchTextChangeListener {
        void onSearchTextChanged(String text);
    }

    private OnSearchTextChangeListener searchTextChangeListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single line keeps Enter from adding line breaks to the query.
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs for typing and for setText alike; text set before a
                // listener is attached is not delivered to it later.
                if (searchTextChangeListener != null) {
                    searchTextChangeListener.onSearchTextChanged(s.toString());
                }
            }
        });
    }

    public void setOnSearchTextChangeListener(OnSearchTextChangeListener listener) {
        searchTextChangeListener = listener;
    }
}
