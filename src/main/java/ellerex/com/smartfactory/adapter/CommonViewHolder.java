package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Simple view holder that caches the views found in an item layout.
 */
public class CommonViewHolder {

    // Used to cache any views with original layout of convertView.
    private final SparseArray<View> views;

    private View rootView;

    // inflate the root view and tag it with this holder
    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(layoutId, parent, false);
        // The tag lets obtain() get this holder back from a recycled convertView.
        rootView.setTag(this);
    }

    /**
     * Returns a new holder for a fresh item view, or the holder tagged on a recycled one.
     */
    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                          int layoutId, int position) {
        CommonViewHolder holder;
        if (convertView == null) {
            holder = new CommonViewHolder(context, parent, layoutId, position);
        } else {
            // convertView must come from obtain() with the same layoutId, or the cached ids refer
            // to another layout.
            holder = (CommonViewHolder) convertView.getTag();
        }

        return holder;
    }

    /**
     * Find and cached any views with original layout of convertView
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            // A missing id stores null, so the lookup runs again on the next call.
            views.put(viewId, view);
        }
        // Unchecked cast: a wrong T only fails as a ClassCastException at the caller.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

}
