/*
 * Shows one chat message full screen from the "EMMessage" parcelable extra and closes on the first
 * touch release. Text messages are rendered with emoji sized to 30sp. Image messages load through
 * Glide from the local file when it exists, otherwise from the remote URL, on a black background.
 */
package ellerex.com.smartfactory.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.io.File;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.DimenUtils;
import ellerex.com.smartfactory.utils.EmojiUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MessageDetailActivity extends BaseActivity implements View.OnTouchListener {

    @ViewInject(id = R.id.msg_tv)
    TextView messageText;

    @ViewInject(id = R.id.msg_img)
    ImageView messageImage;

    private EMMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        FinalActivity.initInjectedView(this);
        // Listening on the decor view lets a release anywhere on the window close the screen.
        getWindow().getDecorView().setOnTouchListener(this);
        showMessage();
    }

    private void showMessage() {
        // With no extra nothing is shown; types other than TXT and IMAGE leave the layout's
        // default visibility.
        message = getIntent().getParcelableExtra("EMMessage");
        if (message != null) {
            EMMessage.Type type = message.getType();
            if (type == EMMessage.Type.TXT) {
                messageText.setVisibility(View.VISIBLE);
                String txtMessage = ((TextMessageBody) message.getBody()).getMessage();
                // The 30sp emoji size is converted to pixels for the current display before
                // rendering.
                messageText.setText(EmojiUtils.getSmiledText(this, txtMessage, DimenUtils.sp2px(this, 30.0F)));
                messageImage.setVisibility(View.GONE);
            } else if (type == EMMessage.Type.IMAGE) {
                messageText.setVisibility(View.GONE);
                messageImage.setVisibility(View.VISIBLE);
                String remoteUrl = ((ImageMessageBody) message.getBody()).getRemoteUrl();
                String localPath = ((ImageMessageBody) message.getBody()).getLocalUrl();
                // The local file is preferred so an already downloaded image is not fetched again;
                // the remote URL is only a fallback.
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    Glide.with(this)
                            .load(localPath)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(messageImage);
                } else {
                    Glide.with(this)
                            .load(remoteUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(messageImage);
                }

                // The black background is set only for images; text keeps the layout's background.
                getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP closes and consumes the event; other actions return false and are left to
        // normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        return false;
    }
}
