/*
 * An emoji keyboard made of a ViewPager with six EmojiViewPagerView pages and six dot indicators
 * beneath it. Nothing is built at construction; setEditText stores the target field and creates
 * the pages, giving each one that EditText, its slice of EmojiUtils.FACE_DRAWABLES and its page
 * index. Swiping updates the dots through the page-change listener.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.EmojiUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class EmojiView extends LinearLayout {

	@ViewInject(id = R.id.view_pager)
	ViewPager viewPager;

	@ViewInject(id = R.id.dot1)
	ImageView dot1;

	@ViewInject(id = R.id.dot2)
	ImageView dot2;

	@ViewInject(id = R.id.dot3)
	ImageView dot3;

	@ViewInject(id = R.id.dot4)
	ImageView dot4;

	@ViewInject(id = R.id.dot5)
	ImageView dot5;

	@ViewInject(id = R.id.dot6)
	ImageView dot6;

	private Context context;
	private View rootView;

	private List<ImageView> dotViews;
	private List<EmojiViewPagerView> pages;
	private EmojiPagerAdapter pagerAdapter;

	private EditText editText;

	public EmojiView(Context context) {
		super(context);
		initView(context);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		rootView = inflate(context, R.layout.emoji_view_layout, this);
		FinalActivity.initInjectedView(this, rootView);
	}

	/**
	 * The pager has no adapter until this is called, and each further call rebuilds all pages,
	 * dots and the adapter.
	 */
	public void setEditText(EditText editText) {
		if (editText == null) {
			throw new IllegalArgumentException(
					"EditText should not be null");
		}
		this.editText = editText;
		initPages();
	}

	private void initPages() {
		dotViews = new ArrayList<ImageView>();
		dotViews.add(dot1);
		dotViews.add(dot2);
		dotViews.add(dot3);
		dotViews.add(dot4);
		dotViews.add(dot5);
		dotViews.add(dot6);

		// 6 pages of 17 faces each, every page ends with the last drawable
		pages = new ArrayList<EmojiViewPagerView>();
		for (int i = 0; i < 6; i++) {
			List<Integer> data = new ArrayList<Integer>();
			// Page i takes indices 17*i through 17*i+16, e.g. page 2 takes 34..50, so the six
			// pages read indices 0..101 and FACE_DRAWABLES needs at least 102 entries.
			for (int j = i * 17; j < i * 17 + 17; j++) {
				data.add(EmojiUtils.FACE_DRAWABLES[j]);
			}
			// Each page's list therefore holds 18 entries: the 17 slice items plus the array's
			// final element.
			data.add(EmojiUtils.FACE_DRAWABLES[EmojiUtils.FACE_DRAWABLES.length - 1]);
			EmojiViewPagerView page = new EmojiViewPagerView(context);
			page.setupEmojiGrid(editText, data, i);
			pages.add(page);
		}
		pagerAdapter = new EmojiPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Dot positions line up with page indices because both lists hold six items;
				// changing the page count needs matching dot views.
				setSelectedDot(position);
			}
		});
	}

	/**
	 * Every page stays alive in the list; the adapter only attaches and detaches those same
	 * instances, so a page keeps its state when scrolled away.
	 */
	private class EmojiPagerAdapter extends PagerAdapter {

		private List<EmojiViewPagerView> views;

		public EmojiPagerAdapter(List<EmojiViewPagerView> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

	}

	private void setSelectedDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			if (i == position) {
				dotViews.get(i).setImageResource(R.drawable.ic_dot_selected);
			} else {
				dotViews.get(i).setImageResource(R.drawable.ic_dot_normal);
			}
		}
	}
}
