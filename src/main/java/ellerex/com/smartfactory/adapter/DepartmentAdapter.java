/*
 * Lists departments by name and highlights at most one selected row. The selected row gets a white
 * background, orange text and an orange left bar; the other rows get transparent backgrounds and
 * black text.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.DepartmentBean;

public class DepartmentAdapter extends BaseListAdapter<DepartmentBean> {

    /**
     * -1 matches no row, because list positions start at 0.
     */
    private int selectedPosition;

    public DepartmentAdapter(Context context, List<DepartmentBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        selectedPosition = -1;
    }

    @Override
    public void bindItem(CommonViewHolder holder, DepartmentBean item, int position) {
        TextView leftTv = holder.findView(R.id.depart_left_tv);
        TextView nameTv = holder.findView(R.id.depart_list_item_name);
        nameTv.setText(item.getName());
        // Both branches set all three colours, so a reused row loses the highlight it had before.
        if (position == selectedPosition) {
            nameTv.setBackgroundColor(Color.WHITE);
            nameTv.setTextColor(Color.parseColor("#FF6101"));
            leftTv.setBackgroundColor(Color.parseColor("#FF6101"));
        } else {
            nameTv.setBackgroundColor(Color.TRANSPARENT);
            nameTv.setTextColor(Color.BLACK);
            leftTv.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Redraws every row so the previous selection loses its highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
