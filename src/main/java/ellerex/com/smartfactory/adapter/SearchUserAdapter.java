/*
 * Lists user search results with avatar, name and phone number and marks one row as chosen by its
 * index. selectedIndex starts at 0, so the first result counts as chosen until setSelectedIndex is
 * called.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.SearchUserBean;
import ellerex.com.smartfactory.view.CircleImageView;

public class SearchUserAdapter extends BaseListAdapter<SearchUserBean> {

    private Context context;
    private int selectedIndex = 0;

    public SearchUserAdapter(Context context, List<SearchUserBean> datas, int resourceId) {
        super(context, datas, resourceId);
        this.context = context;
    }

    /**
     * Returns the row at selectedIndex, or null when the list is null or empty.
     */
    public SearchUserBean getSelectedItem() {
        if (items != null && items.size() > 0) {
            return items.get(selectedIndex);
        }

        return null;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        // Rebinds all rows so the old tick hides and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(CommonViewHolder helper, SearchUserBean item, int position) {
        CircleImageView avatar = helper.findView(R.id.avatar);
        TextView name = helper.findView(R.id.name);
        TextView mobile = helper.findView(R.id.mobile);
        ImageView selectedImg = helper.findView(R.id.selected_image);
        //相对路径改绝对路径
        String headpic = item.getHeadpic();
        //loading image from net
        if (!TextUtils.isEmpty(headpic)) {
            // Drops the path's first character and prefixes the image base URL, e.g. "/u/7.png"
            // becomes imgBaseUrl + "u/7.png"; if loading fails the default avatar is shown.
            headpic = Global.imgBaseUrl + headpic.substring(1, headpic.length());
            Glide.with(context)
                    .load(headpic)
                    .error(R.mipmap.ic_avatar_default)
                    .into(avatar);
        } else {
            Glide.with(context)
                    .load(R.mipmap.ic_avatar_default)
                    .into(avatar);
        }
        name.setText(item.getName());
        mobile.setText(item.getMobile());

        // Only the row at selectedIndex shows the tick; every other recycled row hides it.
        if (position == selectedIndex) {
            selectedImg.setVisibility(View.VISIBLE);
        } else {
            selectedImg.setVisibility(View.GONE);
        }

    }

}
