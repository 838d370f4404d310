/*
 * Generic list of the user's requests of one kind, with the kind-specific parts supplied by
 * subclass hooks. onCreate sets up the title bar with a right-hand add button, then loadApplies
 * fetches the list with a parameterless GET. The add button opens the new-request screen for a
 * result. Only RESULT_OK from that screen triggers another load, which reuses the adapter made on
 * the first load.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.BaseListAdapter;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;

/**
 * 我的申请列表（请假、加班）：右上角新建申请，提交成功后刷新列表
 */
public abstract class ApplyListActivity<T> extends BaseActivity {
    /**
     * Tags the new-request launch, so onActivityResult reloads only for that screen's answer.
     */
    private static final int REQUEST_CODE_NEW_APPLY = 1;

    private ListView listView;
    private BaseListAdapter<T> adapter;

    protected abstract String getListTitle();

    // 新建申请的界面
    protected abstract Class<?> getNewApplyActivity();

    // 获取申请列表的请求，返回 List<T>，没有记录时为 null
    protected abstract BaseHttpManager createListRequest();

    /**
     * Called once, with the first loaded list; later loads go through setData on the same adapter.
     */
    protected abstract BaseListAdapter<T> createAdapter(List<T> list);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list);
        listView = (ListView) findViewById(R.id.list_view);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setLeftBtnVisible(true);
        titleView.setTitle(getListTitle());
        titleView.setRightBtnResource(R.drawable.ic_add_selector);
        titleView.setRightBtnVisible(true);
        titleView.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNewApplyActivity is read at click time, so each click launches the subclass's
                // screen.
                startActivityForResult(new Intent(ApplyListActivity.this, getNewApplyActivity()), REQUEST_CODE_NEW_APPLY);
            }
        });
        loadApplies();
    }

    private void loadApplies() {
        BaseHttpManager manager = createListRequest();
        manager.setCallback(new BaseHttpManager.HttpCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> list) {
                // No records arrive as null. Replacing null with an empty list lets the first load
                // still create the adapter and lets a later load clear the old rows.
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (adapter == null) {
                    adapter = createAdapter(list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                UITools.showToast(ApplyListActivity.this, "获取申请记录失败");
            }
        });
        // The params are null, so the list request carries only the url and the token header that
        // the manager adds.
        manager.request(null, BaseHttpManager.Method.GET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unsuccessful submission leaves the list as it was.
        if (requestCode == REQUEST_CODE_NEW_APPLY && resultCode == RESULT_OK) {
            loadApplies();
        }
    }
}
