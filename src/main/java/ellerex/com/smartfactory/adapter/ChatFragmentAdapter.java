/*
 * Pages the chat screen's views in a ViewPager, using each view itself as its page key, and names
 * the pages from a fixed title array.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ellerex.com.smartfactory.view.ChatBaseView;

/**
 * 会话界面的三个页面：最近聊天，联系人，群列表，按此顺序放在viewList中。
 */
public class ChatFragmentAdapter extends PagerAdapter {

    private List<ChatBaseView> pageViews;
    /**
     * Indexed by position, so viewList can hold at most three views, in this order. A fourth page
     * would make getPageTitle throw ArrayIndexOutOfBoundsException.
     */
    private String titles[] = {"最近聊天", "联系人", "群列表"};

    public ChatFragmentAdapter(Context context, List<ChatBaseView> viewList) {
        pageViews = viewList;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the key, so an identity comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is re-added each time its page comes back, so it keeps its state
        // between removals.
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
