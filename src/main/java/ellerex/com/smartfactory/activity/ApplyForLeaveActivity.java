/*
 * Fills the shared apply-list screen with leave requests. It supplies the title, the screen that
 * creates a new request, the request that fetches the history from Global.GET_LEAVE_HISTORY_URL,
 * and the adapter with its row layout.
 */
package ellerex.com.smartfactory.activity;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.ApplyForLeaveAdapter;
import ellerex.com.smartfactory.adapter.BaseListAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.LeaveApplyManager;
import ellerex.com.smartfactory.model.ApplyForLeaveBean;

/**
 * 我的请假申请
 */
public class ApplyForLeaveActivity extends ApplyListActivity<ApplyForLeaveBean> {

    @Override
    protected String getListTitle() {
        return "请假申请";
    }

    @Override
    protected Class<?> getNewApplyActivity() {
        return NewApplyForLeaveActivity.class;
    }

    @Override
    protected BaseHttpManager createListRequest() {
        // The manager's parsed result must be a List of ApplyForLeaveBean, because
        // ApplyListActivity hands it to createAdapter and setData.
        return new LeaveApplyManager(this, Global.GET_LEAVE_HISTORY_URL, BaseHttpManager.DataType.JSON);
    }

    @Override
    protected BaseListAdapter<ApplyForLeaveBean> createAdapter(List<ApplyForLeaveBean> list) {
        return new ApplyForLeaveAdapter(this, list, R.layout.apply_for_leave_list_item);
    }
}
