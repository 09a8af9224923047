/*
 * Robolectric tests drive AccountActivity through the Stand helper, which is reset before each
 * test and usually logs a user in. The open helper builds the activity and returns only once the
 * balance label shows a given amount, so each test starts from a loaded screen. The top-up test
 * goes from the record list into ChargeAccount, checks the empty-amount toast and the refusal box,
 * calls the pay URL, and then confirms the new balance and the newest record. The other tests
 * cover the merchant account list, a pull-refresh that fails on a stale token, and the toast shown
 * to an unapproved user.
 */
package com.qx.carlease.view.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.SApplication;
import com.qx.carlease.Stand;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance and records, top-up through ChargeAccount, merchant accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from Stand's reset state and not from what
		// an earlier test left behind.
		Stand.reset();
	}

	/**
	 * The label must match exactly; for example, open("500.0") waits for "余额: 500.0 元". Called
	 * again after a payment attempt, it builds a fresh activity, which reads the balance the
	 * server now reports.
	 */
	private static AccountActivity open(String balance) {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Stand.waitUntil(() -> ((TextView) a.findViewById(R.id.textView2)).getText().toString().equals("余额: " + balance + " 元"));
		return a;
	}

	/**
	 * Each call inflates a new row view from the list's adapter. That adapter puts the header at
	 * position 0, so data rows start at 1.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void balanceRecordsAndTopUpOnceBillingPaid() {
		Stand.login();
		AccountActivity a = open("500.0");
		ListView list = (ListView) a.findViewById(R.id.pullToRefreshListView1);
		// The wrapped adapter counts only data rows, without the header and footer the list adds,
		// so 5 means five records.
		assertEquals(5, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("租车付费", row(list, 1, R.id.account_record_type));
		// A one-element array lets the lambda store the started intent, because a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		// 充值 answers once the user's approval has arrived
		Stand.waitUntil(() -> {
			// Each poll clicks again. A click that starts nothing leaves getNextStartedActivity
			// null, so the loop retries until an intent appears.
			a.findViewById(R.id.button1).performClick();
			return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		assertEquals(ChargeAccount.class.getName(), next[0].getComponent().getClassName());

		ChargeAccount c = Robolectric.buildActivity(ChargeAccount.class, next[0]).setup().get();
		View pay = c.findViewById(R.id.recharge_pay);
		// No amount has been entered yet, so validation answers with a toast and opens no dialog.
		pay.performClick();
		assertEquals("请输入充值金额.", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.recharge_money)).setText("100");
		pay.performClick();
		// The second click sends 100. The test waits until the latest dialog's OK button is shown,
		// which is the server's refusal box.
		Stand.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).isShown());
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals("支付未完成", ((TextView) refusal.findViewById(R.id.popbox_content)).getText().toString());
		refusal.findViewById(R.id.popbox_ok).performClick();
		// The refused payment must leave the balance at 500.0 on a freshly built screen.
		open("500.0");

		// After this GET, the same pay button is pressed again on the ChargeAccount that is still
		// open, and this time the activity must finish.
		Stand.get("http://api.carlease.example/stub/pay");
		pay.performClick();
		Stand.waitUntil(c::isFinishing);
		assertEquals("充值成功.", ShadowToast.getTextOfLatestToast());
		// 500.0 plus the 100 top-up gives the 600.0 the reopened screen must show, with the top-up
		// as row 1.
		ListView after = (ListView) open("600.0").findViewById(R.id.pullToRefreshListView1);
		assertEquals("充值", row(after, 1, R.id.account_record_type));
		assertEquals("100.0元", row(after, 1, R.id.account_record_cost));
	}

	@Test
	public void merchantAccountsListed() {
		Stand.login();
		AccountActivity a = open("500.0");
		// The card list button must start MerchantAccountListActivity, whose intent is then used
		// to build it.
		a.findViewById(R.id.card_list).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantAccountListActivity.class.getName(), it.getComponent().getClassName());
		MerchantAccountListActivity m = Robolectric.buildActivity(MerchantAccountListActivity.class, it).setup().get();
		ListView list = (ListView) m.findViewById(R.id.pullToRefreshListView1);
		// Waits for two merchant rows; rows 1 and 2 are those rows, after the header at 0.
		Stand.waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		assertEquals("芜湖畅行汽车租赁有限公司", row(list, 1, R.id.card_list_name));
		assertEquals("余额: 300.0元", row(list, 1, R.id.card_list_balance));
		assertEquals("保证金: 1000.0元", row(list, 2, R.id.card_list_margin));
	}

	@Test
	public void failedRefreshStopsTheHeader() {
		Stand.login();
		// Touch mode lets the list's pull header react to the drag below.
		new Instrumentation().setInTouchMode(true);
		ListView list = (ListView) open("500.0").findViewById(R.id.pullToRefreshListView1);
		// a login elsewhere makes this session's token stale
		Stand.post("http://api.carlease.example/api/user/login.htm", "phone=" + Stand.PHONE + "&loginPassword=" + Stand.PASSWORD);
		// Down at y 10, a move to y 400 and an up at y 400 drag the list down 390 pixels, which
		// puts the header into its refreshing text.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_text);
		assertEquals("正在刷新...", header.getText().toString());
		// The refresh fails on the stale token and opens a failure box. Once its OK button shows,
		// the header must be back to its idle text.
		Stand.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.popbox_ok).isShown());
		assertEquals("下拉刷新", header.getText().toString());
	}

	@Test
	public void userNotApprovedCannotTopUp() throws Exception {
		// Logs in a second phone and copies its id and token into the application's user data by
		// hand, instead of calling Stand.login.
		JSONObject u = Stand.post("http://api.carlease.example/api/user/login.htm", "phone=13900000000&loginPassword=123456")
				.getJSONObject("user");
		SApplication app = (SApplication) RuntimeEnvironment.getApplication();
		app.userData.userId = u.getString("id");
		app.userData.userToken = u.getString("userToken");
		// This user's balance reads 0.0.
		AccountActivity a = open("0.0");
		a.findViewById(R.id.button1).performClick();
		assertEquals("没有通过审核,暂不支持充值!", ShadowToast.getTextOfLatestToast());
		// A null result shows the click started no ChargeAccount.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
