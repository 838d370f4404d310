/*
 * Shows a coworkers feed with a pull-down refresh header and a double-tap on the title that
 * scrolls back to the top. The touch listener acts only while the list's first child sits at the
 * top: dragging down moves refreshHeaderView's top margin from -headerHeight toward 0 at 0.3 of
 * the finger distance. On release a long enough pull spins the logo and, two seconds later,
 * refreshRunnable slides the header back up; a shorter pull slides it back at once. The list holds
 * ten placeholder strings, and the title's right button opens PublishStateActivity.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.CoworkersAdapter;
import ellerex.com.smartfactory.utils.DimenUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * ClassName CoworkersCircleActivity
 * Description 同事圈Activity
 */
public class CoworkersCircleActivity extends BaseActivity
{
	@ViewInject(id = R.id.title_view)
	TitleView titleView;
	@ViewInject(id = R.id.list_view)
	ListView listView;

	private View headerView;
	private View refreshHeaderView;
	private View friendZoneLogo;

	/**
	 * Pixel height for 200 dp; a top margin of minus this value hides the refresh header
	 * completely.
	 */
	private int headerHeight;

	private CoworkersAdapter adapter;

	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		// These fields live in the anonymous listener and so carry state from ACTION_DOWN through
		// to ACTION_UP of one gesture.
		private float startY;
		private float moveY;
		private int headerViewMargin;
		private int delta;
		private float rate = 0.3f;
		// One params object is shared by the drag code and refreshRunnable, so both write the same
		// topMargin.
		private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		private Runnable refreshRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Each run raises the header by 10 px and reposts itself after 10 ms; e.g. a
				// margin of -300 with headerHeight 600 needs 30 steps to clamp at -600.
				headerViewMargin -= 10;
				if (headerViewMargin <= -headerHeight)
				{
					headerViewMargin = -headerHeight;
					refreshHeaderView.removeCallbacks(this);
					layoutParams.topMargin = headerViewMargin;
					refreshHeaderView.setLayoutParams(layoutParams);
					// Once the header is fully hidden the logo's rotation started by
					// playRefreshAnimation is stopped.
					friendZoneLogo.clearAnimation();
				}
				else
				{
					layoutParams.topMargin = headerViewMargin;
					refreshHeaderView.setLayoutParams(layoutParams);
					refreshHeaderView.postDelayed(this, 10);
				}
			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean consumed = false;
			// Pull handling applies only when the first visible child touches the list's top edge;
			// otherwise every event falls through to the list.
			if (listView.getChildAt(0).getTop() == 0)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						startY = event.getY();
						Log.e("AppDebug", "startY = " + startY);
						break;

					case MotionEvent.ACTION_MOVE:
						moveY = event.getY();
						Log.e("AppDebug", String.format("moveY = %f, startY = %f", moveY, startY));
						// Drags of 10 px or less are ignored, so taps and small moves still reach
						// the list.
						if (moveY - startY > 10)
						{
							delta = (int) (moveY - startY);
							// Example with headerHeight 600: a 1000 px drag gives -600 + 300 =
							// -300, so half the header shows; dragging 2000 px or more clamps the
							// margin at 0.
							headerViewMargin = (int) (-headerHeight + delta * rate);
							if (headerViewMargin >= 0)
							{
								headerViewMargin = 0;
							}
							layoutParams.topMargin = headerViewMargin;
							refreshHeaderView.setLayoutParams(layoutParams);
							consumed = true;
						}
						break;

					case MotionEvent.ACTION_UP:
						Log.e("AppDebug", String.format("headerViewMargin = %d, headerViewHeight = %d, delta*rate = %f", headerViewMargin, headerHeight, delta * rate));
						// headerViewMargin + headerHeight is how many pixels of header are
						// exposed; at least 150 after a downward drag triggers the refresh.
						if (moveY > startY && (headerViewMargin + headerHeight >= 150))
						{
							UITools.showToast(CoworkersCircleActivity.this, "refreshing...");
							playRefreshAnimation();
							refreshHeaderView.postDelayed(refreshRunnable, 2000);
						}
						else if (headerViewMargin > -headerHeight && headerViewMargin != 0)
						{
							// header view还在显示，就把header view完全隐藏
							refreshHeaderView.postDelayed(refreshRunnable, 10);
						}
						break;
				}
			}
			// True only while the header is being dragged, which keeps the list from scrolling
			// during the pull.
			return consumed;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coworkers_circle);
		FinalActivity.initInjectedView(this);
		initViews();
	}

	private void initViews()
	{
		titleView.setTitle("同事圈");
		titleView.setLeftBtnVisible(true);
		titleView.setRightBtnVisible(true);
		titleView.setRightBtnResource(R.drawable.ic_write_selector);
		titleView.setOnRightBtnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(CoworkersCircleActivity.this, PublishStateActivity.class));
			}
		});
		// The clickListener field is declared below, but field initializers run before onCreate,
		// so it is already set here.
		titleView.setOnClickListener(clickListener);
		// The inflated view becomes the list's first row, while refreshHeaderView and the logo are
		// found in the activity layout itself.
		headerView = LayoutInflater.from(this).inflate(R.layout.coworkers_list_header_view, null);
		refreshHeaderView = findViewById(R.id.refresh_header_view);
		friendZoneLogo = findViewById(R.id.friend_zone_logo);
		listView.addHeaderView(headerView);
		headerHeight = DimenUtils.dip2px(this, 200);

		List<String> data = new ArrayList<>();
		for (int i = 0; i < 10; i++)
		{
			data.add("hello" + i);
		}
		adapter = new CoworkersAdapter(CoworkersCircleActivity.this, data, R.layout.coworkers_list_item);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(touchListener);
	}

	private void playRefreshAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_img_rotate_anim);
		animation.setInterpolator(new LinearInterpolator());
		friendZoneLogo.startAnimation(animation);
	}

	private void scrollToTop()
	{
		listView.smoothScrollToPosition(0);
	}

	// 双击标题栏，滚动到ListView顶部
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		// Kept between clicks inside the listener; a second click within 1000 ms of the recorded
		// one scrolls to the top.
		long lastClickTime = 0;
		long currentTime = 0;

		@Override
		public void onClick(View v)
		{
			currentTime = System.currentTimeMillis();
			if ((currentTime - lastClickTime) < 1000)
			{
				scrollToTop();
			}
			else
			{
				// The recorded time is only updated on a slow click, so quick clicks after a
				// scroll keep scrolling until 1000 ms have passed.
				lastClickTime = currentTime;
			}
		}
	};
}
