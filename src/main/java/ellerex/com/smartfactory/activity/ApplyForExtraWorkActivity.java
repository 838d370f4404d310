/*
 * Fills the shared apply-list screen with overtime requests. It supplies the title, the screen
 * that creates a new request, the request that fetches the history from
 * Global.GET_EXTRA_WORK_HISTORY_URL, and the adapter with its row layout. ApplyListActivity calls
 * these hooks in onCreate and again on each reload.
 */
package ellerex.com.smartfactory.activity;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.ApplyForExtraWorkAdapter;
import ellerex.com.smartfactory.adapter.BaseListAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.ExtraWorkApplyManager;
import ellerex.com.smartfactory.model.ApplyForExtraWorkBean;

/**
 * 我的加班申请
 */
public class ApplyForExtraWorkActivity extends ApplyListActivity<ApplyForExtraWorkBean> {

    @Override
    protected String getListTitle() {
        return "加班申请";
    }

    @Override
    protected Class<?> getNewApplyActivity() {
        return NewApplyForExtraWorkActivity.class;
    }

    @Override
    protected BaseHttpManager createListRequest() {
        // The manager's parsed result must be a List of ApplyForExtraWorkBean, because the base
        // class passes it straight to createAdapter.
        return new ExtraWorkApplyManager(this, Global.GET_EXTRA_WORK_HISTORY_URL, BaseHttpManager.DataType.JSON);
    }

    @Override
    protected BaseListAdapter<ApplyForExtraWorkBean> createAdapter(List<ApplyForExtraWorkBean> list) {
        return new ApplyForExtraWorkAdapter(this, list, R.layout.apply_for_extra_work_list_item);
    }
}
