/*
 * Shows the invite messages addressed to the current chat user. On construction it inflates its
 * layout and injects the list, content and empty views. It then queries the local FinalDb table
 * for InviteMsgBean rows whose receiver equals the nickname saved under the chat_nick preference,
 * newest first. A non-empty result fills the list and shows the content container; a null or empty
 * result shows the empty view instead.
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
import ellerex.com.smartfactory.adapter.InviteMsgAdapter;
import ellerex.com.smartfactory.model.InviteMsgBean;
import ellerex.com.smartfactory.utils.SPUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class InviteMsgView extends LinearLayout {
    @ViewInject(id = R.id.list_view) ListView listView;
    @ViewInject(id = R.id.content_linear) View contentView;
    @ViewInject(id = R.id.empty_view) View emptyView;

    private FinalDb db;
    private Context context;
    private InviteMsgAdapter adapter;

    public InviteMsgView(Context context) {
        super(context);
        init(context);
    }

    public InviteMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The database handle is opened before loadInvites, which uses it during construction.
        db = FinalDb.create(context);
        View rootView = inflate(context, R.layout.invite_msg_view, this);
        FinalActivity.initInjectedView(this, rootView);
        loadInvites();
    }

    private void loadInvites() {
        String username = SPUtils.getInstance().getString("chat_nick", "");
        // With no saved nickname nothing is queried, and neither container's visibility is
        // changed.
        if (!TextUtils.isEmpty(username)) {
            // double quotes are doubled so the name stays inside the quoted literal
            List<InviteMsgBean> data = db.findAllByWhere(InviteMsgBean.class, "receiver=\"" +
                    username.replace("\"", "\"\"") + "\"", "time desc");
            if (data == null || data.size() == 0) {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // A new adapter is built on each load; loading happens once per view, from init.
                adapter = new InviteMsgAdapter(context, data, R.layout.invite_msg_list_item);
                listView.setAdapter(adapter);
            }
        }
    }
}
