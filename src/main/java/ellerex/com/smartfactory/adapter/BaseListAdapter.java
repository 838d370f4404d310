/*
 * Provides a generic base for list adapters. It holds the item list and answers count and item
 * lookups from it. In getView it gets a CommonViewHolder for the row, either new or recycled, and
 * passes that holder with the row's item to the subclass's bindItem.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter for a list view, providing a convenient viewholder.
 *
 * @param <T> item type
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Subclasses swap this reference when filtering, and every count and lookup reads whichever
     * list it points at.
     */
    protected List<T> items;
    protected final int layoutId;

    public BaseListAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = mDatas;
        layoutId = itemLayoutId;
    }


    public void setData(List<T> data){
        // Only swaps the reference; notifyDataSetChanged must still be called for the list to
        // redraw.
        this.items = data;
    }

    public List<T> getData(){
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they change whenever the list is filtered or reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CommonViewHolder viewHolder = obtainHolder(position, convertView, viewGroup);
        // bindItem runs on every getView, for new and recycled rows alike, so it must set every
        // view state the row depends on.
        bindItem(viewHolder, getItem(position), position);
        return viewHolder.getRootView();
    }

    public abstract void bindItem(CommonViewHolder holder, T item, int position);

    private CommonViewHolder obtainHolder(int position, View convertView, ViewGroup parent){
        return CommonViewHolder.obtain(context, convertView, parent, layoutId, position);
    }
}
