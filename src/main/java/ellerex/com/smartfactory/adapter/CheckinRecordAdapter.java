/*
 * Renders check-in records as one-line text rows. The item layout's root view is itself the
 * TextView, and it is filled with the check time as HH:mm, two spaces, and the name of the check
 * type.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.model.CheckinRecordBean;
import ellerex.com.smartfactory.utils.TimeUtils;

public class CheckinRecordAdapter extends BaseListAdapter<CheckinRecordBean> {
    public CheckinRecordAdapter(Context context, List<CheckinRecordBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, CheckinRecordBean item, int position) {
        // The item layout's root must be a TextView or this cast throws.
        TextView textView = (TextView) holder.getRootView();
        // 未选日期时的占位项(check_time为0)显示空行
        if (item.getCheck_time() == 0) {
            textView.setText("");
            return;
        }
        // check_time is multiplied by 1000 before formatting, and a type of 1 adds its name after
        // the time, giving text such as "08:30  上班打卡".
        textView.setText(TimeUtils.getFormatedTime("HH:mm", item.getCheck_time() * 1000) + "  " + getTypeName(item.getType()));
    }

    /** 打卡类型的名称，与选择打卡类型时的一致 */
    private String getTypeName(int type) {
        // Types are the single values 1, 2, 4 and 8; any other value gives empty text, so the row
        // shows only the time.
        switch (type) {
            case 1:
                return "上班打卡";
            case 2:
                return "下班打卡";
            case 4:
                return "外出打卡";
            case 8:
                return "外出返回";
            default:
                return "";
        }
    }
}
