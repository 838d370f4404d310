/*
 * Adapts a fixed list of AdViewPagerView pages for a ViewPager. A page's view is added when the
 * page is instantiated and removed when it is destroyed.
 */
package ellerex.com.smartfactory.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ellerex.com.smartfactory.view.AdViewPagerView;

/**
 * 滚动通知的 ViewPager 适配器，每个通知一页
 */
public class ScrollAdsPagerAdapter extends PagerAdapter {
    private List<AdViewPagerView> views;

    public ScrollAdsPagerAdapter(List<AdViewPagerView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view itself serves as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so this relies on destroyItem having removed it before
        // the page is created again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
