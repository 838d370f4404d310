/*
 * Shows a swipeable row of notices with a dot indicator below it, and inflates its own layout on
 * construction. setNotices builds one AdViewPagerView page and one small dot per notice, hands the
 * pages to a ScrollAdsPagerAdapter and keeps dotViews in the same order as the pages. Because of
 * that order, a page position reported by the pager is also the index of its dot.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.ScrollAdsPagerAdapter;
import ellerex.com.smartfactory.model.NoticeBean;
import ellerex.com.smartfactory.utils.DimenUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ScrollAdView extends LinearLayout {

    private Context context;
    private View rootView;

    @ViewInject(id=R.id.view_pager)
    ViewPager viewPager;
    @ViewInject(id=R.id.dot_linear)
    LinearLayout dotLinear;

    private ScrollAdsPagerAdapter pagerAdapter;
    private List<ImageView> dotViews;

    public ScrollAdView(Context context) {
        super(context);
        init(context);
    }

    public ScrollAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors route here. The layout is inflated with this view as parent, then
     * annotated fields are bound from it, so viewPager and dotLinear are usable only after this
     * runs.
     */
    private void init(Context context){
        this.context = context;
        dotViews = new ArrayList<ImageView>();
        rootView = inflate(context, R.layout.scroll_ad_view, this);
        FinalActivity.initInjectedView(this,rootView);
    }

    /**
     * Clears and rebuilds the indicator dots on every call. A null or empty list leaves no dots
     * but keeps whatever adapter the pager already had.
     */
    public void setNotices(List<NoticeBean> noticeList){

        dotViews.clear();
        dotLinear.removeAllViews();

        if(noticeList!=null && noticeList.size()>0){
            List<AdViewPagerView> views = new ArrayList<>();
            for(NoticeBean bean: noticeList){
                AdViewPagerView view = new AdViewPagerView(context);
                view.setNotice(bean);
                views.add(view);

                ImageView dotImg = new ImageView(context);
                dotImg.setImageResource(R.drawable.ic_dot_normal);
                // Each dot is 6dp square with 3dp on each side, so neighbouring dots sit 6dp
                // apart.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dip2px(context,6),DimenUtils.dip2px(context,6));
                params.setMargins(DimenUtils.dip2px(context,3),0,DimenUtils.dip2px(context,3),0);
                dotImg.setLayoutParams(params);
                dotLinear.addView(dotImg);
                dotViews.add(dotImg);
            }

            pagerAdapter = new ScrollAdsPagerAdapter(views);
            viewPager.setAdapter(pagerAdapter);
            // Set anew on each call, replacing the listener from any earlier list. It reads the
            // shared dotViews list, which the next call clears and refills.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Resets every dot before marking the selected one, so only the current page's
                    // dot is white whatever page was selected before.
                    for(int i=0;i<dotViews.size();i++){
                        dotViews.get(i).setImageResource(R.drawable.ic_dot_normal);
                    }
                    dotViews.get(position).setImageResource(R.drawable.ic_dot_white);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            // Page 0 is shown first without a selection callback, so its dot is marked by hand
            // here.
            dotViews.get(0).setImageResource(R.drawable.ic_dot_white);
            viewPager.setCurrentItem(0);
        }
    }
}
