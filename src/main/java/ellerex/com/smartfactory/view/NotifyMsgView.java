/*
 * Lists the notification messages for the current chat user. On construction it inflates the
 * layout, injects the views, then reads NotifyMsgBean rows whose receiver matches the chat_nick
 * preference from FinalDb, newest first. A non-empty result shows the content container and binds
 * the list; a null or empty result shows the empty view. An existing adapter is given the new rows
 * through setData rather than being rebuilt.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.NotifyMsgAdapter;
import ellerex.com.smartfactory.model.NotifyMsgBean;
import ellerex.com.smartfactory.utils.SPUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class NotifyMsgView extends LinearLayout {
    @ViewInject(id = R.id.notify_msg_list_view) ListView listView;
    @ViewInject(id = R.id.empty_view) View emptyView;
    @ViewInject(id = R.id.content_linear) View contentView;

    private FinalDb db;
    private Context context;

    private NotifyMsgAdapter adapter;

    public NotifyMsgView(Context context) {
        super(context);
        init(context);
    }

    public NotifyMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // db must exist before loadNotifications runs at the end of init.
        db = FinalDb.create(context);
        this.context = context;
        View rootView = inflate(context, R.layout.notify_msg_view, this);
        FinalActivity.initInjectedView(this, rootView);
        loadNotifications();
    }

    private void loadNotifications() {
        String username = SPUtils.getInstance().getString("chat_nick", "");
        // An empty nickname skips the query entirely and leaves both views at their inflated
        // visibility.
        if (!TextUtils.isEmpty(username)) {
            // double quotes are doubled so the name stays inside the quoted literal
            List<NotifyMsgBean> data = db.findAllByWhere(NotifyMsgBean.class, "receiver=\"" + username.replace("\"", "\"\"") + "\"", "time desc");
            if (data == null || data.size() == 0) {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The adapter is created on the first non-empty load and reused after that, with
                // setData handing it the new list.
                if (adapter == null) {
                    adapter = new NotifyMsgAdapter(context, data, R.layout.notify_msg_list_item);
                } else {
                    adapter.setData(data);
                }
                // setAdapter runs in both branches, so the list is rebound even when the adapter
                // is reused.
                listView.setAdapter(adapter);
            }
        }
    }
}
