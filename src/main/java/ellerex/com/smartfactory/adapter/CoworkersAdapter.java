/*
 * Binds coworker rows from a list of strings, each with a name, an image or a nested image grid,
 * and a "more" button that opens a CoworkersPopup anchored to the tapped button.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.CoworkersPopup;

public class CoworkersAdapter extends BaseListAdapter<String> {
    private Context mContext;

    public CoworkersAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
    }

    @Override
    public void bindItem(CommonViewHolder holder, String item, final int position) {
        TextView nameTv = holder.findView(R.id.coworkers_list_item_name);
        ImageView moreBtn = holder.findView(R.id.coworkers_list_item_more);
        ImageView imageView = holder.findView(R.id.coworkers_list_item_img);
        final GridView gridView = holder.findView(R.id.coworkers_list_item_grid);
        // A new listener is attached on each bind, and each click builds a new popup and shows it
        // relative to the clicked view.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoworkersPopup popWin = new CoworkersPopup(mContext);
                popWin.showPopWin(view);
            }
        });
        nameTv.setText("张三" + position);
        if ("hello0".equals(item) || "hello2".equals(item)) {
            imageView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            List<File> data = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                data.add(new File("mnt/sdcard/test.jpg"));
            }
            // The nested grid gets a new PublishImageAdapter on every bind of a matching row, so
            // its data is rebuilt whenever the row is redrawn.
            PublishImageAdapter adapter = new PublishImageAdapter(mContext, data, R.layout.publish_grid_item);
            gridView.setAdapter(adapter);
        }
    }
}
