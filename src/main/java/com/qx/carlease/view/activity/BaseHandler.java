/*
 * A Handler that forwards every message to one settable callback and only logs when none is set.
 * BaseActivity registers itself as this callback in onCreate.
 */
package com.qx.carlease.view.activity;

import android.os.Handler;
import android.os.Message;

import com.qx.carlease.util.L;

public class BaseHandler extends Handler {
	
	private static final String TAG = "BaseHandler" ;
	
	private HandMessageCallback callback;

	/**
	 * The callback runs on the thread whose looper the handler is bound to.
	 */
	public interface HandMessageCallback{
		public void handlerMessage(Message msg);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(callback == null){
			L.d(TAG + "的消息回调接口没有设置.");
		}else{
			callback.handlerMessage(msg);
		}
	}
	

	public void setCallback(HandMessageCallback callback){
		this.callback = callback;
	}
	
}
