/*
 * Lists chat groups by name, each with a fixed default group avatar, and supports a name search.
 * filter refills one reused list of matches and points the base items at it. resetFilter points
 * items back at the list given to the constructor.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.easemob.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.view.CircleImageView;

public class GroupListAdapter extends BaseListAdapter<EMGroup> {
    private List<EMGroup> allGroups;
    private List<EMGroup> filteredGroups;

    public GroupListAdapter(Context context, List<EMGroup> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        allGroups = mDatas;
        filteredGroups = new ArrayList<>();
    }

    @Override
    public void bindItem(CommonViewHolder holder, EMGroup item, int position) {
        TextView titleTv = holder.findView(R.id.chat_group_list_item_title);
        titleTv.setText(item.getGroupName());
        CircleImageView avatar = holder.findView(R.id.chat_group_list_item_avatar);
        // Always the default resource, so a recycled row never keeps an earlier image.
        avatar.setImageResource(R.mipmap.ic_group_default);
    }

    public void filter(String query){
        if (allGroups == null || filteredGroups == null) return;

        // The same filteredGroups object is cleared and refilled on each call, so the list on show
        // changes in place.
        filteredGroups.clear();

        for (EMGroup bean : allGroups){
            String name = bean.getGroupName();
            // A case-sensitive substring test. An empty query matches every group that has a
            // non-empty name, and groups with no name never match. query must be non-null.
            if (!TextUtils.isEmpty(name) && name.contains(query)){
                filteredGroups.add(bean);
            }
        }
        items = filteredGroups;
        notifyDataSetChanged();
    }

    public void resetFilter(){
        items = allGroups;
        notifyDataSetChanged();
    }
}
