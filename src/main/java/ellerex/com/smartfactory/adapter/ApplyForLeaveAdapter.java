/*
 * Binds leave application records to list rows: the leave type's name as the title, a start and
 * end time range, the reason, and a status icon. Both times use the pattern yy/MM/dd HH:mm and are
 * joined by a hyphen.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.ApplyForLeaveBean;
import ellerex.com.smartfactory.utils.TimeUtils;

public class ApplyForLeaveAdapter extends BaseListAdapter<ApplyForLeaveBean> {

    public ApplyForLeaveAdapter(Context context, List<ApplyForLeaveBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, ApplyForLeaveBean item, int position) {
        ImageView img = holder.findView(R.id.apply_for_leave_state_img);
        TextView titleTv = holder.findView(R.id.apply_for_leave_title_tv);
        TextView timeTv = holder.findView(R.id.apply_for_leave_time_tv);
        TextView reasonTv = holder.findView(R.id.apply_for_leave_reason_tv);
        // The title is read through the leave type object, so getLeave_type() must be non-null for
        // every record.
        titleTv.setText(item.getLeave_type().getName());
        String startTime = TimeUtils.getFormatedTime("yy/MM/dd HH:mm", item.getStart_time());
        String endTime = TimeUtils.getFormatedTime("yy/MM/dd HH:mm", item.getEnd_time());
        timeTv.setText(startTime + "-" + endTime);
        reasonTv.setText(item.getReason());
        // A status of -2 shows the disagree icon, 0 the verify icon and 1 the agree icon; any
        // other status sets no image.
        switch (item.getStatus()){
            case -2:
                img.setImageResource(R.mipmap.ic_disagree);
                break;
            case 0:
                img.setImageResource(R.mipmap.ic_verify);
                break;
            case 1:
                img.setImageResource(R.mipmap.ic_agree);
                break;
        }
    }
}
