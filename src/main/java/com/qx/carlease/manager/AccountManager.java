/*
 * Account requests: each method builds a form map on a pool thread, posts it through
 * NetRequestUtil with the user token, and passes the reply to BaseManager.sendMessage with its own
 * success code. Callers see results only as handler messages and tell replies apart by the what
 * value. recharge and userAccontInfo both reply with PROCESS_SUCCEED_ONE, so a screen that runs
 * both cannot tell their successes apart by what alone.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户管理类
 */
public class AccountManager extends BaseManager {
	private static final String URL_ACCOUNT_RECORD = "https://api.carlease.example/api/Account/findAccountRecord.htm";// 账户记录
	private static final String URL_MERCHANT_ACCOUNT = "https://api.carlease.example/api/Account/findMerchantAccount.htm";// 商家账户
	private static final String URL_PAY = "https://api.carlease.example/api/Account/pay.htm";// 支付
	private static final String URL_RECHARGE = "https://api.carlease.example/api/Account/recharge.htm";// 充值

	public AccountManager(BaseHandler handler) {
		super(handler);
	}

	/**账户余额及记录*/
	public void userAccontInfo(final int page, final String userToken, final String userId) {
		// page is sent as the decimal string currentPage, e.g. 2 becomes "2", and the user id is
		// sent under the key customerid.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("currentPage", String.valueOf(page));
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_ACCOUNT_RECORD, param, userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}

	/**商家账户列表*/
	public void userAccountList(final String userId, final String userToken) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_MERCHANT_ACCOUNT, param, userToken);
				// Merchant account list replies arrive as PROCESS_SUCCEED_THREE.
				sendMessage(json, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}

	/**订单支付, accountType: platform 或 merchant*/
	public void pay(final String orderId, final String total, final String payPassword, final String merchantId,
			final String accountType, final String userToken, final String userId) {
		// All fields, including the password and the account type, are posted as given, and a
		// success reply arrives as PROCESS_SUCCEED_TWO.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("orderId", orderId);
				param.put("total", total);
				param.put("payPassword", payPassword);
				param.put("merchantId", merchantId);
				param.put("accountType", accountType);
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_PAY, param, userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}

	/**账户充值*/
	public void recharge(final String money, final String userId, final String userToken) {
		// money goes out exactly as the string passed in, with no numeric check in this method.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("money", money);
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_RECHARGE, param, userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
}
