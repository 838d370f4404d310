/*
 * Shows group members in a grid with an avatar and a name, and in edit mode puts a delete button
 * on members that can be removed. A member whose avatar URL is the literal string "null" stands
 * for the add-member entry and gets the add image. The current user's chat nick is read from
 * SPUtils once, and each member's username is compared with it so that the current user never gets
 * a delete button.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.GroupMemberBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.view.CircleImageView;

public class GroupMemberAdapter extends BaseListAdapter<GroupMemberBean> {

    /**
     * The chat nick defaults to the empty string, so username.equals never receives a null
     * receiver.
     */
    private String username;
    private Context mContext;
    private boolean editMode;

    public GroupMemberAdapter(Context context, List<GroupMemberBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        editMode = false;
        mContext = context;
        username = SPUtils.getInstance().getString("chat_nick", "");
    }

    @Override
    public void bindItem(CommonViewHolder holder, GroupMemberBean item, int position) {
        CircleImageView img = holder.findView(R.id.group_member_grid_item_image_view);
        loadAvatar(item, img);
        TextView nameTv = holder.findView(R.id.group_member_grid_item_name_tv);
        // Position 0 is always labelled as the add entry, whatever that item's name is.
        if (position == 0) {
            nameTv.setText("添加");
        } else {
            nameTv.setText(item.getName());
        }
        ImageView deleteImage = holder.findView(R.id.group_member_grid_item_delete_btn);
        // The delete button shows only when edit mode is on, the avatar URL is not the "null"
        // marker, and the member is not the current user. A null avatar URL counts as a regular
        // member here.
        if (editMode && !"null".equals(item.getAvatarUrl()) && !username.equals(item.getUsername())) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }
    }

    /**
     * An empty URL gets the default avatar and the "null" marker gets the add image. Any other URL
     * drops its first character and is loaded from the base URL with disk caching and no error
     * drawable.
     */
    private void loadAvatar(GroupMemberBean bean, CircleImageView imageView) {
        String headpic = bean.getAvatarUrl();
        if (TextUtils.isEmpty(headpic)) {
            imageView.setImageResource(R.mipmap.ic_avatar_default);
        } else if ("null".equals(headpic)) {//头像为'null'的是添加成员按钮
            imageView.setImageResource(R.mipmap.ic_add_group_member);
        } else {
            headpic = Global.imgBaseUrl + headpic.substring(1, headpic.length());
            Glide.with(mContext).load(headpic).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Scans the current items for an exact username match, skipping members with an empty
     * username; a null items list gives false.
     */
    public boolean containsUsername(String username) {
        if (items != null) {
            for (GroupMemberBean bean : items) {
                String name = bean.getUsername();
                if (!TextUtils.isEmpty(name) && name.equals(username)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Redraws every cell so the delete buttons appear or disappear at once.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        notifyDataSetChanged();
    }
}
