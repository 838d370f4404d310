/*
 * Fills a grid of chat add-menu entries, each showing the icon resource and title held by its
 * ChatAddMenuItemBean.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.ChatAddMenuItemBean;

public class ChatAddMenuAdapter extends BaseListAdapter<ChatAddMenuItemBean> {

    public ChatAddMenuAdapter(Context context, List<ChatAddMenuItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, ChatAddMenuItemBean item, int position) {
        ImageView img = holder.findView(R.id.chat_add_grid_item_img);
        TextView title = holder.findView(R.id.chat_add_grid_item_title);
        // The bean holds a resource id, so the icon is set at once with no image loading.
        img.setImageResource(item.getImgResId());
        title.setText(item.getMenuTitle());
    }
}
