/*
 * Parking and charging requests: each public method queues a task on the shared pool that posts
 * its fields, plus customerId and the token, through NetRequestUtil.publicSend, and then forwards
 * the JSON to sendMessage. Results reach the screen only through the handler, keyed by the what
 * value each method passes. findParkingList and findParkingPostionList both use
 * PROCESS_SUCCEED_ONE, so a screen calling both cannot tell their replies apart by what alone.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 停车场与扫码充电
 */
public class ChargeManager extends BaseManager {
	private static final String URL_PARKING_LIST = "https://api.carrental.example/api/charge/findParkingList.htm";// 停车场列表
	private static final String URL_PARKING_POSITION_LIST = "https://api.carrental.example/api/charge/findParkingPostionList.htm";// 停车位列表
	private static final String URL_CHARGE_GROUP_NO = "https://api.carrental.example/api/charge/queryChageGroupNO.htm";// 扫码查询电桩
	private static final String URL_CHARGE_ORDER_STATUS = "https://api.carrental.example/api/charge/chargeOrderStatus.htm";// 订单状态
	private static final String URL_CANCLE_PARKING = "https://api.carrental.example/api/charge/cancleParking.htm";// 取消订单

	public ChargeManager(BaseHandler handler) {
		super(handler);
	}

	/**停车场列表*/
	public void findParkingList(final String userId, final String userToken) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				// In this class the user id is sent under the key customerId, with a capital I.
				param.put("customerId", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_PARKING_LIST, param, userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}

	/**停车位列表*/
	public void findParkingPostionList(final String siteId, final String userId, final String userToken) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				// siteId selects the parking site whose positions are listed.
				param.put("siteId", siteId);
				param.put("customerId", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_PARKING_POSITION_LIST, param, userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}

	/**扫码查询电桩及充电口*/
	public void queryChageGroupNO(final String factoryNo, final String userId, final String userToken) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				// factoryNo identifies the charging pile to look up; success arrives as
				// PROCESS_SUCCEED_FOURTEEN, distinct from every other code in this class.
				param.put("factoryNo", factoryNo);
				param.put("customerId", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_CHARGE_GROUP_NO, param, userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_FOURTEEN);
			}
		});
	}

	/**充电订单状态*/
	public void chargeOrderStatus(final String orderId, final String userId, final String userToken) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("orderId", orderId);
				param.put("customerId", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_CHARGE_ORDER_STATUS, param, userToken);
				// Status replies use PROCESS_SUCCEED_THREE while cancellation uses
				// PROCESS_SUCCEED_TWO, so one screen can poll status and cancel and handle them in
				// separate cases.
				sendMessage(json, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}

	/**取消订单*/
	public void cancleParking(final String orderId, final String userId, final String userToken) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("orderId", orderId);
				param.put("customerId", userId);
				JSONObject json = NetRequestUtil.publicSend(URL_CANCLE_PARKING, param, userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
}
