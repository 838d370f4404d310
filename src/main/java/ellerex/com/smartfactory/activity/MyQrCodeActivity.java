/*
 * Shows a QR code for adding the current user as a contact. A QrCodeBean holding the add-contact
 * type and the saved chat nick is turned into a JSON string with fastjson and handed to the QR
 * view. When no nick is saved, a toast is shown and finish is called.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.QrCodeBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.QrCodeImageView;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的二维码
 */

public class MyQrCodeActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.qrcode_image)
    QrCodeImageView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        // Views must be injected before initViews and initQrCode use the fields.
        FinalActivity.initInjectedView(this);
        initViews();
        initQrCode();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("我的二维码");
    }

    private void initQrCode() {
       QrCodeBean bean = new QrCodeBean();
        bean.setType(Global.QRCODE_TYPE_ADD_CONTACT);

        // 获取聊天昵称作为二维码内容
        String username = SPUtils.getInstance().getString("chat_nick", "");
        if (TextUtils.isEmpty(username)) {
            UITools.showToast(this, "二维码生成出错");
            finish();
        } else
            bean.setContent(username);
        // This JSON text, holding the type and the nick, is the content encoded into the QR image.
        String content = JSON.toJSONString(bean);
        qrCodeView.setQrCodeContent(content);
    }
}
