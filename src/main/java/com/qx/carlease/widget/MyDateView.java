/*
 * Draws a 24-hour timeline bar between the pixel rows top and buttom, with a red rectangle for
 * each start/end interval in dateList, placed relative to midnight of the date passed to
 * setDateList. onMeasure turns the measured width into a width per minute. onDraw uses that width
 * to draw the base bar, each interval through redRect, and hour labels with tick lines from 0 to
 * 24. Each map in the list must hold a "start" and an "end" Date.
 */
package com.qx.carlease.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MyDateView extends View {
	private Context context;
	/**
	 * Each entry is one interval keyed "start" and "end"; the base date must be set before any
	 * entry is drawn.
	 */
	private ArrayList<HashMap<String, Date>> dateList;
	private int drawHeight;
	private double drawWidth;
	private Date date;

	/**
	 * Pixels per minute, zero until onMeasure runs; a width of 1440 px gives 1.0, so an hour is 60
	 * px.
	 */
	private double mwidth;

	private int buttom;
	private int top;

	public MyDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		top = px(20);
		buttom = px(35);
		dateList = new ArrayList<HashMap<String, Date>>();
		// Sets a base date of today's midnight, so redRect always has a non-null date to measure
		// from.
		setDateList(dateList, new Date());

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heith = MeasureSpec.getSize(heightMeasureSpec);
		drawWidth = width;
		drawHeight = heith;
		// width of one minute
		mwidth = drawWidth / (24 * 60);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 设置画笔为抗锯齿

		double hourWidth = mwidth * 60;
		Rect rect = new Rect(0, top, (int) (24 * hourWidth), buttom);
		paint.setARGB(170, 101, 151, 0);
		canvas.drawRect(rect, paint);

		for (int i = 0; i < dateList.size(); i++) {
			paint.setARGB(170, 255, 0, 0);
			canvas.drawRect(redRect(dateList.get(i).get("start"),
					dateList.get(i).get("end")), paint);
		}

		// Draws 25 ticks so that both ends of the day get one, from 0 to 24.
		for (int i = 0; i < 25; i++) {
			paint.setTextSize(12);
			paint.setColor(0xFF29ABE2);
			float s;
			// Labels are shifted left to roughly centre them on their tick: 0 stays at the left
			// edge, one digit moves 2 px, two digits move 5 px, and 24 moves 10 px so it stays
			// inside the right edge.
			if (i == 0) {
				canvas.drawText(i + "", (float) (i * hourWidth), top - 5, paint);
			} else if (i >= 10 && i != 24) {
				s = (float) (i * hourWidth) - 5.0F;
				canvas.drawText(i + "", s, top - 5, paint);
			} else if (i == 24) {
				s = (float) (i * hourWidth) - 10.0F;
				canvas.drawText(i + "", s, top - 5, paint);
			} else {
				s = (float) (i * hourWidth) - 2.0F;
				canvas.drawText(i + "", s, top - 5, paint);
			}
			paint.setColor(0xFF29ABE2);
			canvas.drawLine((float) (i * hourWidth), top - 5, (float) (i * hourWidth),
					buttom, paint);

			// At hour 24 the tick's x equals the full width, so a second line drawn 1 px to the
			// left keeps the final tick inside the view.
			if (i == 24) {
				canvas.drawLine((float) (i * hourWidth) - 1.0F, top - 5,
						(float) (i * hourWidth) - 1.0F, buttom, paint);
			}
		}

	}

	private Rect redRect(Date start, Date end) {
		long d = start.getTime() - date.getTime();
		// Long division truncates the offset to whole minutes, so 90,500 ms becomes 1 minute;
		// times before the base date give a negative left.
		double left = (d / (60 * 1000)) * mwidth;
		d = end.getTime() - date.getTime();
		double right = (d / (60 * 1000)) * mwidth;
		return new Rect((int) left, top, (int) right, buttom);
	}

	public void setDateList(ArrayList<HashMap<String, Date>> dateList, Date date) {
		this.dateList = dateList;
		// The passed Date is changed in place, down to the milliseconds.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		// Drops leftover milliseconds, for example 1,234,567 ms becomes 1,234,000.
		date.setTime(date.getTime() / 1000 * 1000);
		this.date = date;
		invalidate();
	}

	private int px(int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 20 dp at density 1.5 gives 30.5, which truncates to 30.
		return (int) (dp * scale + 0.5f);
	}
}
