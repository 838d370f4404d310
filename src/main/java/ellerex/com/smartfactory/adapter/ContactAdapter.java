/*
 * Binds sorted contacts into a list with letter-group headers, avatars and a tick box per row, and
 * lets the list be narrowed by a name substring. sourceList holds every contact, while the
 * inherited items field points either at it or at filteredList, which filter refills and
 * resetFilter swaps back out. Both lists hold the same bean objects, so a tick stored on a bean
 * survives filtering. Row clicks flip the bean's selected flag and report the whole selection to
 * the SelectionListener. Headers come from getSectionForPosition and getPositionForSection, which
 * map a first letter to section 0–25 for A–Z and 26 for anything else.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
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
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.model.SortContactBean;
import ellerex.com.smartfactory.utils.NameUsernameUtils;
import ellerex.com.smartfactory.view.CircleImageView;

public class ContactAdapter extends BaseListAdapter<SortContactBean> implements SectionIndexer{

    private Context context;
    private List<SortContactBean> sourceList;
    /**
     * Reused buffer for filter results; it is cleared and refilled in place, never replaced.
     */
    private List<SortContactBean> filteredList;
    private SelectionListener selectionListener;

    public ContactAdapter(Context context, List<SortContactBean> datas, int resourceId) {
        super(context, datas, resourceId);
        this.context = context;
        this.sourceList = datas;
        filteredList = new ArrayList<>();
    }

    @Override
    public void bindItem(CommonViewHolder helper, final SortContactBean item, int position) {
        CircleImageView headImg = helper.findView(R.id.chat_contacts_list_item_avatar);
        loadAvatar(item.getUsername(), headImg);

        View itemRootView = helper.findView(R.id.item_root_view);

        //填写空白行
        View shortLine = helper.findView(R.id.line_short);
        View longLine = helper.findView(R.id.line_long);
        final TextView nameTv = helper.findView(R.id.name_tv);
        final CheckBox checkBox = helper.findView(R.id.check_box);
        LinearLayout checkboxLinear = helper.findView(R.id.checkbox_linear);
        // Keeps the tick box's wrapper from taking focus or clicks, leaving the tap to the
        // listener set on itemRootView below.
        checkboxLinear.setFocusable(false);
        checkboxLinear.setClickable(false);
        // Rows are recycled, so the tick is reset from the bean on every bind instead of keeping
        // the previous row's state.
        checkBox.setChecked(item.isSelected());
        itemRootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // View and bean are toggled together so the tick survives rebinding; the listener
                // then gets every selected contact from sourceList, not just this row.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    item.setIsSelected(false);
                } else {
                    checkBox.setChecked(true);
                    item.setIsSelected(true);
                }

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(getSelectedContacts());
                }
            }
        });

        final TextView characterTv = helper.findView(R.id.character_index_tv);
        //#算特殊项，这部分数据位于数据的最开头位置
        nameTv.setText(item.getName());

        //每个字母分组的首项显示该字母，首项不属于任何字母分组时显示#
        if (position == 0 && getPositionForSection(getSectionForPosition(position)) == -1) {
            characterTv.setVisibility(View.VISIBLE);
            characterTv.setText("#");
            longLine.setVisibility(View.GONE);
            shortLine.setVisibility(View.VISIBLE);
        } else {
            // In that example row 2 is the first 'A', so it shows "A" with the long line, and row
            // 3 gets a blank header; non-letter rows after row 0 also land in the blank branch.
            if (position == getPositionForSection(getSectionForPosition(position))) {
                characterTv.setVisibility(View.VISIBLE);
                // Adding 65 turns section 0–25 back into 'A'–'Z'; the range check lets only
                // letters through.
                char firstChar = (char) (getSectionForPosition(position) + 65);
                if (firstChar >= 'A' && firstChar <= 'Z') {
                    characterTv.setText(String.valueOf(firstChar));
                }
                longLine.setVisibility(View.VISIBLE);
                shortLine.setVisibility(View.GONE);
            } else {
                characterTv.setText(" ");
                shortLine.setVisibility(View.VISIBLE);
                longLine.setVisibility(View.GONE);
            }
        }
    }

    private void loadAvatar(String username, final CircleImageView imageView) {
        NameUsernameUtils.getInstance().getNameByUsername(username, new NameUsernameUtils.Callback() {
            @Override
            public void onNamePicRetured(String name, String picHead) {
                if (!TextUtils.isEmpty(picHead)) {
                    //相对路径改绝对路径
                    picHead = Global.imgBaseUrl + picHead.substring(1, picHead.length());
                    Glide.with(context)
                            .load(picHead)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.mipmap.ic_avatar_default);
                }
            }
        });
    }


    /**
     * Keeps contacts whose non-empty name contains text, using case-sensitive String.contains; an
     * empty text matches every non-empty name.
     */
    public void filter(String text) {
        if (sourceList == null || filteredList == null) {
            return;
        }

        filteredList.clear();
        String name;
        for (SortContactBean contact : sourceList) {
            name = contact.getName();
            if (!TextUtils.isEmpty(name) && name.contains(text)) {
                filteredList.add(contact);
            }
        }
        items = filteredList;
        notifyDataSetChanged();
    }

    /**
     * 获取选中的联系人
     *
     * @return
     */
    public List<SortContactBean> getSelectedContacts() {
        // Walks the whole list, so ticks made under an earlier filter count too. Returns null, not
        // an empty list, when it is null or empty.
        List<SortContactBean> selectedList = null;
        if (sourceList == null || sourceList.size() == 0) {
            return selectedList;
        }
        selectedList = new ArrayList<>();
        int count = sourceList.size();
        SortContactBean contact;
        for (int i = 0; i < count; i++) {
            contact = sourceList.get(i);
            if (contact.isSelected()) {
                selectedList.add(contact);
            }
        }
        return selectedList;
    }

    /**
     * 选中所有联系人
     */
    public void selectAll() {
        // Works on the shown list only, so under a filter just the visible contacts change; the
        // SelectionListener is not called here.
        if (items != null && items.size() > 0) {
            for (SortContactBean contact : items) {
                if (!contact.isSelected()) {
                    contact.setIsSelected(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 不选择任何联系人
     */
    public void deselectAll() {
        if (items != null && items.size() > 0) {
            for (SortContactBean contact : items) {
                if (contact.isSelected()) {
                    contact.setIsSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Points items back at the full list; filteredList keeps its last contents.
     */
    public void resetFilter() {
        items = sourceList;
        notifyDataSetChanged();
    }


    /**
     * Linear scan for the first shown row whose first letter is section + 65; -1 when none
     * matches.
     */
    public int getPositionForSection(int section) {
        char firstChar = (char) (section + 65);
        for (int i = 0; i < getCount(); i++) {
            if (items.get(i).getFirstLetter() == firstChar) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 26 for an empty list or a first letter outside 'A'–'Z'; position must lie within
     * items.
     */
    public int getSectionForPosition(int position) {
        int section = 26;
        if (items == null || items.size() == 0) {
            return section;
        }
        char ch = items.get(position).getFirstLetter();
        if (ch >= 'A' && ch <= 'Z') {
            section = ch - 'A';
        }
        return section;
    }

    public Object[] getSections() {
        return null;
    }

    public interface SelectionListener {
        void onSelectionChanged(List<SortContactBean> selectedContacts);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }


}
