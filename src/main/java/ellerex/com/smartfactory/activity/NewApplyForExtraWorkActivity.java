/*
 * Creates an overtime request from a title, a reason and a start and end time, then POSTs them
 * with the stored token. Clicking or focusing a time field sets selectingStart and opens one
 * shared date-time picker, whose listener accepts a choice only if the start then stays before the
 * end. submit checks the fields in order, builds both the request parameters and a result intent
 * with the same four values, and on status 10001 returns that intent with RESULT_OK and finishes.
 */
package ellerex.com.smartfactory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.ExtraWorkHttpManager;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.DateTimePickerDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 新建加班申请
 */

public class NewApplyForExtraWorkActivity extends BaseActivity implements View.OnFocusChangeListener {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.title_et)
    EditText titleEdit;

    @ViewInject(id = R.id.reason_et)
    EditText reasonEdit;

    /**
     * The time fields open the picker from both this click handler and the focus listener set in
     * initViews.
     */
    @ViewInject(click = "btnClick", id = R.id.start_time_et)
    EditText startTimeEdit;

    @ViewInject(click = "btnClick", id = R.id.end_time_et)
    EditText endTimeEdit;

    /**
     * One picker serves both time fields; selectingStart tells its listener which field a chosen
     * time goes to.
     */
    private DateTimePickerDialog timePicker;
    private ExtraWorkHttpManager submitHttp;
    /**
     * Filled by submit just before the request and read in the success callback, so the caller
     * receives the values that were sent.
     */
    private Intent resultIntent;
    private boolean selectingStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_apply_for_extra_work);
        FinalActivity.initInjectedView(this);
        initViews();
        initHttp();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("新建加班申请");
        titleView.setRightBtnVisible(true);
        titleView.setRightBtnResource(R.drawable.ic_send_selector);
        titleView.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Focus changes also open the picker, through onFocusChange.
        startTimeEdit.setOnFocusChangeListener(this);
        endTimeEdit.setOnFocusChangeListener(this);

        timePicker = new DateTimePickerDialog(this);
        timePicker.setListener(new DateTimePickerDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(String selectedTimeStr) {
                // Builds the candidate pair: the current texts, with the field being edited
                // replaced by the chosen time.
                String startTimeStr = startTimeEdit.getText().toString();
                String endTimeStr = endTimeEdit.getText().toString();
                if (selectingStart)
                    startTimeStr = selectedTimeStr;
                else
                    endTimeStr = selectedTimeStr;
                // Only a start strictly earlier than the end is accepted; an equal or later start
                // shows the toast and leaves the picker open.
                if (TimeUtils.compareTimeStr(startTimeStr, endTimeStr) < 0) {
                    if (selectingStart)
                        startTimeEdit.setText(selectedTimeStr);
                    else
                        endTimeEdit.setText(selectedTimeStr);
                    // The picker is hidden only after a choice is accepted.
                    timePicker.hide();
                }
                else
                    UITools.showToast(NewApplyForExtraWorkActivity.this, "起始时间必须小于结束时间");
            }
        });
    }

    private void initHttp() {
        // Used for the POST of a new request in submit.
        submitHttp = new ExtraWorkHttpManager(this, Global.GET_EXTRA_WORK_HISTORY_URL, BaseHttpManager.DataType.JSON);
        // 设置Token
        submitHttp.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        submitHttp.setShowProgress(true);
        submitHttp.setProgressMessage("正在提交申请数据...");
        submitHttp.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // Only status 10001 counts as success; any other value, or null, shows the failure
                // toast and keeps the form open.
                if (status != null && status == 10001) {
                    UITools.showToast(NewApplyForExtraWorkActivity.this, "提交数据成功");
                    // resultIntent is set by submit before the request is sent, so it holds the
                    // four submitted values here.
                    if (resultIntent != null)
                        setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else
                    UITools.showToast(NewApplyForExtraWorkActivity.this, "提交数据失败");
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                UITools.showToast(NewApplyForExtraWorkActivity.this, "提交数据失败");
                Log.e("SmartFactory", "新增加班失败, " + errorMsg);
            }
        });
    }

    private void submit() {
        // Checks title, then reason, then both times; the first empty one shows its toast and
        // nothing is sent. Text is not trimmed, so whitespace-only input passes.
        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title))
            UITools.showToast(this, "标题不能为空");
        else {
            String reason = reasonEdit.getText().toString();
            if (TextUtils.isEmpty(reason))
                UITools.showToast(this, "加班原因不能为空");
            else {
                String startTime = startTimeEdit.getText().toString();
                String endTime = endTimeEdit.getText().toString();
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
                    UITools.showToast(this, "请选择时间");
                else {
                    AjaxParams params = new AjaxParams();
                    params.put("title", title);
                    params.put("reason", reason);
                    params.put("start_time", startTime);
                    params.put("end_time", endTime);

                    // 设置回调数据的Intent
                    resultIntent = new Intent();
                    resultIntent.putExtra("title", title);
                    resultIntent.putExtra("reason", reason);
                    resultIntent.putExtra("start_time", startTime);
                    resultIntent.putExtra("end_time", endTime);

                    // 提交数据到服务器
                    submitHttp.request(params, BaseHttpManager.Method.POST);
                }
            }
        }
    }

    private void showTimePicker() {
        timePicker.show();
    }

    /**
     * Click handler for both time fields; it sets which field the picker fills before showing it.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.start_time_et:
                selectingStart = true;
                showTimePicker();
                break;

            case R.id.end_time_et:
                selectingStart = false;
                showTimePicker();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when a field gains focus; losing focus does nothing.
        if (hasFocus)
            switch (v.getId()) {
                case R.id.start_time_et:
                    selectingStart = true;
                    showTimePicker();
                    break;

                case R.id.end_time_et:
                    selectingStart = false;
                    showTimePicker();
                    break;
            }
    }
}
