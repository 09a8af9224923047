/*
 * Posts the app version string, the user id and the token to the version-check endpoint on the
 * inherited executorService. The JSONObject result goes to sendMessage with
 * PROCESS_SUCCEED_SIXTEEN.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 检查版本管理类
 *
 */
public class VersionManager extends BaseManager {
	/**
	 * 检查版本地址URL
	 */
	private static final String CHECK_VERSION = "https://api.carlease.example/api/version/checkVersion.htm";
	
	public VersionManager(BaseHandler handler) {
		super(handler);
	}
	
	public void checkVersion(final String version,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				params.put("version", version);
				JSONObject obj = NetRequestUtil.publicSend(CHECK_VERSION, params, userToken);
				// PROCESS_SUCCEED_SIXTEEN has the value 18, which no other MessageType constant
				// shares.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_SIXTEEN);
			}
		});
	}
	
	
}
