/*
 * Robolectric tests for CarDetatilActivity, opened with the extras a car list passes for car 1 of
 * site 1. The booking test waits for one red span, picks a plan in PriceTypeActivity and feeds its
 * result back, sets both times through the wheel dialog, submits, and then checks the stored order
 * through the server's order query. The second test walks the validation toasts, from empty times
 * to a missing plan. day builds calendar values, pick drives the wheel dialog, and redSpans counts
 * rectangles of one colour drawn by the date view.
 */
package com.qx.carlease.view.activity.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.widget.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A booking with a plan chosen in PriceTypeActivity; the car's booked spans are drawn. */
@RunWith(RobolectricTestRunner.class)
public class CarDetatilActivityTest {

	/**
	 * Kept for the order query at the end of the booking test.
	 */
	private String token;
	private CarDetatilActivity activity;
	/**
	 * The date view whose drawing redSpans inspects.
	 */
	private View today;

	@Before
	public void setUp() {
		Stand.reset();
		token = Stand.login().optString("userToken");
		// the extras CarListActivity puts for car 1 of site 1
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CarDetatilActivity.class);
		it.putExtra("carId", "1");
		it.putExtra("icon", "http://api.carlease.example/img/car1.png");
		it.putExtra("siteId", "1");
		it.putExtra("manufacturerName", "比亚迪");
		it.putExtra("carTypeName", "e6");
		it.putExtra("carNumber", "皖B10001");
		it.putExtra("merchantId", "1");
		activity = Robolectric.buildActivity(CarDetatilActivity.class, it).setup().get();
		today = activity.findViewById(R.id.myDateView1);
	}

	@Test
	public void planAndSpanBookTheCar() throws Exception {
		// booking 7 of car 1 lies in the first three days
		Stand.waitUntil(() -> redSpans(today) == 1);

		// The plan button starts PriceTypeActivity for a result; getNextStartedActivityForResult
		// returns the intent along with its request.
		activity.findViewById(R.id.button3).performClick();
		ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PriceTypeActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals("1", req.intent.getStringExtra("carId"));
		PriceTypeActivity plans = Robolectric.buildActivity(PriceTypeActivity.class, req.intent).setup().get();
		ListView list = plans.findViewById(R.id.pullToRefreshListView1);
		Stand.waitUntil(() -> list.getAdapter().getCount() == 4);
		ListAdapter a = list.getAdapter();
		// Position 1 holds the first plan; the button in position 2's row picks the day plan.
		assertEquals("分时租赁套餐", ((TextView) a.getView(1, null, list).findViewById(R.id.textView1)).getText().toString());
		a.getView(2, null, list).findViewById(R.id.button1).performClick();
		// The plan screen sets result code 1. receiveResult hands that code and the result intent
		// back, matched by the original request intent.
		assertEquals(1, shadowOf(plans).getResultCode());
		shadowOf(activity).receiveResult(req.intent, 1, shadowOf(plans).getResultIntent());
		assertEquals("包天租赁套餐", ((TextView) activity.findViewById(R.id.button3)).getText().toString());

		// Three days ahead, 10:00 to 12:00: a two-hour span, above the one-hour minimum checked in
		// the second test.
		Calendar start = day(3, 10, 0), end = day(3, 12, 0);
		pick(R.id.startTime, start);
		// the start day moves the three-day window past booking 7
		Stand.waitUntil(() -> redSpans(today) == 0);
		pick(R.id.endTime, end);
		activity.findViewById(R.id.Button01).performClick();
		Stand.waitUntil(() -> "预约成功.".equals(ShadowToast.getTextOfLatestToast()));
		// After submitting, the new booking is drawn as one red span in the window that now begins
		// on the chosen day.
		Stand.waitUntil(() -> redSpans(today) == 1);

		JSONObject o = Stand.post("http://api.carlease.example/api/UserOrder/findUserOrderByCustomerId.htm",
				"customerid=1&currentPage=1&userToken=" + token).getJSONArray("list").getJSONObject(0);
		assertEquals("皖B10001", o.getString("carNumber"));
		assertEquals("已预约", o.getString("orderStatus"));
		assertEquals("包天租赁套餐", o.getString("priceTypeName"));
		// %tF %<tT prints the same Calendar twice, as date and then as time. day zeroes the
		// seconds, so the server string must match to the second.
		assertEquals(String.format("%tF %<tT", start), o.getString("schemingGetTime"));
		assertEquals(String.format("%tF %<tT", end), o.getString("schemingReturnTime"));
	}

	@Test
	public void missingOrWrongTimesAreRefused() {
		View submit = activity.findViewById(R.id.Button01);
		submit.performClick();
		assertEquals("取车时间不能为空.", ShadowToast.getTextOfLatestToast());
		pick(R.id.startTime, day(3, 10, 0));
		submit.performClick();
		assertEquals("还车时间不能为空.", ShadowToast.getTextOfLatestToast());
		// 9:00 is before the 10:00 start.
		pick(R.id.endTime, day(3, 9, 0));
		submit.performClick();
		assertEquals("取车时间必须早于还车时间.", ShadowToast.getTextOfLatestToast());
		// 10:30 is only half an hour after the start.
		pick(R.id.endTime, day(3, 10, 30));
		submit.performClick();
		assertEquals("目前最小租赁时间是1小时.", ShadowToast.getTextOfLatestToast());
		// 12:00 passes every time check, so the only refusal left is the missing plan.
		pick(R.id.endTime, day(3, 12, 0));
		submit.performClick();
		assertEquals("请选择合适的套餐.", ShadowToast.getTextOfLatestToast());
		// The date dialog used by pick must be closed after the last refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Starts from now, adds whole days, then sets hour and minute with seconds at 0. For example,
	 * day(3, 10, 0) is three days from now at 10:00:00. Milliseconds keep their current value.
	 */
	private static Calendar day(int days, int hour, int min) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		return c;
	}

	/**
	 * Wheel positions are zero-based. The year position is the year minus 1990, so year 1990 + n
	 * is position n. Calendar.MONTH is already zero-based, the day is the date minus 1, and hour
	 * and minute are used as they are.
	 */
	private void pick(int field, Calendar c) {
		activity.findViewById(field).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(c.get(Calendar.YEAR) - 1990);
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DATE) - 1);
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		((WheelView) d.findViewById(R.id.min)).setCurrentItem(c.get(Calendar.MINUTE));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the positive button posted, before the caller's next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Red spans the date view draws (one per booking in the window). */
	private static int redSpans(View v) {
		// A one-element array lets the anonymous Canvas subclass count.
		int[] n = new int[1];
		// The 10x10 bitmap only gives the canvas a target. Only the drawRect(Rect, Paint) overload
		// is overridden, so it counts those calls whose paint is alpha-170 red and draws nothing;
		// rectangles drawn through other overloads go uncounted.
		v.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(Rect r, Paint p) {
				if (p.getColor() == Color.argb(170, 255, 0, 0)) {
					n[0]++;
				}
			}
		});
		return n[0];
	}
}
