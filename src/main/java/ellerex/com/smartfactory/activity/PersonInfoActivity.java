/*
 * Shows the profile card of the user named by the "username" Intent extra and lets the viewer call
 * or text them. loadUserInfo fetches the profile once on create; a successful result is kept in
 * userInfo and rendered by showUserInfo into the header views and a four-row list. btnClick reads
 * the kept userInfo, so the call and SMS buttons work only after the profile has loaded with a
 * mobile number. With an empty username no request is made and the screen keeps its layout
 * defaults.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.MyInfoListAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.UserProfileManager;
import ellerex.com.smartfactory.model.MyInfomationListItemBean;
import ellerex.com.smartfactory.model.UserInfoBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.view.CircleImageView;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人名片界面
 */

public class PersonInfoActivity extends BaseActivity {

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.avatar_view)
    CircleImageView avatarView;

    @ViewInject(id = R.id.name_tv)
    TextView nameTv;

    @ViewInject(id = R.id.company_tv)
    TextView companyTv;

    @ViewInject(id = R.id.gender_tv)
    TextView genderTv;

    @ViewInject(id = R.id.gender_icon)
    ImageView genderIcon;

    @ViewInject(id = R.id.from_tv)
    TextView fromTv;

    @ViewInject(id = R.id.list_view)
    ListView listView;

    // 当前个人名片的用户
    private UserInfoBean userInfo;

    // 获取个人名片请求
    private UserProfileManager userInfoRequest;

    private String username;

    // list_view适配器
    private MyInfoListAdapter infoAdapter;

    private List<MyInfomationListItemBean> infoItems;
    /**
     * Labels and icons are parallel arrays indexed 0 to 3 in list row order; a new row needs both
     * extended at the same index.
     */
    private String[] infoLabels = {"部门/职位","微信号","QQ号","手机号"};
    private int[] infoIcons = {R.mipmap.ic_depart,R.mipmap.ic_wechat, R.mipmap.ic_qq, R.mipmap.ic_me_phone};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // Injection must follow setContentView because showUserInfo writes to these fields.
        FinalActivity.initInjectedView(this);

        initViews();
    }

    private void initViews() {
        titleView.setTitle("个人名片");
        titleView.setLeftBtnVisible(true);
        loadUserInfo();
    }

    private void loadUserInfo() {
        username = getIntent().getStringExtra("username");
        // A missing or empty extra skips the request entirely, leaving userInfo null, so btnClick
        // will report that the user does not exist.
        if(!TextUtils.isEmpty(username)) {
            // The username becomes part of the request URL, and the token header is read from
            // SPUtils at this moment.
            userInfoRequest = new UserProfileManager(this, Global.getUserInfoByUsername(username), BaseHttpManager.DataType.JSON);
            userInfoRequest.addHeader("Authorization","Bearer " + SPUtils.getInstance().getString("access_token",""));
            userInfoRequest.setCallback(new BaseHttpManager.HttpCallback<UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean userInfoBean) {
                    if(userInfoBean != null) {
                        // 保存个人信息
                        userInfo = userInfoBean;
                        // 显示个人信息
                        showUserInfo(userInfoBean);
                    } else {
                        Toast.makeText(PersonInfoActivity.this,"没有获取到用户信息",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorNO) {
                    // Failures are only logged; the user sees no message and userInfo stays null.
                    Log.e("applog","获取用户信息出错：" + errorMsg);
                }
            });

            // 发起获取用户信息请求
            userInfoRequest.request(null, BaseHttpManager.Method.GET);
        }
    }

    private void showUserInfo(UserInfoBean userInfo) {
        if(userInfo != null) {
            String name = userInfo.getName();
            if(!TextUtils.isEmpty(name)) {
                nameTv.setText(name);
            }

            String headpic = userInfo.getHeadpic();
            if (!TextUtils.isEmpty(headpic)) {
                // The path loses its first character before the base URL is prepended, e.g.
                // "/upload/a.jpg" becomes Global.imgBaseUrl + "upload/a.jpg"; a failed load falls
                // back to the default avatar, as does an empty path.
                headpic = Global.imgBaseUrl + headpic.substring(1, headpic.length());
                Glide.with(this).load(headpic)
                        .error(R.mipmap.ic_avatar_default)
                        .into(avatarView);
            } else {
                Glide.with(this).load(R.mipmap.ic_avatar_default).into(avatarView);
            }

            String fromStr = userInfo.getRegion();
            if(TextUtils.isEmpty(fromStr)) {
                fromStr = "未知地区";
            }
            fromTv.setText(fromStr);

            // 设置性别图标
            if(userInfo.getGender() == 1) {
                // Only gender 1 shows male; every other value shows female.
                genderTv.setText("男");
                genderIcon.setImageResource(R.mipmap.ic_male);
            } else {
                genderTv.setText("女");
                genderIcon.setImageResource(R.mipmap.ic_female);
            }

            // 设置公司名
            String companyName = userInfo.getCompanyName();
            // An empty company name hides the view, while the list fields below fall back to "无"
            // instead.
            if(!TextUtils.isEmpty(companyName)) {
                companyTv.setText(companyName);
                companyTv.setVisibility(View.VISIBLE);
            } else {
                companyTv.setVisibility(View.GONE);
            }

            // ListView
            infoItems = new ArrayList<>();

            // 部门/职位
            String departmentName = userInfo.getDepartmentName();
            String positionName = userInfo.getPositionName();
            // Department and position fall back to "无" independently, e.g. department "Sales" with
            // no position gives "Sales/无"; the mobile row below gets no such fallback.
            if(TextUtils.isEmpty(departmentName)) {
                departmentName = "无";
            }
            if(TextUtils.isEmpty(positionName)) {
                positionName = "无";
            }
            String positionStr = departmentName + "/" + positionName;
            infoItems.add(new MyInfomationListItemBean(infoIcons[0], infoLabels[0], positionStr));

            // 微信号
            String weixinStr = userInfo.getWeixin();
            if(TextUtils.isEmpty(weixinStr)) {
                weixinStr = "无";
            }
            infoItems.add(new MyInfomationListItemBean(infoIcons[1], infoLabels[1], weixinStr));

            // QQ号
            String qqStr = userInfo.getQq();
            if(TextUtils.isEmpty(qqStr)) {
                qqStr = "无";
            }
            infoItems.add(new MyInfomationListItemBean(infoIcons[2], infoLabels[2], qqStr));

            // 手机号
            infoItems.add(new MyInfomationListItemBean(infoIcons[3], infoLabels[3], userInfo.getMobile()));

            // infoItems is a new list on every call, so repeated loads replace rows rather than
            // stack them; the first load creates and attaches the adapter, later loads hand it the
            // new rows and refresh.
            if(infoAdapter == null) {
                infoAdapter = new MyInfoListAdapter(this, infoItems, R.layout.my_info_list_item);
                listView.setAdapter(infoAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
            } else {
                infoAdapter.setData(infoItems);
                infoAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Handles both contact buttons; userInfo and a non-empty mobile are checked first, so a tap
     * before the profile loads only shows a toast.
     */
    public void btnClick(View view) {
        if(userInfo == null) {
            Toast.makeText(this,"用户信息不存在",Toast.LENGTH_SHORT).show();
        } else {
            String phoneNum = userInfo.getMobile();
            if(TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(this,"用户手机号为空",Toast.LENGTH_SHORT).show();
            } else {
                switch (view.getId()) {
                    case R.id.phone_btn:
                        // ACTION_CALL places the call directly rather than opening the dialer;
                        // exceptions from startActivity, such as no handling app or a refused call
                        // permission, are caught and only printed, so the tap then does nothing
                        // visible.
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + phoneNum));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case R.id.sms_btn:
                        try {
                            // ACTION_SENDTO with an smsto: URI opens a message composer addressed
                            // to the same number.
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                            smsIntent.setData(Uri.parse("smsto:" + phoneNum));
                            startActivity(smsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
}
