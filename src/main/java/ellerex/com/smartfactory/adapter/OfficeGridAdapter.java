/*
 * Fills each office grid cell with the icon resource id and the title from its bean.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.OfficeGridItemBean;

public class OfficeGridAdapter extends BaseListAdapter<OfficeGridItemBean> {
    public OfficeGridAdapter(Context context, List<OfficeGridItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, OfficeGridItemBean item, int position) {
        ImageView img = holder.findView(R.id.grid_item_img);
        TextView title = holder.findView(R.id.grid_item_title);
        // Both the icon and the title are set on every bind, so a reused cell never keeps the
        // previous item's values.
        img.setImageResource(item.getResId());
        title.setText(item.getTitle());
    }
}
