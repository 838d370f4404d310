/*
 * Displays one location and, in send mode, returns it to the caller. With an EMMessage extra it
 * reads the address and coordinates from the message's LocationMessageBody. Without one it reads
 * the last stored position from SPUtils. showPosition stores the three values in fields and
 * displays them, and sendPosition copies those fields into the result intent, so it depends on
 * showPosition having run.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 位置信息
 * <p/>
 * 带"EMMessage"(位置消息)启动时显示该消息的位置；不带时显示GetPosService最后一次定位的位置，
 * 点击发送后把address、latitude、longitude返回给聊天界面。
 */
public class PositionInfoActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.position_address_tv)
    TextView addressText;
    @ViewInject(id = R.id.position_coordinate_tv)
    TextView coordinateText;
    @ViewInject(id = R.id.position_send_btn, click = "sendPosition")
    Button sendButton;

    /**
     * Set only by showPosition; if no position was shown they keep their defaults of null and 0.0.
     */
    private String address;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_info);
        FinalActivity.initInjectedView(this);
        titleView.setLeftBtnVisible(true);

        EMMessage message = getIntent().getParcelableExtra("EMMessage");
        if (message != null) { // 查看位置消息
            titleView.setTitle("位置信息");
            // The extra must carry a location message; any other body type throws
            // ClassCastException at this cast.
            LocationMessageBody body = (LocationMessageBody) message.getBody();
            showPosition(body.getAddress(), body.getLatitude(), body.getLongitude());
        } else { // 发送当前位置
            titleView.setTitle("发送位置");
            String lastAddress = SPUtils.getInstance().getString("last_address", "");
            // With no stored address the screen shows a notice and returns before the send button
            // is made visible.
            if (TextUtils.isEmpty(lastAddress)) {
                addressText.setText("暂时无法获取当前位置");
                return;
            }
            // The coordinates are stored as strings and parsed here; a missing key reads as "0",
            // which gives 0.0.
            showPosition(lastAddress, Double.parseDouble(SPUtils.getInstance().getString("last_latitude", "0")),
                    Double.parseDouble(SPUtils.getInstance().getString("last_longitude", "0")));
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void showPosition(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        addressText.setText(address);
        // For example, latitude 31.2 and longitude 121.5 display as "纬度：31.2  经度：121.5".
        coordinateText.setText("纬度：" + latitude + "  经度：" + longitude);
    }

    public void sendPosition(View view) {
        Intent data = new Intent();
        data.putExtra("address", address);
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        // The caller reads address as a String, and latitude and longitude as doubles, under these
        // three keys.
        setResult(RESULT_OK, data);
        finish();
    }
}
