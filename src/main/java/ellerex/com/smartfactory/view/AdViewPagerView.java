/*
 * One page of the scrolling notice strip. The constructor inflates the layout into this view and
 * binds the three text views by annotation. setNotice fills them and sets a tap that opens the
 * notice's url in NoticeDetailActivity.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.NoticeDetailActivity;
import ellerex.com.smartfactory.model.NoticeBean;
import ellerex.com.smartfactory.utils.TimeUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 滚动通知的一页：标题、内容和发布日期，点击打开通知详情页面
 */
public class AdViewPagerView extends LinearLayout {

    @ViewInject(id = R.id.ad_title_tv)
    TextView titleTv;
    @ViewInject(id = R.id.ad_content_tv)
    TextView contentTv;
    @ViewInject(id = R.id.ad_time_tv)
    TextView timeTv;

    public AdViewPagerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Injection must come after inflate, because the annotated fields are looked up in the
        // inflated tree and stay null until then.
        FinalActivity.initInjectedView(this, inflate(context, R.layout.ad_view_pager_view, this));
    }

    public void setNotice(final NoticeBean bean) {
        titleTv.setText(bean.getTitle());
        contentTv.setText(bean.getContent());
        // Multiplied by 1000 because the formatter takes milliseconds while created is treated as
        // seconds.
        timeTv.setText(TimeUtils.getFormatedTime("yyyy-MM-dd", bean.getCreated() * 1000));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A notice without a url still shows but ignores taps.
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    getContext().startActivity(new Intent(getContext(), NoticeDetailActivity.class).putExtra("url", bean.getUrl()));
                }
            }
        });
    }
}
