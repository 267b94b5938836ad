/*
 * Shows the system date or time picker for a web page and sends the chosen value back through
 * onActionCallBack. onEventAction closes the soft keyboard for the WebView's window. parseMessage
 * then reads "type" and "msg" from JSON and calls showDatePicker for "datePicker" or
 * showTimePicker for "timePicker". This object is the listener for both dialogs, so onDateSet or
 * onTimeSet builds the reply once the user confirms a value.
 */
package com.evtanix.android.component.webjs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;

/**
 * 展示系统选日期、时间表
 * 
 */
@SuppressLint("SimpleDateFormat")
public class HXShowDatePickerJSInterface extends BaseJavaScriptInterface implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {
	private static final String TAG = "HXShowDatePickerJSInterface";
	private static final String DATE_PICKER = "datePicker";
	private static final String TIME_PICKER = "timePicker";
	private static final String TYPE = "type";
	private static final String MSG = "msg";

	@Override
	public void onEventAction(WebView wv, String msgkey, String message) {
		super.onEventAction(wv, msgkey, message);
		Logger.d(TAG, "onEventAction");
		if(wv == null || message == null || "".equals(message.trim())){
			return;
		}
		InputMethodManager imm = (InputMethodManager) wv.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the picker opens, so the picker does not appear with the
		// input method still up.
		imm.hideSoftInputFromWindow(wv.getWindowToken(), 0);
		parseMessage(message, wv.getContext());
	}

	public void parseMessage(String message, Context ctx) {
		if (message != null) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				// Both keys are required: getString throws JSONException when either is missing,
				// and that is only printed, so no dialog opens. Any other type value is ignored.
				String type = jsonObject.getString(TYPE);
				String dateStr = jsonObject.getString(MSG);
				if (DATE_PICKER.equals(type)) {
					showDatePicker(dateStr, ctx);
				} else if (TIME_PICKER.equals(type)) {
					showTimePicker(dateStr, ctx);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void showDatePicker(String dateStr, Context context) {
		Logger.d(TAG, "showDatePicker dateStr="+dateStr);
		// msg must match yyyy-MM-dd. Text that fails to parse throws ParseException, which is
		// printed, and no dialog is shown.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = format.parse(dateStr);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			DatePickerDialog dialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public void showTimePicker(String timeStr, Context context) {
		Logger.d(TAG, "showTimePicker timeStr="+timeStr);
		// "HH:mm" reads a 24-hour time, and the dialog is opened in 24-hour mode to match.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date date;
		try {
			date = format.parse(timeStr);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			TimePickerDialog dialog = new TimePickerDialog(context, this, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			dialog.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Logger.d(TAG, "onTimeSet hourOfDay="+hourOfDay+",minute="+minute);
		StringBuffer sb = new StringBuffer();
		// The reply is not zero-padded: hour 9 and minute 5 give "9:5", not "09:05".
		sb.append(hourOfDay).append(":").append(minute);
		onActionCallBack(sb.toString());
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		StringBuffer sb = new StringBuffer();
		// monthOfYear is zero-based, hence the +1. Neither month nor day is padded, so the third
		// month and fifth day become "<year>-3-5".
		sb.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
		onActionCallBack(sb.toString());
	}

}
