/*
 * Builds one page of an emoji keyboard. setupEmojiGrid binds a list of drawable ids to the
 * injected GridView and wires a click listener that writes into the supplied EditText. A tap on
 * any cell except the last maps the page index and cell position to an entry of
 * EmojiUtils.face_patterns and appends the text that EmojiUtils.getSmiledText builds for it. A tap
 * on the last cell sends a delete key press. init must run before setupEmojiGrid, because gridView
 * is filled in by the afinal injection only after inflation.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.BaseListAdapter;
import ellerex.com.smartfactory.adapter.CommonViewHolder;
import ellerex.com.smartfactory.utils.EmojiUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * A grid of emoji icons for one pager page. Tapping an icon appends that emoji to the attached
 * EditText, and tapping the last cell deletes instead.
 */
public class EmojiViewPagerView extends LinearLayout {
    private Context context;

    @ViewInject(id = R.id.emoji_view_pager_grid_view)
    GridView gridView;

    private EmojiGridAdapter adapter;

    /**
     * Target of both appends and deletes; it stays null until setupEmojiGrid runs, which is why
     * sendBackspace checks it.
     */
    private EditText editText;

    public EmojiViewPagerView(Context context) {
        super(context);
        init(context);
    }

    public EmojiViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiViewPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View rootView = inflate(context, R.layout.emoji_view_pager_layout, this);
        // Injection fills the @ViewInject fields from the inflated tree, so gridView is null until
        // this call returns.
        FinalActivity.initInjectedView(this, rootView);
    }

    /**
     * resId supplies one image per cell, including the last cell, which acts as delete. Calling
     * this again replaces the adapter, the listener and the target EditText.
     */
    public void setupEmojiGrid(EditText et, List<Integer> resId, final int pageIndex) {
        editText = et;
        adapter = new EmojiGridAdapter(context, resId, R.layout.emoji_grid_item);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell acts as a delete key and is not looked up as an emoji.
                if (position == adapter.getCount() - 1) {
                    sendBackspace();
                } else {
                    // The face_patterns index is offset by pageIndex times 17; for example,
                    // pageIndex 2 and position 3 read entry 37.
                    int pos = pageIndex * 17 + position;
                    String pattern = EmojiUtils.face_patterns[pos];
                    editText.append(EmojiUtils.getSmiledText(context, pattern));
                }
            }
        });
    }

    private void sendBackspace() {
        if (editText != null) {
            // Only a key-down event is built and delivered to the EditText, with no matching
            // key-up.
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
        }
    }

    private class EmojiGridAdapter extends BaseListAdapter<Integer> {
        public EmojiGridAdapter(Context context, List<Integer> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void bindItem(CommonViewHolder holder, Integer item, int position) {
            ImageView imageView = holder.findView(R.id.emoji_grid_item_image_view);
            // The list item itself is used directly as the drawable resource id.
            imageView.setImageResource(item);
        }
    }
}
