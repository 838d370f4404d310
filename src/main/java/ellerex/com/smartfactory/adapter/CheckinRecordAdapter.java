package ellerex.com.smartfactory.adapter;

import android.content.Context;

import java.util.List;

import ellerex.com.smartfactory.model.CheckinRecordBean;

public class CheckinRecordAdapter extends BaseListAdapter<CheckinRecordBean> {
    public CheckinRecordAdapter(Context context, List<CheckinRecordBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, CheckinRecordBean item, int position) {

    }
}
