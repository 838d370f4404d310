/*
 * Binds each notification's message and time into two text views. The time appears as the bean's
 * own string, with no formatting here.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.NotifyMsgBean;

public class NotifyMsgAdapter extends BaseListAdapter<NotifyMsgBean> {

    public NotifyMsgAdapter(Context context, List<NotifyMsgBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, NotifyMsgBean item, int position) {
        TextView msgTv = holder.findView(R.id.notify_msg_list_item_tv);
        msgTv.setText(item.getMsg());
        TextView timeTv = holder.findView(R.id.notify_msg_list_item_time);
        timeTv.setText(item.getTime());
    }
}
