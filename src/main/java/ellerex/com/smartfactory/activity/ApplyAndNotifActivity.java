/*
 * Shows invitation messages and notification messages as two swipeable pages under a tab strip.
 * onCreate builds the two page views and hands them to ApplyAndNotifAdapter. It then links the tab
 * strip to the pager and jumps to the page named by the intent.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.ApplyAndNotifAdapter;
import ellerex.com.smartfactory.view.InviteMsgView;
import ellerex.com.smartfactory.view.NotifyMsgView;
import ellerex.com.smartfactory.view.PagerSlidingTabStrip;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 好友邀请和通知消息两页；"tabIndex"为0打开邀请页，为1打开通知页。
 */
public class ApplyAndNotifActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.pagerSlidingTabStrip)
    PagerSlidingTabStrip tabStrip;
    @ViewInject(id = R.id.view_pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_and_notif);
        FinalActivity.initInjectedView(this);
        titleView.setTitle("好友邀请和通知");
        titleView.setLeftBtnVisible(true);

        // The order of these adds sets the page indexes that tabIndex picks from: 0 is
        // InviteMsgView and 1 is NotifyMsgView.
        List<View> views = new ArrayList<View>();
        views.add(new InviteMsgView(this));
        views.add(new NotifyMsgView(this));
        viewPager.setAdapter(new ApplyAndNotifAdapter(this, views));
        // The strip is linked after setAdapter, so the pages already exist when it builds its
        // tabs.
        tabStrip.setViewPager(viewPager);
        // A missing extra gives 0, which opens the invitation page.
        viewPager.setCurrentItem(getIntent().getIntExtra("tabIndex", 0));
    }
}
