/*
 * Inflates a grid of five attachment actions for the chat screen and turns a tap on each into an
 * activity launch or a broadcast. Each launch goes through startActivityForResult on the hosting
 * context, so that context must be an Activity. The host's result handling tells the results apart
 * by the REQUEST_CODE constants declared here. For the camera, the target file is chosen before
 * launch and kept in photoFile, which the host fetches through getTakePhotoPictureFile once the
 * camera returns.
 */
package ellerex.com.smartfactory.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.FileChooserActivity;
import ellerex.com.smartfactory.activity.PositionInfoActivity;
import ellerex.com.smartfactory.activity.VideoChooserActivity;
import ellerex.com.smartfactory.adapter.ChatAddMenuAdapter;
import ellerex.com.smartfactory.model.ChatAddMenuItemBean;
import ellerex.com.smartfactory.utils.FileUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 聊天页面的添加菜单列表
 */
public class ChatAddView extends LinearLayout {
    private Context context;
    @ViewInject(id = R.id.grid_view)
    GridView gridView;
    private ChatAddMenuAdapter menuAdapter;

    /**
     * Request codes passed with each launch; the host matches them when results come back, so they
     * must stay distinct from each other and from any other codes the host uses.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 300;
    public static final int REQUEST_CODE_SELECT_PIC = 301;
    public static final int REQUEST_CODE_SEND_POS = 302;
    public static final int REQUEST_CODE_SEND_FILE = 303;
    public static final int REQUEST_CODE_SEND_VIDEO = 304;

    /**
     * Named from the current time each time a photo is taken, so a new photo does not overwrite
     * the file of one already sent. The host reads it back with getTakePhotoPictureFile after
     * REQUEST_CODE_TAKE_PHOTO returns.
     */
    private File photoFile;

    // 菜单的图标和标题(还有语音按钮)
    private int[] menuIcons = {R.mipmap.ic_take_photo, R.mipmap.ic_send_pic, R.mipmap.ic_send_pos, R.mipmap.ic_movie, R.mipmap.ic_voice_call};
    /**
     * Paired with menuIcons by index, so both arrays must keep the same length and order. The
     * click handler also relies on that order, with position 0 the camera and position 4 the voice
     * entry.
     */
    private String[] menuTitles = {"拍照", "图片", "位置", "视频", "语音"};


    public ChatAddView(Context context) {
        super(context);
        init(context);
    }

    public ChatAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 初始化view */
    private void init(Context context) {
        this.context = context;

        View view = inflate(context, R.layout.chat_add_view, this);
        // Binds the @ViewInject fields such as gridView from the inflated layout; gridView is null
        // until this runs.
        FinalActivity.initInjectedView(this, view);

        // In the layout editor preview the grid gets no adapter.
        if (!isInEditMode()) { // 非预览模式
            // 设置gridview应的adapter
            List<ChatAddMenuItemBean> data = new ArrayList<>();
            for (int i = 0; i < menuIcons.length; i++) {
                ChatAddMenuItemBean bean = new ChatAddMenuItemBean();
                bean.setImgResId(menuIcons[i]);
                bean.setMenuTitle(menuTitles[i]);
                data.add(bean);
            }
            menuAdapter = new ChatAddMenuAdapter(context, data, R.layout.chat_add_grid_item);
            gridView.setAdapter(menuAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the array order above, so a tap on the fourth cell
                    // (position 3) opens the video chooser. A position past 4 matches no case and
                    // does nothing.
                    switch (position) {
                        case 0: // 拍照
                            takePhoto();
                            break;
                        case 1: // 图片
                            pickImage();
                            break;
                        case 2: // 位置
                            sendPosition();
                            break;
                        case 3: // 视频
                            sendVideo();
                            break;
                        case 4: // 语音
                            // Voice opens no activity and expects no result; it only sends a
                            // broadcast with this action string.
                            context.sendBroadcast(new Intent("ellerex.com.smartfactory.activity.ChattingActivity.ACTION_SEND_AUDIO"));
                            break;
                    }
                }
            });
        }
    }

    /** 从本地选择图片 */
    private void pickImage() {
        // ACTION_PICK with an image MIME type lets the user choose from any installed gallery app.
        // The chosen image comes back in the result for REQUEST_CODE_SELECT_PIC.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
    }

    /** 拍照 */
    private void takePhoto() {
        // With EXTRA_OUTPUT set, the camera writes the full image into photoFile.
        // 创建拍摄照片保存的文件
        photoFile = new File(FileUtils.getTakePhotoDir() + File.separator + System.currentTimeMillis() + ".jpg");
        // photoFile is replaced on each tap, so only the most recent capture can be fetched
        // afterwards.
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定照片保存的文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // 旋转设置
        intent.putExtra("orientation", 0);

        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    private void sendPosition() {
        // Launched for a result, so the host receives whatever PositionInfoActivity returns under
        // REQUEST_CODE_SEND_POS.
        Intent intent = new Intent(context, PositionInfoActivity.class);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_SEND_POS);
    }

    /** 发送文件 */
    private void sendFile() {
        Intent intent = new Intent(context, FileChooserActivity.class);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_SEND_FILE);
    }

    /** 发送视频 */
    private void sendVideo() {
        Intent intent = new Intent(context, VideoChooserActivity.class);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_SEND_VIDEO);
    }

    /** 获取拍摄照片保存的文件 */
    public File getTakePhotoPictureFile() {
        // Null until the camera entry has been tapped at least once.
        return photoFile;
    }
}
