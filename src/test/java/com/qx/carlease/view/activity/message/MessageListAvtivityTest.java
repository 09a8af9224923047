/*
 * Checks the message list against the server. The first test shows a first page of five messages,
 * then a footer click loads the remaining two. A pull-down refresh follows, after which the server
 * counts no unread messages. A second test logs in the plain user through UserDataUtil's static
 * fields and expects the empty-list toast. unread queries the server's counter, and rows takes the
 * list's two extra entries off the adapter count.
 */
package com.qx.carlease.view.activity.message;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.util.UserDataUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user's messages, five a page; listing them leaves no unread message. */
@RunWith(RobolectricTestRunner.class)
public class MessageListAvtivityTest {

	@Before
	public void setUp() {
		Stand.reset();
		// Touch mode is set before any screen is built because the refresh is later driven by raw
		// touch events on the list.
		new Instrumentation().setInTouchMode(true);
	}

	/**
	 * Reads messageCounts from the server's unread counter for the given user and token: three
	 * before the list is shown, zero after the refresh.
	 */
	private static int unread(String userId, String token) throws Exception {
		JSONObject r = Stand.post("http://api.carrental.example/api/Message/findMessageCountByCustomerid.htm",
				"customerid=" + userId + "&userToken=" + token);
		return r.getInt("messageCounts");
	}

	@Test
	public void pagedMessagesAreRead() throws Exception {
		String token = Stand.login().optString("userToken");
		assertEquals(3, unread("1", token));
		MessageListAvtivity a = Robolectric.buildActivity(MessageListAvtivity.class).setup().get();
		ListView list = a.findViewById(R.id.pullToRefreshListView1);
		Stand.waitUntil(() -> rows(list) == 5);
		// Position 0 is the header, so position 1 is the first message.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("您预约的车辆即将到取车时间,请按时取车.", text(first, R.id.message_content));
		assertEquals("系统消息", text(first, R.id.message_type));
		ListAdapter ad = list.getAdapter();
		// The adapter's last view is the footer; clicking it loads the next page, taking the rows
		// from five to seven, the last at position 7.
		ad.getView(ad.getCount() - 1, null, list).performClick();
		Stand.waitUntil(() -> rows(list) == 7);
		assertEquals("欢迎使用易开租车,注册资料已审核通过.", text(list.getAdapter().getView(7, null, list), R.id.message_content));

		// A drag from y 10 to y 400, 390 pixels down, pulls the list to refresh, which reloads it
		// to the first page of five.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		Stand.waitUntil(() -> rows(list) == 5);
		assertEquals(0, unread("1", token));
	}

	@Test
	public void noMessagesSaysSo() throws Exception {
		// the plain user 2 has none
		JSONObject u = Stand.post("http://api.carlease.example/api/user/login.htm", "phone=13900000000&loginPassword=123456")
				.getJSONObject("user");
		// The screen reads the user from these static fields, so setting them makes it load user
		// 2's messages.
		UserDataUtil.userId = u.getString("id");
		UserDataUtil.userToken = u.getString("userToken");
		MessageListAvtivity a = Robolectric.buildActivity(MessageListAvtivity.class).setup().get();
		Stand.waitUntil(() -> "没有消息.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(a.findViewById(R.id.pullToRefreshListView1)));
	}

	/**
	 * Subtracts the header and footer that wrap the adapter; zero when there are no messages.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
