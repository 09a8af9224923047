/*
 * Shows the cost details of one lease order and lets the user pay it from a chosen account.
 * onCreate reads the order id, code, car text and status from the launching Intent, then initView
 * binds the views and initData asks for the order details. Replies from both managers come back to
 * handlerMessage, told apart by msg.what. A details reply fills the cost lines and keeps the total
 * and merchant id. A pay click checks the password and asks for account balances, the balance
 * reply opens an account chooser, and its pay button sends the payment with the stored total,
 * merchant id and typed password.
 */
package com.qx.carlease.view.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.AccountManager;
import com.qx.carlease.manager.OrderManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay section is only usable after a details reply has set totalCharge and merchantId, since
 * both are sent with the payment.
 */
public class LeaseOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView code, info, getCarDate, insurance, insuranceCost,
			actualReturnCarDate, leaseCost, otherCost, otherCostDesc,
			totalCost;
	private RelativeLayout orderContainer;
	private LinearLayout payContainer;
	private EditText payPassword;
	private Button pay;
	/**
	 * merchantId and totalCharge come from addData, and orderId, orderCode, carInfo and status
	 * come from the Intent extras.
	 */
	private String merchantId, totalCharge, orderId, orderCode, carInfo, status;
	private OrderManager orderManager;
	private AccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		// LeaseOrderListActivity fills "orderCode" from the order's priceTypeName field, so this
		// shows the price type rather than a separate code.
		orderCode = it.getStringExtra("orderCode");
		carInfo = it.getStringExtra("carInfo");
		orderId = it.getStringExtra("orderId");
		status = it.getStringExtra("status");

		// The layout must be set before initView, because every findViewById there searches this
		// content view.
		setContentView(R.layout.activity_order_detail);
		initView();
		initData();
	}

	private void initView() {
		code = (TextView) findViewById(R.id.textView2);
		code.setText(orderCode);
		info = (TextView) findViewById(R.id.textView3);
		info.setText(carInfo);
		getCarDate = (TextView) findViewById(R.id.textView4);
		insurance = (TextView) findViewById(R.id.textView5);
		actualReturnCarDate = (TextView) findViewById(R.id.textView7);
		leaseCost = (TextView) findViewById(R.id.textView11);
		otherCost = (TextView) findViewById(R.id.textView12);
		otherCostDesc = (TextView) findViewById(R.id.textView14);
		insuranceCost = (TextView) findViewById(R.id.TextView03);
		totalCost = (TextView) findViewById(R.id.textView15);

		orderContainer = (RelativeLayout) findViewById(R.id.orderContainer);
		payContainer = (LinearLayout) findViewById(R.id.payContainer);
		payPassword = (EditText) findViewById(R.id.editText1);
		pay = (Button) findViewById(R.id.button1);
		pay.setOnClickListener(this);

		// 如果已付款，则移除付款项
		if (status.equals("已付费")) {
			// Removing payContainer from its parent hides the password field and pay button for
			// the whole life of this screen.
			orderContainer.removeView(payContainer);
		}
	}

	private void initData() {
		code.setText(orderCode);
		info.setText(carInfo);
		// Both managers post to the same handler, so each reply type needs its own msg.what value
		// in handlerMessage.
		orderManager = new OrderManager(handler);
		accountManager = new AccountManager(handler);
		// The loading dialog opened here is closed by whichever success message arrives next.
		openDialog();
		if (orderId != null)
			orderManager.orderDetail(orderId, app.userData.userId,
					app.userData.userToken);
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		// The details reply carries a "details" object that addData turns into labelled text.
		case MessageType.PROCESS_SUCCEED_ONE:
			closeDialog();
			addData((JSONObject) msg.obj);
			break;
		case MessageType.PROCESS_SUCCEED_TWO:
			closeDialog();
			Toast.makeText(this, "结算成功.", Toast.LENGTH_SHORT).show();
			// After a successful settlement the pay section is removed, as it would be for an
			// order that arrived already paid.
			orderContainer.removeView(payContainer);
			break;
		// The reply holding "personalAccount" and "merchantAccount" opens the account chooser.
		case MessageType.PROCESS_SUCCEED_THREE:
			closeDialog();
			showOPenClosedDialog((JSONObject) msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Each getString throws JSONException on a missing key, which stops the remaining fields. If
	 * "otherDescribe" is missing, for example, the total line is never set and totalCharge and
	 * merchantId stay null.
	 */
	private void addData(JSONObject json) {
		try {
			JSONObject obj = json.getJSONObject("details");

			getCarDate.setText("预约取车:" + obj.getString("schemingGetTime"));
			insurance.setText("超出公里数:" + obj.getString("perKms") + "公里");
			insuranceCost.setText("超出公里数费用:" + obj.getString("perKmsCost")
					+ "元");

			actualReturnCarDate.setText("实际还车:"
					+ obj.getString("realityReturnTime"));

			leaseCost.setText("租赁费用:" + obj.getString("useCost") + "元");
			otherCost.setText("其他费用:" + obj.getString("otherCost") + "元");
			otherCostDesc.setText("其他费用说明:" + obj.getString("otherDescribe"));
			totalCost.setText("总费用:" + obj.getString("totalCost") + "元");

			// The total is kept as the server's string and is later passed unchanged to the pay
			// call.
			totalCharge = obj.getString("totalCost");
			merchantId = obj.getString("merchantId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// An empty password only shows a hint and sends no request.
			if (payPassword.getEditableText().toString().equals(""))
				Toast.makeText(this, "请输入支付密码.", Toast.LENGTH_SHORT).show();
			else {
				// Only the length is tested, so a six-character entry passes and anything shorter
				// or longer shows the format hint.
				if (payPassword.getEditableText().toString().length() != 6)
					Toast.makeText(this, "支付密码是6位数字.", Toast.LENGTH_SHORT).show();
				else {
					// The password is not sent with the balance request; it is read again from the
					// field when the pay button in the chooser is pressed.
					openDialog();
					// 获取支付列表信息
					orderManager.accountList(merchantId, app.userData.userId,
							app.userData.userToken);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * account holds the two chooser labels, and whichAccount is the index of the selected label.
	 */
	private String[] account, accontName, accountBalance;
	private int whichAccount = 0;

	/**
	 * Builds a two-entry list: index 0 is the personal balance and index 1 is the merchant name
	 * with its balance, e.g. "Shop 20.00元".
	 */
	private void showOPenClosedDialog(JSONObject json) {
		try {
			JSONObject platfrom = json.getJSONObject("personalAccount");
			JSONObject merchant = json.getJSONObject("merchantAccount");

			account = new String[] {
					"易开租车  " + platfrom.getString("personalBalance") + "元",
					merchant.getString("merchantName") + " "
							+ merchant.getString("merchantBalance") + "元" };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择付款账户");
		// Each dialog opens on account 0, so the choice starts there too.
		whichAccount = 0;
		// Pre-selecting item 0 matches the reset of whichAccount above, so pressing pay without
		// touching the list pays from the personal account.
		builder.setSingleChoiceItems(account, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						whichAccount = which;
					}
				});
		// The cancel button only dismisses the chooser, and no payment is sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("支付", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openDialog();
				// Index 0 sends the account type "platform" and any other index sends "merchant".
				// This pay call takes the token before the user id, unlike the order calls.
				if (whichAccount == 0) {
					accountManager.pay(orderId, totalCharge, payPassword
							.getEditableText().toString(), merchantId,
							"platform", app.userData.userToken,
							app.userData.userId);
				} else
					accountManager
							.pay(orderId, totalCharge, payPassword
									.getEditableText().toString(), merchantId,
									"merchant", app.userData.userToken,
									app.userData.userId);
			}
		});
		builder.show();
	}

}
