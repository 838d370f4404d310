/*
 * Binds video entries to grid cells, treating an entry with an empty name as the record-a-video
 * cell. Other entries show a play icon, the formatted file size, the duration and the video's
 * first frame as a thumbnail.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.util.TextFormater;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.VideoItemBean;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.TimeUtils;

public class VideoAdapter extends BaseListAdapter<VideoItemBean> {

    public VideoAdapter(Context context, List<VideoItemBean> datas, int resourceId) {
        super(context, datas, resourceId);
    }

    @Override
    public void bindItem(CommonViewHolder helper, VideoItemBean item, int position) {
        ImageView img = helper.findView(R.id.video_img);
        ImageButton imageButton = helper.findView(R.id.video_image_button);
        TextView sizeTv = helper.findView(R.id.video_size_tv);
        TextView durationTv = helper.findView(R.id.video_duration_tv);

        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            // The record cell gets the camera icon, a translucent black background ("#1e000000" is
            // ARGB with a low alpha) and a fixed label, with the duration text cleared.
            imageButton.setImageResource(R.mipmap.ic_take_video);
            img.setBackgroundColor(Color.parseColor("#1e000000"));
            sizeTv.setText("拍摄视频");
            durationTv.setText("");
        } else {
            imageButton.setImageResource(R.mipmap.ic_play);
            // Size and duration are turned into display text by the library's TextFormater and
            // TimeUtils.
            sizeTv.setText(TextFormater.getDataSize(item.getSize()));
            durationTv.setText(TimeUtils.toTime(item.getDuration()));
            //显示视频缩略图
            FileUtils.showFirstFrame(item.getPath(), img);
        }
    }
}
