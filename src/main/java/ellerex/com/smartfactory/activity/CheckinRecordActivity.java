/*
 * Shows the signed-in user's check-in history as a month calendar plus a list of one day's
 * records. On creation it fetches the current month from the network through loadMonthRecord,
 * which stamps, stores locally and draws the result. Picking a month in the calendar hides the
 * list for future months, reuses the cached current-month record, or reads past months from local
 * storage and falls back to the network. Picking a day also tries local storage first, and only
 * when that is empty asks the server; both paths end in showDayRecords.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.CheckinRecordAdapter;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.model.CheckinRecordBean;
import ellerex.com.smartfactory.model.CheckinRecordMonthBean;
import ellerex.com.smartfactory.utils.CheckinRecordUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CalendarView;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * ClassName CheckinRecordActivity
 * Description 打卡记录Activity
 */

public class CheckinRecordActivity extends BaseActivity
{
	@ViewInject(id = R.id.title_view)
	TitleView titleView;
	@ViewInject(id = R.id.calendar_view)
	CalendarView calendarView;
	@ViewInject(id = R.id.list_view)
	ListView listView;

	private CheckinRecordAdapter adapter;
	/**
	 * Holds only the current month's record, set in loadMonthRecord, so switching back to the
	 * current month redraws without a request.
	 */
	private CheckinRecordMonthBean monthRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_record);
		FinalActivity.initInjectedView(this);
		setupTitleAndList();
		setupCalendar();
	}

	private void setupTitleAndList()
	{
		titleView.setLeftBtnVisible(true);
		titleView.setRightBtnResource(R.drawable.ic_add_selector);
		titleView.setTitle("打卡记录");
		// The list starts with five default beans, so rows show before any day is picked;
		// showDayRecords later replaces them through the same adapter.
		List<CheckinRecordBean> data = new ArrayList<>();
		for (int i = 0; i < 5; i++)
		{
			data.add(new CheckinRecordBean());
		}
		adapter = new CheckinRecordAdapter(this, data, R.layout.checkin_record_list_item);
		listView.setAdapter(adapter);
	}

	private void setupCalendar()
	{
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		final int currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get 1–12, the form every month
		// comparison and request here uses.
		final int currentMonth = calendar.get(Calendar.MONTH) + 1;

		loadMonthRecord(currentYear, currentMonth);

		calendarView.setOnDateSelectListener(new CalendarView.DateSelectListener()
		{
			@Override
			public void onMonthSelected(Date date)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;

				Log.e("AppDebug", "onMonthSelected, year = " + year + ", month = " + month);
				// The bounds are captured once in setupCalendar, so e.g. the same year with a
				// month one past the current counts as future and just hides the list without any
				// request.
				if (year > currentYear || (year == currentYear && month > currentMonth))
				{
					// 如果为未来月份的日期
					listView.setVisibility(View.GONE);
				}
				else if (year == currentYear && month == currentMonth)
				{
					// 如果为当前月份
					listView.setVisibility(View.VISIBLE);
					// Null until the first current-month response arrives; until then every visit
					// to this month issues another request.
					if (monthRecord == null)
					{
						loadMonthRecord(year, month);
					}
					else
					{
						calendarView.showMonthRecord(monthRecord);
					}
				}
				else
				{
					// Past months are served from local storage when present, which
					// loadMonthRecord fills on every successful fetch.
					CheckinRecordMonthBean bean = CheckinRecordUtils.getInstance(CheckinRecordActivity.this).getLocalMonthCheckinRecord(year, month);
					if (bean != null)
					{
						calendarView.showMonthRecord(bean);
					}
					else
					{
						loadMonthRecord(year, month);
					}
				}
			}

			@Override
			public void onDaySelected(Date date)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				final int year = calendar.get(Calendar.YEAR);
				final int month = calendar.get(Calendar.MONTH) + 1;
				final int day = calendar.get(Calendar.DAY_OF_MONTH);

				List<CheckinRecordBean> localList = CheckinRecordUtils.getInstance(CheckinRecordActivity.this).getLocalDayCheckinRecord(year, month, day);
				// An empty local list is treated like a missing one and goes to the network.
				if (localList != null && localList.size() > 0)
				{
					showDayRecords(localList);
				}
				else
				{
					CheckinRecordUtils.getInstance(CheckinRecordActivity.this).getDayCheckinRecord(year, month, day, new BaseHttpManager.HttpCallback<List<CheckinRecordBean>>()
					{
						@Override
						public void onSuccess(List<CheckinRecordBean> checkinRecordBeans)
						{
							showDayRecords(checkinRecordBeans);
						}

						@Override
						public void onFailure(String errorMsg, int errorNO)
						{
							// On failure the list keeps whatever it showed before; only a toast is
							// raised.
							UITools.showToast(CheckinRecordActivity.this, "获取打卡记录失败");
						}
					});
				}
			}
		});
	}

	private void loadMonthRecord(final int year, final int month)
	{
		CheckinRecordUtils.getInstance(CheckinRecordActivity.this).getCheckinMonthRecord(year, month, new BaseHttpManager.HttpCallback<CheckinRecordMonthBean>()
		{
			@Override
			public void onSuccess(CheckinRecordMonthBean checkinRecordMonthBean)
			{
				// A null bean or a released calendarView leaves the view unchanged and raises no
				// toast, unlike onFailure.
				if (calendarView != null && checkinRecordMonthBean != null)
				{
					// Zero-pads the month so year Y with month 3 is stored as "Y-03"; months 10–12
					// stay as they are.
					String monthStr = String.valueOf(month);
					if (month < 10)
					{
						monthStr = "0" + monthStr;
					}
					String dateStr = year + "-" + monthStr;
					checkinRecordMonthBean.setMonth(dateStr);
					Calendar now = Calendar.getInstance();
					// Checked against the clock when the response arrives, not the values captured
					// in setupCalendar, so only a response for the month that is current now is
					// cached.
					if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1)
						monthRecord = checkinRecordMonthBean; // 只记住当月的记录
					// Saved before drawing so later month selections can find it through
					// getLocalMonthCheckinRecord.
					CheckinRecordUtils.getInstance(CheckinRecordActivity.this).saveOrUpdateCheckinRecordMonthBean(checkinRecordMonthBean);
					calendarView.showMonthRecord(checkinRecordMonthBean);
				}
			}

			@Override
			public void onFailure(String errorMsg, int errorNO)
			{
				UITools.showToast(CheckinRecordActivity.this, "获取当月的打卡记录失败");
			}
		});
	}

	private void showDayRecords(List<CheckinRecordBean> data)
	{
		// A null or empty result hides the list rather than leaving the previous day's rows
		// visible.
		if (data != null && data.size() != 0)
		{
			listView.setVisibility(View.VISIBLE);
			// The adapter is normally already created in setupTitleAndList; this branch only
			// covers a missing one.
			if (adapter == null)
			{
				adapter = new CheckinRecordAdapter(CheckinRecordActivity.this, data, R.layout.checkin_record_list_item);
				listView.setAdapter(adapter);
			}
			else
			{
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}
		}
		else
		{
			listView.setVisibility(View.GONE);
		}
	}
}
