/*
 * Binds overtime application records to list rows: a title, a time range, a reason and a status
 * icon. Both times are formatted by TimeUtils with the pattern yy/MM/dd HH:mm and joined with a
 * hyphen, start first.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.ApplyForExtraWorkBean;
import ellerex.com.smartfactory.utils.TimeUtils;

public class ApplyForExtraWorkAdapter extends BaseListAdapter<ApplyForExtraWorkBean> {

    public ApplyForExtraWorkAdapter(Context context, List<ApplyForExtraWorkBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, ApplyForExtraWorkBean item, int position) {
        ImageView img = holder.findView(R.id.apply_for_extra_work_state_img);
        TextView titleTv = holder.findView(R.id.apply_for_extra_work_title_tv);
        TextView timeTv = holder.findView(R.id.apply_for_extra_work_time_tv);
        TextView reasonTv = holder.findView(R.id.apply_for_extra_work_reason_tv);
        titleTv.setText(item.getTitle());
        String startTime = TimeUtils.getFormatedTime("yy/MM/dd HH:mm", item.getStart_time());
        String endTime = TimeUtils.getFormatedTime("yy/MM/dd HH:mm", item.getEnd_time());
        timeTv.setText(startTime + "-" + endTime);
        reasonTv.setText(item.getReason());
        // A status of -2 shows the disagree icon, 0 the verify icon and 1 the agree icon; any
        // other value sets no image.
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
