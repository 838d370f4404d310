/*
 * Shows contacts grouped by first letter, with a checkbox per row for multi-select and a name
 * filter. Section numbers map A to Z onto 0 to 25 and anything else onto 26. bindItem uses the two
 * section methods so that only the first row of each letter shows a letter header and a long
 * divider. Selection is stored on the SortContactBean objects, which sourceList and filteredList
 * share, so it survives view recycling and filtering; getSelectedContacts reads only the list now
 * shown. Tapping a row opens a chat, and tapping its checkbox area toggles selection and notifies
 * the listener.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.ChattingActivity;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.SortContactBean;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.view.CircleImageView;

public class SortContactAdapter extends BaseListAdapter<SortContactBean> implements SectionIndexer {
    private boolean selectMode = false;
    private List<SortContactBean> sourceList;
    private List<SortContactBean> filteredList;
    private OnSelectionListener selectionListener;
    private Context mContext;

    public SortContactAdapter(Context context, List<SortContactBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
        sourceList = mDatas;
        filteredList = new ArrayList<>();
    }

    @Override
    public void bindItem(CommonViewHolder holder, final SortContactBean item, int position) {
        CircleImageView avatarImage = holder.findView(R.id.chat_contacts_list_item_avatar);
        loadAvatar(item.getUsername(), avatarImage);

        final View itemRootView = holder.findView(R.id.item_root_view);
        final View shortLine = holder.findView(R.id.line_short);
        final View longLine = holder.findView(R.id.line_long);
        TextView nameTv = holder.findView(R.id.name_tv);
        LinearLayout checkboxLinear = holder.findView(R.id.checkbox_linear);
        final CheckBox checkbox = holder.findView(R.id.check_box);
        // The CheckBox may come from a recycled row, so its state is restored from the bean on
        // each bind.
        checkbox.setChecked(item.isSelected());

        itemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ChattingActivity with the contact's user name and display name as the
                // "username" and "name" extras.
                Intent intent = new Intent(context, ChattingActivity.class);
                String name = item.getName();
                intent.putExtra("username", item.getUsername());
                intent.putExtra("name", name);
                context.startActivity(intent);
            }
        });

        checkboxLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view and the bean are toggled together so they stay in step; the listener
                // then gets the whole selected list, not just this change.
                if (checkbox.isChecked()){
                    checkbox.setChecked(false);
                    item.setIsSelected(false);
                } else {
                    checkbox.setChecked(true);
                    item.setIsSelected(true);
                }
                if (selectionListener != null) selectionListener.onSelectionChanged(getSelectedContacts());
            }
        });

        TextView characterTv = holder.findView(R.id.character_index_tv);
        nameTv.setText(item.getName());

        //设置分类的首字母是否显示 ,第一个为#
        if (position == 0 && getPositionForSection(getSectionForPosition(position)) == -1) {
            characterTv.setVisibility(View.VISIBLE);
            characterTv.setText("#");
            longLine.setVisibility(View.GONE);
            shortLine.setVisibility(View.VISIBLE);
        } else if (position == getPositionForSection(getSectionForPosition(position))) {
            characterTv.setVisibility(View.VISIBLE);
            // Section 26 turns into '[', so the range check skips setText for it.
            char letter = (char) (getSectionForPosition(position) + 'A');
            if (letter >= 'A' && letter <= 'Z'){
                characterTv.setText(String.valueOf(letter));
            }
            longLine.setVisibility(View.VISIBLE);
            shortLine.setVisibility(View.GONE);
        } else {
            // Rows that are not first in their section get blank header text, so a recycled header
            // does not stay visible.
            characterTv.setText(" ");
            shortLine.setVisibility(View.VISIBLE);
            longLine.setVisibility(View.GONE);
        }
    }

    private void loadAvatar(String username, final CircleImageView avatarImage){
        // The picture comes from NameUsernameUtils by user name rather than from the bean, and the
        // name passed to the callback is not used.
        NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
            @Override
            public void onNamePicRetured(String name, String headpic) {
                if (TextUtils.isEmpty(headpic)) {
                    Glide.with(mContext).load(R.mipmap.ic_avatar_default).into(avatarImage);
                } else {
                    // The first character of headpic is dropped, so "/a.png" becomes imgBaseUrl +
                    // "a.png".
                    String imageUrl = Global.imgBaseUrl + headpic.substring(1, headpic.length());
                    Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.ic_avatar_default).into(avatarImage);
                }
            }
        });
    }


    public void filter(String query){
        if (sourceList == null || filteredList == null) return;

        // filteredList is reused, so it is cleared and refilled in place on each call.
        filteredList.clear();

        for (SortContactBean bean : sourceList){
            String name = bean.getName();
            // Case-sensitive substring match; an empty query keeps every contact with a non-empty
            // name, and query must be non-null.
            if (!TextUtils.isEmpty(name) && name.contains(query)){
                filteredList.add(bean);
            }
        }
        items = filteredList;
        notifyDataSetChanged();
    }

    public void resetFilter(){
        items = sourceList;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // convert to char
        char firstLetter = (char) (sectionIndex + 'A');
        // Scans the current items from the top and returns the first index whose first letter
        // matches, or -1 if none does. For example, section 1 looks for 'B'. Each bind calls this
        // up to twice, so each call walks the list.
        for (int i=0; i<getCount(); ++i) {
            // if the initial is equal
            if (items.get(i).getFirstLetter() == firstLetter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // An empty or null list reports section 26. Letters map by offset, so a first letter of
        // 'C' gives section 2.
        if (items == null || items.size() == 0) return 26;
        char firstLetter = items.get(position).getFirstLetter();
        if (firstLetter >= 'A' && firstLetter <= 'Z') {
            return firstLetter - 'A';
        } else {
            return 26;
        }
    }

    public List<SortContactBean> getSelectedContacts(){
        List<SortContactBean> selectedContactList = null;
        // Returns null, not an empty list, when there are no items. Only beans in the current
        // items count, so selections hidden by a filter are left out.
        if (items == null || items.size() == 0) return null;

        selectedContactList = new ArrayList<>();
        for (int i=0; i<items.size(); ++i){
            SortContactBean bean = items.get(i);
            if (bean.isSelected()) selectedContactList.add(bean);
        }
        return selectedContactList;
    }

    /**
     * Marks every bean now shown and redraws; selectionListener is not called.
     */
    public void selectAll(){
        if (items!=null && items.size()>0) {
            for (SortContactBean bean: items){
                if (!bean.isSelected()) bean.setIsSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears every bean now shown and redraws; selectionListener is not called.
     */
    public void deselectAll(){
        if (items!=null && items.size()>0) {
            for (SortContactBean bean: items){
                if (bean.isSelected()) bean.setIsSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    public void setOnSelectionListener(OnSelectionListener listener){
        selectionListener = listener;
    }

    public interface OnSelectionListener{
        void onSelectionChanged(List<SortContactBean> selectedContacts);
    }
}
