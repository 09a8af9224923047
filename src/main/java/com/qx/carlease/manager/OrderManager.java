/*
 * Sends the app's order requests to the server in the background. Each public method captures its
 * arguments and submits a Runnable to the inherited executorService. That Runnable builds a string
 * parameter map, posts it with NetRequestUtil.publicSend along with the user token, and hands the
 * returned JSONObject to the inherited sendMessage with a MessageType code. Calls return before
 * the server answers. Order list, charging-pile list and detail all report PROCESS_SUCCEED_ONE,
 * and refund and account list both report PROCESS_SUCCEED_THREE.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单管理类
 */
public class OrderManager extends BaseManager {
	
	/**
	 * 订单列表url
	 */
	private static final String ORDER_LIST = "https://api.carlease.example/api/UserOrder/findUserOrderByCustomerId.htm";
	/**
	 * 订单详情url
	 */
	private static final String ORDER_DETAIL = "https://api.carlease.example/api/UserOrder/orderDetails.htm";
	/**
	 * 取消订单url
	 */
	private static final String CANCLE_ORDER = "https://api.carlease.example/api/UserOrder/orderCancel.htm";
	/**
	 * 账户列表url
	 */
	private static final String ACCONT_LIST = "https://api.carlease.example/api/Account/findAccount.htm";
	/**
	 * 申请退款url
	 */
	private static final String APPLY_RETURN = "https://api.carlease.example/api/UserOrder/applyReturn.htm";
	/**
	 * 充电桩订单列表url
	 */
	private static final String PARK_AND_CHARGE_ORDER_LIST = "https://api.carlease.example/api/charge/orderList.htm";
	
	/**
	 * The handler goes straight to BaseManager; this class holds no state of its own besides the
	 * URL constants.
	 */
	public OrderManager(BaseHandler handler) {
		super(handler);
	}
	
	/**
	 * 申请退款
	 * @param orderId
	 * @param userId
	 * @param userToken
	 */
	public void applyReturn(final String orderId,final String userId, final String userToken){
		// The work runs off the calling thread, and the parameters are final so the anonymous
		// Runnable can capture them.
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// This endpoint gets customerId with a capital I, while order list, cancel, detail
				// and account list send customerid; each key must be spelled the way its endpoint
				// reads it.
				params.put("customerId", userId);
				params.put("orderId", orderId);
				JSONObject obj = NetRequestUtil.publicSend(APPLY_RETURN, params, userToken);
				// PROCESS_SUCCEED_THREE is also the code accountList reports.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}
	
	
	
	/**
	 * 订单列表
	 * @param userId
	 * @param userToken
	 */
	public void findOrderList(final int pageNum,final String userId, final String userToken){
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				// The page number goes out as its decimal string, so page 2 is sent as "2"; no
				// range is checked here.
				params.put("currentPage", String.valueOf(pageNum));
				
				JSONObject obj = NetRequestUtil.publicSend(ORDER_LIST, params, userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**
	 * 充电桩订单列表
	 * @param userId
	 * @param userToken
	 */
	public void findParkAndChargeOrderList(final String kind,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerId", userId);
				// kind is passed through unchanged, with no check here.
				params.put("kind", kind);
				
				JSONObject obj = NetRequestUtil.publicSend(PARK_AND_CHARGE_ORDER_LIST, params, userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	/**
	 * 订单取消
	 * @param orderId
	 * @param userId
	 * @param userToken
	 */
	public void cancleOrder(final String manufacturerName,final String orderId,final String carTypeName,
			final String carNumber,final String carId,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				// HashMap accepts null values, so a null argument is put into the map as is and
				// left to publicSend.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				params.put("manufacturerName", manufacturerName);
				params.put("orderid", orderId);
				params.put("carTypeName", carTypeName);
				params.put("carNumber", carNumber);
				params.put("carId", carId);
				JSONObject obj = NetRequestUtil.publicSend(CANCLE_ORDER, params, userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
	
	/**
	 * 订单详情
	 */
	public void orderDetail(final String orderId,final String userId, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				params.put("orderid", orderId);
				
				JSONObject obj = NetRequestUtil.publicSend(ORDER_DETAIL, params, userToken);
				// The detail result carries the same code as both list requests.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**
	 * 账户列表
	 */
	public void accountList(final String merchantId,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				params.put("merchantId", merchantId);
				
				JSONObject obj = NetRequestUtil.publicSend(ACCONT_LIST, params, userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}
}
