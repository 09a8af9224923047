/*
 * Sets up the year, month and day wheels, plus optional hour and minute wheels, found in the given
 * view, and formats their selection. initDateTimePicker must run before getTime. One listener on
 * the year and month wheels replaces the day adapter, so the day count follows the chosen month.
 * The time wheels are hidden when hasSelectTime is false.
 */
package com.qx.carlease.widget.wheel;

import android.view.View;

import com.qx.carlease.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期时间选择:年、月、日(随年月变化天数),hasSelectTime 时还有时、分
 */
public class WheelMain {

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private boolean hasSelectTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Used for the text size only if it is set before initDateTimePicker.
	 */
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * month 从 0 开始(同 Calendar.MONTH)
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		// The year wheel is not cyclic, so out-of-range years are clamped; 2024 becomes index 34.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Index 0 shows "01", matching the 0-based month that getDays also expects.
		wv_month.setCurrentItem(month);

		wv_day.setAdapter(new NumericWheelAdapter(1, getDays(year, month), "%02d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		// Attached after the starting items are set, so setup does not trigger it. A shorter month
		// clamps the day through setAdapter: day 31 becomes 28 on moving to February 2023.
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_day.setAdapter(new NumericWheelAdapter(1,
						getDays(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem()), "%02d"));
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		if (hasSelectTime) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		if (screenheight > 0) {
			// Integer division comes first: 1920 gives 19 * 3 = 57.
			int textSize = screenheight / 100 * 3;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}
	}

	private int getDays(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 选中的时间,格式 yyyy-MM-dd HH:mm
	 */
	public String getTime() {
		// When the time wheels are hidden they never get items, so the time part reads 00:00.
		return String.format("%d-%02d-%02d %02d:%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1,
				wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
