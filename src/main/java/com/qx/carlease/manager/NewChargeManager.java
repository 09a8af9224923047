/*
 * Sends the charging-point requests: the list by position or by city, one point's details, and
 * placing a charging order. Each method submits a task to the inherited executor that fills a new
 * parameter map, sends it with NetRequestUtil.publicSend and passes the JSONObject reply to
 * sendMessage. Both list queries reply with PROCESS_SUCCEED_ONE, details with TWO and orders with
 * THREE, so a reply to either list query looks the same to the handler.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewChargeManager extends BaseManager {
	
	// 充电点
	private static final String URL_CHARGING_POINT_LIST = "https://api.carrental.example/api/charge/queryChargeList.htm";// 充电点列表
	private static final String URL_CHARGING_POINT_LIST_FOR_CITY = "https://api.carrental.example/api/charge/queryChargeListByCity.htm";// 充电点列表(城市搜索)
	private static final String URL_CHARGING_POINT_DETAILS = "https://api.carrental.example/api/charge/queryStakeSiteDetails.htm";// 充电点详情
	private static final String URL_ORDER_CHARGING_POINT = "https://api.carrental.example/api/charge/newChargeOrder.htm";// 下充电订单
	
	public NewChargeManager(BaseHandler handler) {
		super(handler);
	}
	
	/**充电点列表*/
	public void queryChargingPointList(final String lat,final String lng, final String status,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				// Every method in this class sends the customer under customerId with a capital I.
				param.put("customerId", userId);//客户id
				param.put("lat", lat);
				param.put("lng", lng);
				// Coordinates and status are sent as the caller's strings; nothing here parses or
				// range-checks them.
				param.put("status", status);
				JSONObject json = NetRequestUtil.publicSend(URL_CHARGING_POINT_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**充电点列表(城市搜索)*/
	public void queryChargingPointListByCity(final String city ,final String status,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerId", userId);
				param.put("city", city);
				param.put("status", status);
				// Same status filter as the position query, but the city name replaces lat and lng
				// and goes to its own URL.
				JSONObject json = NetRequestUtil.publicSend(URL_CHARGING_POINT_LIST_FOR_CITY, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**充电点详情*/
	public void queryChargingPointDetails(final String factoryNo,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerId", userId);
				param.put("factoryNo", factoryNo);
				// The point is chosen by factoryNo, the same value orderChargingPoint sends as the
				// pile number.
				JSONObject json = NetRequestUtil.publicSend(URL_CHARGING_POINT_DETAILS, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
		
	/**下充电订单*/
	public void orderChargingPoint(final String siteCode,final String factoryNo, final String deviceNo, 
			final String chargePara,final String merchantId, final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerId", userId);
				// The site id is sent under the snake-case key site_code, while the other keys in
				// this request are camel case.
				param.put("site_code", siteCode);// 网点id
				param.put("factoryNo", factoryNo); // 电桩编号
				param.put("deviceNo", deviceNo);// 枪编号
				param.put("chargePara", chargePara);// 套餐类型
				param.put("merchantId", merchantId);
				JSONObject json = NetRequestUtil.publicSend(URL_ORDER_CHARGING_POINT, param,userToken);
				// PROCESS_SUCCEED_THREE is used only by the order request in this class.
				sendMessage(json, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}

}
