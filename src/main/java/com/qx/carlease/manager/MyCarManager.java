/*
 * Fetches the customer's car list on the inherited executor and passes the JSONObject reply to
 * sendMessage tagged PROCESS_SUCCEED_FOUR.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCarManager extends BaseManager {
	
	// 我的车
	private static final String URL_MY_CAR_LIST = "https://api.carrental.example/api/charge/findMyCarList.htm";

	public MyCarManager(BaseHandler handler) {
		super(handler);
	}
	
	/** 我的车列表*/
	public void findMyCarList(final String customerId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				// Only the customer id is sent; the token goes to publicSend separately.
				param.put("customerid", customerId);
				JSONObject json = NetRequestUtil.publicSend(URL_MY_CAR_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_FOUR);
			}
		});
	}

}
