/*
 * Shows the signed-in user's profile: avatar, name, gender, region, and a list of
 * department/position, contact numbers and two navigation rows. The profile is read from a
 * per-user cache in SPUtils, keyed by the stored "chat_nick" value. It is fetched over HTTP with a
 * bearer token only when that cache has no entry. A successful fetch both renders the data and
 * writes it back to the cache, so the next load or refresh() is served locally. The view tree and
 * the request object are built in onCreateView, which must run before onActivityCreated starts the
 * first load.
 */
package ellerex.com.smartfactory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.ModifyUserInfoActivity;
import ellerex.com.smartfactory.activity.MyQrCodeActivity;
import ellerex.com.smartfactory.activity.SettingsActivity;
import ellerex.com.smartfactory.adapter.MyInfoListAdapter;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.UserInfoManager;
import ellerex.com.smartfactory.model.MyInfomationListItemBean;
import ellerex.com.smartfactory.model.UserInfoBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CircleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MeFragment extends Fragment {
    @ViewInject(id = R.id.list_view)
    ListView listView;
    @ViewInject(id = R.id.name_tv)
    TextView nameView;
    @ViewInject(id = R.id.gender_tv)
    TextView genderView;
    @ViewInject(id = R.id.gender_icon)
    ImageView genderIcon;
    @ViewInject(id = R.id.from_tv)
    TextView fromView;
    @ViewInject(id = R.id.avatar_view, click = "modifyUserInfo")
    CircleImageView avatarView;
    /**
     * Inflated view kept across view recreations, so injection and request setup run only once per
     * fragment instance.
     */
    private View rootView;

    private List<MyInfomationListItemBean> infoList;
    private MyInfoListAdapter infoAdapter;

    private UserInfoManager httpRequest;
    private UserInfoBean userInfo;

    public static final String ACTION_REFRESH = "ellerex.com.smartfactory.MeFragment.action_refresh";

    /**
     * Parallel to infoIcons: index i gives the title and icon of the same list row, and
     * showUserInfo reads both by fixed indexes 0 to 5.
     */
    private String[] infoTitles = {
            "部门/职位",
            "微信号",
            "QQ号",
            "手机号",
            "我的二维码",
            "设置"
    };

    private int[] infoIcons = {
            R.mipmap.ic_depart,
            R.mipmap.ic_wechat,
            R.mipmap.ic_qq,
            R.mipmap.ic_me_phone,
            R.mipmap.ic_qrcode,
            R.mipmap.ic_settings
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, binds the @ViewInject fields and builds httpRequest; later
        // calls reuse the same tree and request.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            FinalActivity.initInjectedView(this, rootView);
            initUserInfoRequest();
        } else if (rootView.getParent() != null) {
            // 缓存的rootView还在上次的父布局里,先移出再返回
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so httpRequest already exists if the cache misses and a request
        // has to be sent.
        loadUserFromCache();
    }

    /**
     * Does nothing when no chat_nick is stored, which leaves any profile already on screen in
     * place. Otherwise a cache hit renders at once. A miss leaves userInfo null, which is the
     * condition requestUserInfo needs before it sends the request.
     */
    private void loadUserFromCache() {
        String username = SPUtils.getInstance().getString("chat_nick", "");
        if(!TextUtils.isEmpty(username)) {
            userInfo = SPUtils.getInstance().getUserInfo(username);
            if(userInfo == null) {
                requestUserInfo();
            } else {
                showUserInfo();
            }
        }
    }

    private void initUserInfoRequest() {
        httpRequest = new UserInfoManager(getActivity(), Global.GET_USER_INFO, BaseHttpManager.DataType.JSON);
        httpRequest.setShowProgress(true);
        httpRequest.setProgressMessage("正在加载用户资料...");
        // The token is read here, once, when the request is built, and not again on each request.
        httpRequest.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        httpRequest.setCallback(new BaseHttpManager.HttpCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean bean) {
                if(bean != null) {
                    userInfo = bean;
                    showUserInfo();
                    // The fetched bean is stored under the same chat_nick key that
                    // loadUserFromCache reads, with its username set to that key.
                    String username = SPUtils.getInstance().getString("chat_nick", "");
                    if(!TextUtils.isEmpty(username)) {
                        bean.setUsername(username);
                        SPUtils.getInstance().setUserInfo(username, bean);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                UITools.showToast(getActivity(), "获取用户数据失败");
            }
        });
    }

    private void requestUserInfo() {
        // Skips the network when a profile is already held.
        if(userInfo == null) {
            httpRequest.request(null, BaseHttpManager.Method.GET);
        }
    }

    private void showUserInfo() {
        if(userInfo != null) {
            String headpic = userInfo.getHeadpic();
            if(!TextUtils.isEmpty(headpic)) {
                // The stored path's first character is dropped before it is joined to the base
                // URL, so "/img/a.png" becomes imgBaseUrl + "img/a.png". If that load fails, Glide
                // shows the default avatar instead.
                headpic = Global.imgBaseUrl + headpic.substring(1, headpic.length());
                Glide.with(getActivity()).load(headpic).error(R.mipmap.ic_avatar_default).into(avatarView);
            } else {
                Glide.with(getActivity()).load(R.mipmap.ic_avatar_default).into(avatarView);
            }

            Log.e("appdebug", "user info, avatar url = " + userInfo.getHeadpic());

            String fromStr = userInfo.getRegion();
            if(TextUtils.isEmpty(fromStr)) {
                fromStr = "未知地区";
            }
            fromView.setText(fromStr);

            nameView.setText(userInfo.getName());

            // Only 1 counts as male; 0 or any other value shows female.
            if(userInfo.getGender() == 1) {
                genderView.setText("男");
                genderIcon.setImageResource(R.mipmap.ic_male);
            } else {
                genderView.setText("女");
                genderIcon.setImageResource(R.mipmap.ic_female);
            }

            // A fresh list is built on each call. Empty values show "无" instead, except the phone
            // row, which shows the mobile value as it is.
            infoList = new ArrayList<MyInfomationListItemBean>();
            String departmentName = userInfo.getDepartmentName();
            String positionName = userInfo.getPositionName();
            if(TextUtils.isEmpty(departmentName)) {
                departmentName = "无";
            }
            if(TextUtils.isEmpty(positionName)) {
                positionName = "无";
            }
            String positionStr = departmentName + "/" + positionName;
            infoList.add(new MyInfomationListItemBean(infoIcons[0], infoTitles[0], positionStr));
            String weixinStr = userInfo.getWeixin();
            if(TextUtils.isEmpty(weixinStr)) {
                weixinStr = "无";
            }
            infoList.add(new MyInfomationListItemBean(infoIcons[1], infoTitles[1], weixinStr));
            String qqStr = userInfo.getQq();
            if(TextUtils.isEmpty(qqStr)) {
                qqStr = "无";
            }
            infoList.add(new MyInfomationListItemBean(infoIcons[2], infoTitles[2], qqStr));
            infoList.add(new MyInfomationListItemBean(infoIcons[3], infoTitles[3], userInfo.getMobile()));
            // The info texts "qrcode" and "settings" act as markers that the click listener
            // matches to open the QR code and settings screens; tapping any other row does
            // nothing.
            infoList.add(new MyInfomationListItemBean(infoIcons[4], infoTitles[4], "qrcode"));
            infoList.add(new MyInfomationListItemBean(infoIcons[5], infoTitles[5], "settings"));

            // The adapter and click listener are set up on the first render only; later renders
            // swap in the new list and notify the adapter.
            if(infoAdapter == null) {
                infoAdapter = new MyInfoListAdapter(getActivity(), infoList, R.layout.my_info_list_item);
                listView.setAdapter(infoAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        MyInfomationListItemBean bean = infoAdapter.getItem(position);
                        String info = bean.getInfo();
                        if("qrcode".equals(info)) {
                            startActivity(new Intent(getActivity(), MyQrCodeActivity.class));
                        } else if("settings".equals(info)) {
                            startActivity(new Intent(getActivity(), SettingsActivity.class));
                        }
                    }
                });
            } else {
                infoAdapter.setData(infoList);
                infoAdapter.notifyDataSetChanged();
            }
        }
    }

    public void modifyUserInfo(View view) {
        startActivity(new Intent(getActivity(), ModifyUserInfoActivity.class));
    }

    /**
     * Re-reads the cached profile for chat_nick and falls back to a network request when none is
     * cached.
     */
    public void refresh() {
        loadUserFromCache();
    }
}
