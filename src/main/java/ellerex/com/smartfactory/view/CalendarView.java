/*
 * Month calendar that builds its header and day grid from plain LinearLayouts and TextViews in
 * code. The month field always points at midnight on the 1st of the shown month. The header
 * buttons shift it, showMonth rebuilds the title and the grid from it, and showMonthRecord
 * attaches check-in data for that same month. Day clicks and month changes go out through
 * DateSelectListener.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.model.CheckinRecordMonthBean;

/**
 * 打卡记录的月历：左右按钮切换月份，点击日期选中当天，有打卡的日期高亮
 */
public class CalendarView extends LinearLayout {

	private Calendar month = Calendar.getInstance(); // 显示的月份（1号）
	private TextView titleTv;
	private LinearLayout daysLinear;
	private DateSelectListener listener;
	private CheckinRecordMonthBean record; // 显示的月份的打卡记录

	public interface DateSelectListener {
		void onMonthSelected(Date date);

		void onDaySelected(Date date);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Pinning day 1 at midnight lets showMonth read the first weekday straight from month, and
		// it keeps month.add from clamping a day such as the 31st.
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		month.set(Calendar.MILLISECOND, 0);

		LinearLayout header = new LinearLayout(context);
		header.addView(monthButton("<", -1));
		titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER);
		header.addView(titleTv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		header.addView(monthButton(">", 1));
		addView(header);

		LinearLayout week = new LinearLayout(context);
		for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
			week.addView(cell(name), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);

		daysLinear = new LinearLayout(context);
		daysLinear.setOrientation(VERTICAL);
		addView(daysLinear);
		showMonth();
	}

	public void setOnDateSelectListener(DateSelectListener listener) {
		this.listener = listener;
	}

	// 只显示与当前月份相同的记录
	public void showMonthRecord(CheckinRecordMonthBean bean) {
		// The check drops a record whose getMonth is not the shown month in yyyy-MM form, such as
		// a late reply for a month already left.
		if (bean != null && new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(month.getTime()).equals(bean.getMonth())) {
			record = bean;
			showMonth();
		}
	}

	private Button monthButton(String text, final int delta) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, delta);
				// The old record belongs to the previous month, so it is cleared before redrawing;
				// the listener is then told, so it can fetch the new month's record.
				record = null;
				showMonth();
				if (listener != null) {
					listener.onMonthSelected(month.getTime());
				}
			}
		});
		return button;
	}

	private TextView cell(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		tv.setText(text);
		return tv;
	}

	private void showMonth() {
		titleTv.setText(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime()));
		daysLinear.removeAllViews();
		// offset is the number of blank cells before day 1 in the Sunday-first grid: 0 for a month
		// starting on Sunday, 6 for one starting on Saturday.
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Rows continue until all offset + days cells are placed; a 31-day month starting on
		// Saturday needs 37 cells, so 6 rows.
		for (int row = 0; row * 7 < offset + days; row++) {
			LinearLayout rowLinear = new LinearLayout(getContext());
			for (int col = 0; col < 7; col++) {
				final int day = row * 7 + col - offset + 1;
				// Cells outside 1..days get empty text and no click handler.
				TextView tv = cell(day >= 1 && day <= days ? String.valueOf(day) : "");
				if (day >= 1 && day <= days) {
					tv.setTag(day);
					if (record != null && record.getDayState(day) != 0) {
						tv.setBackgroundResource(R.color.calendar_checked_day);
					}
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cloning keeps the click from moving the shown month.
							Calendar date = (Calendar) month.clone();
							date.set(Calendar.DAY_OF_MONTH, day);
							if (listener != null) {
								listener.onDaySelected(date.getTime());
							}
						}
					});
				}
				rowLinear.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			daysLinear.addView(rowLinear);
		}
	}
}
