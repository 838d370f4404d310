/*
 * Collects a leave request (type, reason, start and end time), posts it to the server and, on
 * success, returns the submitted values to the caller. onCreate wires the views and builds two
 * HTTP requests but sends neither. The type list is fetched only when the type field is tapped
 * with nothing cached. It is then cached in leaveTypes and shown in a bottom popup whose selection
 * sets leaveTypeId and leaveTypeName. Both time fields share one picker, and isStartTimeSelected
 * tells its callback which field to fill; the title bar's send button validates the form and calls
 * submitLeave.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.LeaveTypeAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.LeaveApplyRequest;
import ellerex.com.smartfactory.http.LeaveTypeManager;
import ellerex.com.smartfactory.model.LeaveTypeBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.BottomListPopup;
import ellerex.com.smartfactory.view.DateTimePickerDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 新建请假申请界面
 */

public class NewApplyForLeaveActivity extends BaseActivity implements View.OnFocusChangeListener{

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    // 时间选择弹出的PopuWindow
    private DateTimePickerDialog timePicker;
    // 请假类型popup
    private BottomListPopup leaveTypePopup;
    // 请假类型列表适配器
    private LeaveTypeAdapter leaveTypeAdapter;
    // 请假类型请求
    private LeaveTypeManager leaveTypeRequest;
    // 提交请假申请请求
    private LeaveApplyRequest leaveApplyRequest;
    // 请假类型列表
    private List<LeaveTypeBean> leaveTypes;
    // 请假开始时间选择后设置为true, 结束时间选择后设置为false
    private boolean isStartTimeSelected;
    // 选中的请假类型ID
    private int leaveTypeId;
    // 选中的请假类型名称
    private String leaveTypeName;
    // 如果请假申请提交成功, 返回时需要的Intent
    private Intent resultIntent;

    @ViewInject(id = R.id.root_linear)
    LinearLayout rootLinear;

    /**
     * The click attribute routes taps on this field, the two time fields and the type button to
     * btnClick by method name, so renaming btnClick breaks all four.
     */
    @ViewInject(id = R.id.leave_type_et, click = "btnClick")
    EditText leaveTypeEt;

    @ViewInject(id = R.id.leave_reason_et)
    EditText leaveReasonEt;

    @ViewInject(id = R.id.start_time_et, click = "btnClick")
    EditText startTimeEt;

    @ViewInject(id = R.id.end_time_et, click = "btnClick")
    EditText endTimeEt;

    @ViewInject(id = R.id.show_leave_type_btn, click = "btnClick")
    ImageButton showLeaveTypeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_apply_for_leave);
        // Fills the @ViewInject fields and their click bindings from the layout just set, so it
        // must follow setContentView and precede initViews.
        FinalActivity.initInjectedView(this);

        initViews();
        // Only builds the two requests; no network call is made until the user taps the type field
        // or submits.
        loadLeaveTypes();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("新建请假申请");
        titleView.setRightBtnResource(R.drawable.ic_send_selector);
        titleView.setRightBtnVisible(true);
        titleView.setOnRightBtnClickListener(submitClickListener);

        leaveTypePopup = new BottomListPopup(this);

        // One picker serves both time fields; the field it writes to is decided when a time is
        // selected, from isStartTimeSelected.
        timePicker = new DateTimePickerDialog(this);
        // 设置时间选择监听器
        timePicker.setListener(new DateTimePickerDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(String selectedTimeStr) {
                // The candidate pair is both fields' current text with the edited side replaced by
                // the new value, so a choice is checked against whatever the other field already
                // holds.
                String startTimeStr = startTimeEt.getText().toString();
                String endTimeStr = endTimeEt.getText().toString();

                // 选中的是开始时间
                if(isStartTimeSelected) {
                    // 替换startTimeStr
                    startTimeStr = selectedTimeStr;
                } else {// 选中的是结束时间
                    // 替换endTimeStr
                    endTimeStr = selectedTimeStr;
                }

                // 比较时间, 如果开始时间小于结束时间则显示时间, 否则不显示
                int compareResult = TimeUtils.compareTimeStr(startTimeStr,endTimeStr);
                // Only a negative comparison is accepted; picking a start later than the end
                // already shown leaves the field unchanged, shows the toast and keeps the picker
                // open for another try.
                if(compareResult < 0) {
                    if(isStartTimeSelected) {
                        startTimeEt.setText(selectedTimeStr);
                    } else {
                        endTimeEt.setText(selectedTimeStr);
                    }
                    timePicker.hide();
                } else {
                    UITools.showToast(NewApplyForLeaveActivity.this,"起始时间必须小于结束时间");
                }
            }
        });

        startTimeEt.setOnFocusChangeListener(this);
        endTimeEt.setOnFocusChangeListener(this);
    }

    /**
     * 请假类型选择监听器
     */
    private BottomListPopup.ItemSelectListener<LeaveTypeBean> leaveTypeSelectListener = new BottomListPopup.ItemSelectListener<LeaveTypeBean>() {
        @Override
        public void onItemSelected(LeaveTypeBean item) {
            // The id goes into the request body and the name into the result Intent, while the
            // visible text is what the submit check tests.
            String name = item.getName();
            leaveTypeEt.setText(name);
            leaveTypeId = item.getId();
            leaveTypeName = name;
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order type, reason, times; the first empty one shows its toast and
            // stops, and the times' order was already enforced when they were picked.
            String leaveTypeStr = leaveTypeEt.getText().toString();
            if(TextUtils.isEmpty(leaveTypeStr)) {
                UITools.showToast(NewApplyForLeaveActivity.this,"请选择请假类型");
            } else {
                String reason = leaveReasonEt.getText().toString();
                if(TextUtils.isEmpty(reason)) {
                    UITools.showToast(NewApplyForLeaveActivity.this,"请输入请假原因");
                } else {
                    String startTime = startTimeEt.getText().toString();
                    String endTime = endTimeEt.getText().toString();
                    if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                        UITools.showToast(NewApplyForLeaveActivity.this,"请选择请假时间");
                    } else {
                        submitLeave(reason,startTime,endTime);
                    }
                }
            }
        }
    };

    private void loadLeaveTypes() {
        leaveTypeRequest = new LeaveTypeManager(this, Global.GET_LEAVE_TYPE_URL, BaseHttpManager.DataType.JSON);
        // The token is read from SPUtils once here and fixed into the header string for the
        // lifetime of this request object.
        leaveTypeRequest.addHeader("Authorization","Bearer " + SPUtils.getInstance().getString("access_token",""));
        leaveTypeRequest.setShowProgress(true);
        leaveTypeRequest.setProgressMessage("正在获取请假类型...");
        leaveTypeRequest.setCallback(new BaseHttpManager.HttpCallback<List<LeaveTypeBean>>() {
            @Override
            public void onSuccess(List<LeaveTypeBean> list) {
                // A non-empty list is cached so later taps reopen the popup without a request, and
                // the popup opens at once; a null or empty result caches nothing, so the next tap
                // requests again.
                if(list != null && list.size() > 0) {
                    leaveTypes = list;
                    showLeaveTypes(list);
                } else {
                    UITools.showToast(NewApplyForLeaveActivity.this,"没有获取到请假类型");
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                UITools.showToast(NewApplyForLeaveActivity.this,"获取请假类型失败");
            }
        });


        leaveApplyRequest = new LeaveApplyRequest(this,Global.GET_LEAVE_HISTORY_URL, BaseHttpManager.DataType.JSON);
        leaveApplyRequest.addHeader("Authorization","Bearer " + SPUtils.getInstance().getString("access_token",""));
        leaveApplyRequest.setShowProgress(true);
        leaveApplyRequest.setProgressMessage("正在提交申请数据...");
        leaveApplyRequest.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // Only status 10001 counts as success; any other status, like a transport failure,
                // keeps the screen open with the form intact for a resubmit.
                if(status == 10001) {
                    UITools.showToast(NewApplyForLeaveActivity.this,"提交请假申请成功");
                    if(resultIntent != null) {
                        setResult(RESULT_OK, resultIntent);
                    }
                    finish();
                } else {
                    UITools.showToast(NewApplyForLeaveActivity.this,"提交请假申请失败");
                }

            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                UITools.showToast(NewApplyForLeaveActivity.this,"提交请假申请失败");
                Log.e("applog","提交请假申请失败, errorMsg = " + errorMsg);
            }
        });
    }

    private void showLeaveTypes(List<LeaveTypeBean> list) {
        // The adapter is created once and refilled on later calls; the listener is set again each
        // time before the popup drops down under the type field.
        if(leaveTypeAdapter == null) {
            leaveTypeAdapter = new LeaveTypeAdapter(this,list,R.layout.simple_list_item);
        } else {
            leaveTypeAdapter.setData(list);
        }

        leaveTypePopup.setAdapter(leaveTypeAdapter);
        leaveTypePopup.setOnItemSelectListener(leaveTypeSelectListener);
        leaveTypePopup.getPopupWindow().showAsDropDown(leaveTypeEt);
    }

    /**
     * 点击提交申请的按钮时会调用, 发送提交申请网络请求
     */
    private void submitLeave(String reason, String startTime, String endTime) {
        AjaxParams params = new AjaxParams();
        // The type id stays 0 unless a popup selection has set it.
        params.put("leave_type",leaveTypeId + "");
        params.put("reason",reason);
        params.put("start_time",startTime);
        params.put("end_time",endTime);

        // A fresh Intent per submission mirrors the posted values plus the type name; it reaches
        // the caller only when the success status comes back.
        resultIntent = new Intent();
        resultIntent.putExtra("leave_type",leaveTypeId);
        resultIntent.putExtra("leave_type_name",leaveTypeName);
        resultIntent.putExtra("reason",reason);
        resultIntent.putExtra("start_time",startTime);
        resultIntent.putExtra("end_time",endTime);

        leaveApplyRequest.request(params, BaseHttpManager.Method.POST);
    }

    /**
     * 显示时间选择PopupWindow
     */
    private void showTimePicker() {
        timePicker.show();
    }

    /**
     * Each time field records which side the picker will fill, and the type field and its button
     * share one branch.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.start_time_et:
                // 显示选择时间的popupwindow
                showTimePicker();
                // 设置标记表示选择了请假开始时间
                isStartTimeSelected = true;
                break;
            case R.id.end_time_et:
                // 显示选择时间的popupwindow
                showTimePicker();
                // 设置标记表示选择了请假结束时间
                isStartTimeSelected = false;
                break;
            case R.id.leave_type_et:
            case R.id.show_leave_type_btn:
                // With no cached list the request is sent and its success callback opens the
                // popup; otherwise the cached list is shown directly.
                if(leaveTypes == null || leaveTypes.size() == 0) {
                    // 没有本地请假类型, 重新发请求获取
                    leaveTypeRequest.request(null, BaseHttpManager.Method.GET);
                } else {
                    showLeaveTypes(leaveTypes);
                }

                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus reaching a time field, e.g. from the reason field, opens the picker like a click
        // does; any view other than startTimeEt counts as the end field, which holds because only
        // the two time fields register this listener.
        if(hasFocus) {
            // 显示选择时间的popupwindow
            showTimePicker();

            // 1. 先检查选中的是startTimeEt还是endTimeEt
            // 2. 根据选择情况设置isStartTimeSelected标记
            if(v == startTimeEt) {
                // 选中的是开始时间
                isStartTimeSelected = true;
            } else {
                // 选中的是结束时间
                isStartTimeSelected = false;
            }
        }
    }
}
