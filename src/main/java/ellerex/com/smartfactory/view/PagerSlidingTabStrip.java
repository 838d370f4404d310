/*
 * Builds one equal-width TextView tab per adapter page in setViewPager and keeps the tab colours
 * in step with the pager's selected page.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏：每页一个标签，文字取自adapter的getPageTitle，点击标签翻到该页，
 * 当前页的标签高亮。标签栏接管ViewPager的翻页监听，并把翻页事件转给setOnPageChangeListener设置的监听器。
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#FF6101");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /**
     * The pager's adapter must already be set and must hold its final page count; calling this
     * again rebuilds all tabs from it.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            // A final copy of i is captured by the click listener, which jumps straight to that
            // page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // This replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener to keep getting page events; delegateListener is read at each
        // event, so it may be set before or after this call.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The starting page gets no onPageSelected, so it is highlighted here.
        highlightTab(pager.getCurrentItem());
    }

    private void highlightTab(int position) {
        // Every child is cast to TextView, so only the tabs added above may live in this layout.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
