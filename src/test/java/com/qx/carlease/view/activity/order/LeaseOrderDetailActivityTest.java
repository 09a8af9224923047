/*
 * Tests the detail screen of order 2, a returned order: the costs it shows, and what paying does
 * on the server. open() starts the screen with the extras the list screen would pass, then waits
 * for the costs to load. Paying runs from the password field to an account choice dialog and then
 * to the server. The tests read the results back through the same API, so balances and order
 * status are checked where they are stored.
 */
package com.qx.carlease.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A returned lease order's costs, paid with the pay password from a chosen account. */
@RunWith(RobolectricTestRunner.class)
public class LeaseOrderDetailActivityTest {

	/**
	 * Token from the login in setUp, sent with each direct API call so those calls act as the same
	 * customer the screen uses.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		Stand.reset();
		token = Stand.login().getString("userToken");
	}

	/** As LeaseOrderListActivity starts it for a tapped row. */
	private static LeaseOrderDetailActivity open(String id, String status) {
		// The orderCode and carInfo extras reappear unchanged in the header lines that the first
		// test asserts.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LeaseOrderDetailActivity.class);
		it.putExtra("orderId", id);
		it.putExtra("orderCode", "分时租赁套餐");
		it.putExtra("status", status);
		it.putExtra("carInfo", "江淮iEV5 皖B10003");
		LeaseOrderDetailActivity a = Robolectric.buildActivity(LeaseOrderDetailActivity.class, it).setup().get();
		// Costs arrive asynchronously, so the total line gaining its 總费用-style prefix 总费用: is
		// taken as the sign that the cost lines are filled in.
		Stand.waitUntil(() -> text(a, R.id.textView15).startsWith("总费用:"));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pay(Activity a, String password) {
		((EditText) a.findViewById(R.id.editText1)).setText(password);
		a.findViewById(R.id.button1).performClick();
	}

	/** Waits for the failure PopBox (text and OK button) and returns its text. */
	private static String failure() {
		// A one-element array because the lambda may only capture effectively final locals; if
		// several dialogs match, the last one found wins.
		String[] text = new String[1];
		Stand.waitUntil(() -> {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				View ok = d.findViewById(R.id.popbox_ok);
				// Only a showing dialog with a visible OK button counts, so other shown dialogs
				// are passed over until the failure box appears.
				if (d.isShowing() && ok != null && ok.getVisibility() == View.VISIBLE) {
					text[0] = ((TextView) d.findViewById(R.id.popbox_content)).getText().toString();
				}
			}
			return text[0] != null;
		});
		return text[0];
	}

	@Test
	public void costsAndPayFromMerchantAccount() throws Exception {
		LeaseOrderDetailActivity a = open("2", "已还车");
		assertEquals("分时租赁套餐", text(a, R.id.textView2));
		assertEquals("江淮iEV5 皖B10003", text(a, R.id.textView3));
		assertEquals("超出公里数:3公里", text(a, R.id.textView5));
		assertEquals("超出公里数费用:3.6元", text(a, R.id.TextView03));
		assertEquals("租赁费用:75元", text(a, R.id.textView11));
		assertEquals("其他费用:5.5元", text(a, R.id.textView12));
		assertEquals("其他费用说明:清洁费", text(a, R.id.textView14));
		// The total is the sum of the three charges: 3.6 + 75 + 5.5 = 84.1.
		assertEquals("总费用:84.1元", text(a, R.id.textView15));

		pay(a, "654321");
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Each item is an account with its balance; item 0 is the 500.0 account and item 1 is the
		// 300.0 account.
		assertEquals("易开租车  500.0元", d.getListView().getAdapter().getItem(0));
		assertEquals("芜湖畅行汽车租赁有限公司 300.0元", d.getListView().getAdapter().getItem(1));
		shadowOf(d).clickOnItem(1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.waitUntil(() -> "结算成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(a.findViewById(R.id.payContainer));

		// With five orders a page, newest first, order 2 is on page 2 (orders 3, 2, 1), so it is
		// looked up there by id.
		JSONArray orders = Stand.post("http://api.carlease.example/api/UserOrder/findUserOrderByCustomerId.htm",
				"customerid=1&currentPage=2&userToken=" + token).getJSONArray("list");
		String paid = null;
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("id").equals("2")) {
				paid = orders.getJSONObject(i).getString("orderStatus");
			}
		}
		assertEquals("已付费", paid);
		JSONObject acc = Stand.post("http://api.carlease.example/api/Account/findAccount.htm",
				"customerid=1&merchantId=1&userToken=" + token);
		// Paying from item 1 takes the 84.1 from the merchant balance, 300 - 84.1 = 215.9, and
		// leaves the personal 500 as it was.
		assertEquals(215.9, acc.getJSONObject("merchantAccount").getDouble("merchantBalance"), 0.001);
		assertEquals(500.0, acc.getJSONObject("personalAccount").getDouble("personalBalance"), 0.001);
	}

	@Test
	public void reopenedPayDialogPaysFromTheAccountItShows() throws Exception {
		LeaseOrderDetailActivity a = open("2", "已还车");
		pay(a, "654321");
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(first).clickOnItem(1);
		// Item 1 is picked but the dialog is dismissed with the negative button, so nothing is
		// paid.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pay(a, "654321");
		// Waits for a new dialog instance, because until one appears getLatestAlertDialog still
		// returns the dismissed one.
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.waitUntil(() -> "结算成功.".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject acc = Stand.post("http://api.carlease.example/api/Account/findAccount.htm",
				"customerid=1&merchantId=1&userToken=" + token);
		// The money came from the personal account, 500 - 84.1 = 415.9, and the merchant balance
		// stayed at 300, so the pick made in the cancelled dialog did not carry over.
		assertEquals(415.9, acc.getJSONObject("personalAccount").getDouble("personalBalance"), 0.001);
		assertEquals(300.0, acc.getJSONObject("merchantAccount").getDouble("merchantBalance"), 0.001);
	}

	@Test
	public void badPasswordsAndPaidOrder() {
		LeaseOrderDetailActivity a = open("2", "已还车");
		// Empty and five-digit passwords are refused before any request, so their toasts are read
		// at once without waiting.
		pay(a, "");
		assertEquals("请输入支付密码.", ShadowToast.getTextOfLatestToast());
		pay(a, "65432");
		assertEquals("支付密码是6位数字.", ShadowToast.getTextOfLatestToast());

		// Six digits pass the local check, but the server refuses the password once the account is
		// confirmed, and its message appears in the failure box.
		pay(a, "123456");
		Stand.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("支付密码错误", failure());

		// Order 1 is already paid, so its detail screen has no pay area.
		assertNull(open("1", "已付费").findViewById(R.id.payContainer));
	}
}
