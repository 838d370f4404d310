/*
 * Pages a ViewPager through views that the caller supplies, one per fixed tab title, without
 * inflating anything itself. instantiateItem adds the view for a position to the container and
 * returns that view as the page key. isViewFromObject matches on that same object, and destroyItem
 * removes the view again.
 */
package ellerex.com.smartfactory.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ApplyAndNotifAdapter extends PagerAdapter {

    private List<View> pageViews;
    private Context context;
    private String titles[] = {"好友邀请消息", "通知消息"};

    public ApplyAndNotifAdapter(Context context, List<View> viewList){
        this.context = context;
        pageViews = viewList;
    }

    @Override
    public int getCount() {
        // The page count comes from titles, not viewList, so viewList must hold at least two views
        // or instantiateItem fails on the second page.
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
