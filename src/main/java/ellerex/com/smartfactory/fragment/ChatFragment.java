/*
 * Shows three chat pages (recent conversations, contacts and groups) in a ViewPager driven by a
 * sliding tab strip. The first onCreateView inflates the layout, injects the annotated views,
 * registers with EventBus and builds the pages. Later calls reuse the cached root view, so the
 * same page objects and registration survive view recreation. Every page selection is posted on
 * EventBus under the tag "currentTabIndex". Outside code can call refreshViews to reload all three
 * pages. The EventBus registration is released only in onDestroy.
 */
package ellerex.com.smartfactory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.ChatFragmentAdapter;
import ellerex.com.smartfactory.view.ChatBaseView;
import ellerex.com.smartfactory.view.ChatContactsView;
import ellerex.com.smartfactory.view.ChatConversationView;
import ellerex.com.smartfactory.view.ChatGroupsView;
import ellerex.com.smartfactory.view.PagerSlidingTabStrip;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.simple.eventbus.EventBus;

/**
 * 会话界面，包括：最近聊天，联系人，群列表。
 */
public class ChatFragment extends Fragment {
	@ViewInject(id = R.id.view_pager)
	ViewPager viewPager;

	@ViewInject(id = R.id.pagerSlidingTabStrip)
	PagerSlidingTabStrip tabStrip;

	@ViewInject(id = R.id.dot1)
	TextView dotIndicator1;
	@ViewInject(id = R.id.dot2)
	TextView dotIndicator2;
	@ViewInject(id = R.id.dot3)
	TextView dotIndicator3;

	/**
	 * Cached across onCreateView calls, so setupViews and the EventBus registration happen only
	 * once per fragment instance.
	 */
	private View rootView;
	private ChatFragmentAdapter pagerAdapter;
	private ChatConversationView conversationView;

	private ChatContactsView contactsView;
	private ChatGroupsView groupsView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_chat, container, false);
			// Must run before setupViews, which uses the injected viewPager and tabStrip fields.
			FinalActivity.initInjectedView(this, rootView);
			EventBus.getDefault().register(this);
			setupViews();
		} else if (rootView.getParent() != null) {
			// 缓存的rootView还在上次的父布局里,先移出再返回
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 初始化页面
	 */
	private void setupViews() {
		conversationView = new ChatConversationView(getActivity());

		contactsView = new ChatContactsView(getActivity());

		groupsView = new ChatGroupsView(getActivity());

		List<ChatBaseView> viewList = new ArrayList<ChatBaseView>();
		viewList.add(conversationView);
		viewList.add(contactsView);
		viewList.add(groupsView);

		pagerAdapter = new ChatFragmentAdapter(getActivity(), viewList);
		viewPager.setAdapter(pagerAdapter);
		// With exactly three pages, a limit of 3 keeps every page alive, so swiping never tears
		// one down.
		viewPager.setOffscreenPageLimit(3);

		tabStrip.setOnPageChangeListener(pageChangeListener);
		tabStrip.setViewPager(viewPager);
	}

	/**
	 * 三个view页面切换响应对象
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		// Fires repeatedly during any swipe, so the contacts index hint disappears as soon as
		// dragging starts. contactsView is already set because this listener is attached only
		// after setupViews creates it.
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// 翻页时隐藏提示索引字母
			contactsView.hideIndexHint();
		}

		// The position follows viewList order: 0 is conversations, 1 contacts, 2 groups.
		@Override
		public void onPageSelected(int position) {
			// 通过EventBus发布当前tab位置
			EventBus.getDefault().post(position, "currentTabIndex");
		}
	};

	/**
	 * 刷新各个页面的数据
	 */
	public void refreshViews() {
		// The null checks let this run before onCreateView has built the pages.
		if (contactsView != null) {
			contactsView.refresh();
		}
		if (conversationView != null) {
			conversationView.refresh();
		}
		if (groupsView != null) {
			groupsView.refresh();
		}
	}

	/**
	 * 完成事件反注册
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Kept in onDestroy rather than onDestroyView because registration belongs to the cached
		// root view, which outlives individual view recreations.
		EventBus.getDefault().unregister(this);
	}
}
