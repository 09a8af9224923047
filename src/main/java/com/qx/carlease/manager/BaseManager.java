/*
 * Base for the request managers: it holds the handler that receives results and a single cached
 * thread pool shared by every manager, and it turns each server JSON reply into a handler message.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.MyHttpClient;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BaseManager {

	/**
	 * The pool is static, so all managers share it; a cached pool creates threads on demand and
	 * reuses idle ones.
	 */
	protected static ExecutorService executorService = Executors.newCachedThreadPool();
	protected BaseHandler handler;

	public BaseManager(BaseHandler handler) {
		this.handler = handler;
	}

	/**
	 * msg.success 为 true 时以 what 发送,否则以 PROCESS_FAIL 发送 msg.info 的文字
	 */
	protected void sendMessage(JSONObject obj, int what) {
		String info = MyHttpClient.GET_DATA_FAIL_INFO;
		// A null reply, or one without a msg object, falls through to PROCESS_FAIL with the
		// default failure text.
		JSONObject msg = obj == null ? null : obj.optJSONObject("msg");
		if (msg != null) {
			if (msg.optBoolean("success")) {
				// This runs on a pool thread; the message is handled on the handler's own looper
				// thread.
				handler.obtainMessage(what, obj).sendToTarget();
				return;
			}
			// An empty info string keeps the default failure text.
			if (msg.optString("info").length() > 0) {
				info = msg.optString("info");
			}
		}
		handler.obtainMessage(MessageType.PROCESS_FAIL, info).sendToTarget();
	}
}
