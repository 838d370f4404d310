/*
 * Binds profile rows with an icon, a title and an info text, and uses two special info values to
 * turn a row into a navigation row with an arrow.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.MyInfomationListItemBean;

public class MyInfoListAdapter extends BaseListAdapter<MyInfomationListItemBean> {

    public MyInfoListAdapter(Context context, List<MyInfomationListItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, MyInfomationListItemBean item, int position) {
        ImageView img = holder.findView(R.id.info_list_item_img);
        TextView title = holder.findView(R.id.info_list_item_title);
        TextView info = holder.findView(R.id.info_list_item_info);
        ImageView rightArrow = holder.findView(R.id.info_list_item_arrow);
        img.setImageResource(item.getResId());
        title.setText(item.getTitle());
        info.setText(item.getInfo());
        // Info that is exactly "qrcode" or "settings" acts as a marker rather than shown text: the
        // arrow appears and the info view is hidden. Any other value shows the info view and hides
        // the arrow.
        if("qrcode".equals(item.getInfo()) || "settings".equals(item.getInfo())) {
            rightArrow.setVisibility(View.VISIBLE);
            info.setVisibility(View.GONE);
        } else {
            rightArrow.setVisibility(View.GONE);
            info.setVisibility(View.VISIBLE);
            info.setFocusable(true);
        }
    }
}
