/*
 * Lists the device's videos from MediaStore in a grid whose first cell is a placeholder that opens
 * RecorderVideoActivity. Tapping a real video under 10 MiB asks for confirmation in a reused
 * MessageDialog, then finishes with the video's path and duration as the result. A recording that
 * comes back from the recorder is checked on disk and forwarded with the same "video_path" and
 * "video_duration" extras. The caller can therefore handle picked and recorded videos the same
 * way.
 */
package ellerex.com.smartfactory.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.VideoAdapter;
import ellerex.com.smartfactory.model.VideoItemBean;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.MessageDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoChooserActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.grid_view)
    GridView gridView;

    @ViewInject(id = R.id.content_linear)
    LinearLayout contentLayout;


    private VideoAdapter adapter;

    /**
     * Matched in onActivityResult to tell the recorder's reply apart from other results.
     */
    public static final int REQUEST_CODE_RECORD_VIDEO = 100;

    /**
     * Built once in initViews and reused for every tap. Only its content text and listener change
     * per video.
     */
    private MessageDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chooser);
        FinalActivity.initInjectedView(this);
        initViews();
        showVideoList();
    }

    private void initViews(){
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("选择视频");
        dialog = new MessageDialog(this);
        dialog.setTitle("提示");
        dialog.setCancelable(true);
    }

    /**
     * 显示视频列表
     */
    private void showVideoList(){
        // 本地视频列表
        List<VideoItemBean> videoList = queryVideoItems();
        // queryVideoItems always puts the record placeholder first, so a non-null list is never
        // empty even when the device has no videos.
        if(videoList != null && videoList.size() > 0){
            contentLayout.setVisibility(View.VISIBLE);
            adapter = new VideoAdapter(this, videoList, R.layout.video_chooser_grid_item);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position maps straight to the list, so position 0 is the placeholder and
                    // position n is the nth video in display-name order.
                    final VideoItemBean bean = adapter.getItem(position);
                    // The placeholder is created with no name set, and real entries always get a
                    // name from their path, so an empty name marks the record cell.
                    if(TextUtils.isEmpty(bean.getName())){   // 首个按钮，去录制视频
                        Intent intent = new Intent(VideoChooserActivity.this, RecorderVideoActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
                    }else{
                        // 10485760 is 10 × 1024 × 1024 bytes. For example, a 12,000,000-byte file
                        // is rejected with a toast, while a 9,000,000-byte file goes on to the
                        // dialog.
                        if(bean.getSize() > 10485760){    // 大于10M
                            UITools.showToast(VideoChooserActivity.this, "发送的视频文件不能大于10M");
                        }else{
                            // 展示对话框
                            dialog.setContent("确定要发送视频文件：" + bean.getName() + "吗？");
                            // The listener is replaced on each tap, so onOk captures the bean from
                            // this tap, not an earlier one.
                            dialog.setListener(new MessageDialog.OkCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                                @Override
                                public void onOk() {
                                    // The result carries the file path and its MediaStore
                                    // duration, and finishing returns them to the caller.
                                    Intent intent = new Intent();
                                    intent.putExtra("video_path", bean.getPath());
                                    intent.putExtra("video_duration", bean.getDuration());
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            });
                            dialog.showDialog();
                        }
                    }
                }
            });
        }else{
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 查询本地视频
     */
    private List<VideoItemBean> queryVideoItems(){
        ContentResolver cr = getContentResolver();
        // A null projection fetches all columns, and rows are sorted by display name.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DISPLAY_NAME);
        List<VideoItemBean> list = new ArrayList<VideoItemBean>();

        // Added before any rows, so it always sits at index 0 of the grid.
        VideoItemBean recordBtn = new VideoItemBean();
        list.add(recordBtn);

        // On a null cursor or one with no rows, the list holds only the placeholder.
        if(null != cursor && cursor.moveToFirst()){
            do{
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the cursor.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                VideoItemBean video = new VideoItemBean();
                video.setDuration(duration);
                video.setId(id);
                video.setSize(size);
                video.setPath(data);
                // The name is the last path segment. For example, "/sdcard/DCIM/a.mp4" gives
                // "a.mp4", and a path with no "/" gives lastIndexOf -1, so the whole string is
                // kept.
                String name = data.substring(data.lastIndexOf("/") + 1, data.length());
                video.setName(name);
                list.add(video);
            }while (cursor.moveToNext());
        }
        // Closed on every path, including when there are no rows.
        if(null != cursor){
            cursor.close();
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the chooser stays open.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE_RECORD_VIDEO) {
                // 返回录制的视频
                String vedioFilePath = data.getStringExtra("video_file_path");
                // Defaults to 0 when the recorder sends no duration.
                int vedioFileDuration = data.getIntExtra("video_file_duration", 0);
                if (!TextUtils.isEmpty(vedioFilePath)) {
                    File videoFile = new File(vedioFilePath);
                    // If the path is empty or the file is gone, nothing is returned and the
                    // chooser stays open.
                    if (videoFile.exists()) {
                        // The recorder's "video_file_*" extras are renamed to the keys used for
                        // picked videos, so the caller sees one format.
                        Intent videoIntent = new Intent();
                        videoIntent.putExtra("video_path", vedioFilePath);
                        videoIntent.putExtra("video_duration", vedioFileDuration);
                        Log.e("dev_log", "video path: " + vedioFilePath);
                        Log.e("dev_log", "video duration: " + vedioFileDuration);
                        setResult(Activity.RESULT_OK, videoIntent);
                        finish();
                    }
                }
            }
        }
    }
}
