/*
 * Shows the chat groups returned by EMGroupManager in a searchable list, with an empty-state view
 * when there are none. Construction inflates the layout, injects the annotated fields, connects
 * the search bar to the adapter's filter and loads the groups; refresh() repeats that load. The
 * adapter is created on the first non-empty load and reused afterwards, and tapping a row opens
 * ChattingActivity for that group.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.ChattingActivity;
import ellerex.com.smartfactory.adapter.GroupListAdapter;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChatGroupsView extends ChatBaseView {

	private Context context;
	private GroupListAdapter adapter;

	@ViewInject(id = R.id.search_bar)
	SearchBar searchBar;

	@ViewInject(id = R.id.list_view)
	ListView listView;

	@ViewInject(id = R.id.empty_view)
	View emptyView;

	@ViewInject(id = R.id.content_linear)
	View contentLinear;

	public ChatGroupsView(Context context) {
		super(context);
		initView(context);
	}

	public ChatGroupsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View view = inflate(context, R.layout.chat_groups_view, this);
		// Fills the @ViewInject fields from the inflated view; the search bar, list and panels are
		// null until this runs.
		FinalActivity.initInjectedView(this, view);

		searchBar.setOnSearchTextChangeListener(new SearchBar.OnSearchTextChangeListener() {

			@Override
			public void onSearchTextChanged(String text) {
				// The adapter is still null if no load so far found any groups; typing then does
				// nothing.
				if (adapter != null) {
					if (!TextUtils.isEmpty(text)) {
						adapter.filter(text.toString());
					} else {
						adapter.resetFilter();
					}
				}
			}
		});

		loadGroups();
	}

	private void loadGroups() {
		List<EMGroup> data = EMGroupManager.getInstance().getAllGroups();
		// On an empty result the method returns before touching the adapter, so an adapter built
		// earlier keeps its old data behind the hidden panel.
		if (data == null || data.size() == 0) {
			contentLinear.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			return;
		} else {
			contentLinear.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		if (adapter == null) {
			adapter = new GroupListAdapter(context, data, R.layout.chat_group_list_item);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EMGroup group = adapter.getItem(position);
					String groupName = group.getGroupName();
					String groupId = group.getGroupId();
					Intent intent = new Intent(context, ChattingActivity.class);
					// The extras are keyed by plain string literals, so the receiving activity
					// must read exactly these names.
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", groupName);
					intent.putExtra("isGroupChat", true);
					context.startActivity(intent);
				}
			});
		} else {
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refresh() {
		loadGroups();
	}
}
