/*
 * Fills a grid of image files for a post, where a null entry stands for the add-picture cell.
 * Every cell, including that one, opens GalleryActivity when tapped.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.GalleryActivity;
import ellerex.com.smartfactory.view.MyImageView;

public class PublishImageAdapter extends BaseListAdapter<File> {

    private Context context;

    public PublishImageAdapter(Context context, List<File> datas, int resourceId) {
        super(context, datas, resourceId);
        this.context = context;
    }

    @Override
    public void bindItem(CommonViewHolder helper, File file, int position) {
        MyImageView myImageView = helper.findView(R.id.publish_grid_item_img);
        if (file == null) {
            // The add icon is centred and only ever scaled down, never stretched to fill the cell.
            myImageView.setImageResource(R.mipmap.ic_add_picture);
            myImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // Existing files are loaded through Glide; a file missing on disk gets no new image
            // set here.
            if (file.exists()) {
                Glide.with(context)
                        .load(file)
                        .into(myImageView);
            }
        }
        myImageView.setClickable(true);
        myImageView.setMyOnClickListener(new MyImageView.OnImageClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, GalleryActivity.class));
            }
        });
    }


}
