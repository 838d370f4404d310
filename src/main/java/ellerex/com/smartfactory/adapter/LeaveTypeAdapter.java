/*
 * Binds each leave type's name into the single title view of a simple list row.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.LeaveTypeBean;

public class LeaveTypeAdapter extends BaseListAdapter<LeaveTypeBean> {

    public LeaveTypeAdapter(Context context, List<LeaveTypeBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, LeaveTypeBean item, int position) {
        TextView titleTv = holder.findView(R.id.simple_list_item_title);
        titleTv.setText(item.getName());
    }
}
