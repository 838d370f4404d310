/*
 * Shows a modal dialog with five wheels for year, month, day, hour and minute, preset to the
 * current time, and hands back the chosen value as text. A shared Calendar tracks the chosen year
 * and month so that the day wheel offers the right number of days. OK passes the joined picker
 * texts to the TimeSelectListener without closing the dialog. Cancel closes it; the back key does
 * not, because the dialog is not cancelable.
 */
package ellerex.com.smartfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import ellerex.com.smartfactory.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class DateTimePickerDialog {
	
	private Dialog dialog;
	@ViewInject(id=R.id.year_picker) TimePickerView yearPicker;
	@ViewInject(id=R.id.month_picker) TimePickerView monthPicker;
	@ViewInject(id=R.id.day_picker) TimePickerView dayPicker;
	@ViewInject(id=R.id.hour_picker) TimePickerView hourPicker;
	@ViewInject(id=R.id.minute_picker) TimePickerView minutePicker;
	@ViewInject(id=R.id.ok_btn, click="btnClick")Button okButton;
	@ViewInject(id=R.id.cancel_btn, click="btnClick")Button cancelButton;
	private View contentView;
	private TimeSelectListener listener;
	
	private Calendar calendar = Calendar.getInstance();
	
	// Keeps the day range in step with the selected year and month
	private TimePickerView.OnSelectListener selectListener = new TimePickerView.OnSelectListener() {
		@Override
		public void onSelected(View view, String text) {
			// All five pickers share this listener, but only a year or month change alters the day
			// range.
			if (view == monthPicker || view == yearPicker) {
				int currentMonth = Integer.parseInt(monthPicker.getSelectedTime());
				int currentYear = Integer.parseInt(yearPicker.getSelectedTime());
				// Calendar months are 0-based, while the picker shows 1 to 12. The day is set to 1
				// first, so that a day such as the 31st does not roll over into the next month.
				int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, currentMonth - 1);
				calendar.set(Calendar.YEAR, currentYear);
				// The kept day comes from the calendar, not from the day wheel. For example, with
				// the calendar on day 31 and February of a non-leap year chosen, days is 28, the
				// day becomes min(31, 28) = 28, and the wheel offers 1 to 28 with 28 selected.
				int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(currentDay, days));
				dayPicker.setData(1, days, calendar.get(Calendar.DAY_OF_MONTH));
			}
		}
	};
	
	public DateTimePickerDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialogTheme);
		contentView = LayoutInflater.from(context).inflate(R.layout.select_time_dialog_view, null);
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		FinalActivity.initInjectedView(this, contentView);
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		Log.e("picker" , "month = "+month);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		yearPicker.setOnSelectListener(selectListener);
		monthPicker.setOnSelectListener(selectListener);
		dayPicker.setOnSelectListener(selectListener);
		hourPicker.setOnSelectListener(selectListener);
		minutePicker.setOnSelectListener(selectListener);
		// The year wheel spans one year on either side of the current one.
		yearPicker.setData(year-1, year + 1, year);
		monthPicker.setData(1, 12, month);
		dayPicker.setData(1, daysOfMonth, day);
		hourPicker.setData(0, 23, hour);
		minutePicker.setData(0, 59, minute);
	}
	
	public void show() {
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void hide() {
		if(dialog != null && dialog.isShowing())
			dialog.cancel();
	}
	
	public void btnClick(View view) {
		if(view.getId() == R.id.cancel_btn) {
			hide();
		} else if(view.getId() == R.id.ok_btn) {
			if(listener != null) {
				String year = yearPicker.getSelectedTime();
				String month = monthPicker.getSelectedTime();
				String day = dayPicker.getSelectedTime();
				String hour = hourPicker.getSelectedTime();
				String minute = minutePicker.getSelectedTime();
				// The parts are joined as year-month-day hour:minute, with the seconds fixed at 00
				// and each picker's text used as it stands. If no listener is set, OK does
				// nothing.
				String result = year+"-"+month+"-"+day+" "+hour+":"+minute+":00";
				listener.onTimeSelected(result);
			} 
		}
	}
	
	public void setListener(TimeSelectListener listener) {
		// A null listener is ignored, so an earlier listener stays in place.
		if(listener != null) this.listener = listener;
	}
	
	public interface TimeSelectListener {
		public void onTimeSelected(String time);
	}

}
