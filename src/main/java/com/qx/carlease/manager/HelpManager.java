/*
 * Sends roadside-help requests to three fixed endpoints through NetRequestUtil.publicSend, each on
 * a background task. Each reply is handed to sendMessage with a MessageType code, and two of the
 * three methods share code ONE.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class HelpManager extends BaseManager{

	private static final String HELP_LIST = "https://api.carservice.example/api/MiteSite/findAllHotTel.htm";
	
	private static final String CAR_HELP = "https://api.carservice.example/api/HelpCar/addHelp.htm";
	private static final String GET_CAR_LIST = "https://api.carservice.example/api/HelpCar/queryReturn.htm";
	public HelpManager(BaseHandler handler)
	{
		super(handler);
	}
	
	
	/**
	 * Posts the user id under "customerid" to GET_CAR_LIST and replies with code ONE, the same
	 * code helpList uses, so the handler cannot tell those two replies apart by code.
	 */
	public void findGetCarList(final String userId,final String userToken)
	{

		executorService.submit(new Runnable() {
			@Override
			public void run() {

				HashMap<String,String> params =new HashMap<String, String>();
				params.put("customerid", userId);
				JSONObject obj =NetRequestUtil.publicSend(GET_CAR_LIST, params,userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	
	/**
	 * The parameter content is sent under the key "info". The other values but userToken are put in
	 * params as given, nulls included, and the reply is posted with code 4.
	 */
	public void carHelp(final String helpPhone,final String img,final String address,final String content,final String orderId,final String userId,final String userToken)
	{

		executorService.submit(new Runnable() {

			@Override
			public void run() {

				HashMap<String,String> params =new HashMap<String, String>();
				params.put("customerid", userId);
				params.put("helpphone", helpPhone);
				params.put("img",img);
				params.put("address",address);
				params.put("info", content);
				params.put("orderid", orderId);
				JSONObject obj =NetRequestUtil.publicSend(CAR_HELP, params,userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
	
	public void helpList(final String userId,final String userToken)
	{

		executorService.submit(new Runnable() {
		

			@Override
			public void run() {

				HashMap<String,String> params =new HashMap<String, String>();
				// This endpoint gets the key "customerId" with a capital I, while the other two
				// methods send "customerid".
				params.put("customerId", userId);
				JSONObject obj =NetRequestUtil.publicSend(HELP_LIST, params,userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
}
