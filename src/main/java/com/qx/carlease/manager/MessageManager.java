/*
 * Requests a customer's message list page by page and their new-message count. Each method runs
 * the request on the inherited executor and passes the JSONObject reply to sendMessage, tagged ONE
 * for the list and SIX for the count.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息管理类
 */
public class MessageManager extends BaseManager {
	private static final String MESSAGE_LIST = "https://api.carrental.example/api/Message/findMessageByCustomerid.htm";
	private static final String NEW_MESSAGE_COUNT = "https://api.carrental.example/api/Message/findMessageCountByCustomerid.htm";
	
	public MessageManager(BaseHandler handler) {
		super(handler);
	}
	
	/**消息列表*/
	public void findMessageList(final int pageNum, final String userId, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				// The page number is sent as decimal text, e.g. pageNum 2 gives currentPage=2.
				param.put("currentPage", String.valueOf(pageNum));
				JSONObject json = NetRequestUtil.publicSend(MESSAGE_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**最新消息数*/
	public void findNewMessageCount(final String userId, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(NEW_MESSAGE_COUNT, param,userToken);
				// The count reply uses a different code from the list, so both requests can be
				// outstanding at once and still be told apart.
				sendMessage(json, MessageType.PROCESS_SUCCEED_SIX);
			}
		});
	}
}
