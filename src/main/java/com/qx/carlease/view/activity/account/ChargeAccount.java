/*
 * Recharge screen: it takes an amount, sends it through AccountManager with the signed-in user's
 * id and token, and closes with RESULT_OK when the handler reports PROCESS_SUCCEED_ONE.
 */
package com.qx.carlease.view.activity.account;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qx.carlease.R;
import com.qx.carlease.manager.AccountManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.view.activity.BaseActivity;

/**
 * 账户充值
 */
public class ChargeAccount extends BaseActivity implements View.OnClickListener {
	private EditText money;
	private AccountManager accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_recharge);
		money = (EditText) findViewById(R.id.recharge_money);
		Button pay = (Button) findViewById(R.id.recharge_pay);
		pay.setOnClickListener(this);
		accountManager = new AccountManager(handler);
	}

	@Override
	public void onClick(View v) {
		String amount = money.getEditableText().toString().trim();
		// The input is trimmed first, so blank or all-space input is rejected here and no request
		// goes out.
		if (amount.equals("")) {
			T.showShort(this, "请输入充值金额.");
		} else {
			// The progress dialog opens before the request; in this class only the success case
			// below closes it.
			openDialog();
			accountManager.recharge(amount, app.userData.userId, app.userData.userToken);
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			closeDialog();
			T.showShort(this, "充值成功.");
			// RESULT_OK tells a caller that started this screen for a result that the recharge
			// succeeded.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
