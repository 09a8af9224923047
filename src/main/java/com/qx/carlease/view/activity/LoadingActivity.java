/*
 * Start screen that routes the user. If the preferences mark the user as logged in, it copies the
 * stored user fields into app.userData and asks UserManager to query the token. Otherwise it goes
 * straight to LoginActivity. A PROCESS_SUCCEED_ONE reply opens MainActivity when the returned
 * token matches the stored one, and LoginActivity when it does not. A PROCESS_FAIL reply reaches
 * LoginActivity through failCallBack, and every route finishes this screen.
 */
package com.qx.carlease.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.qx.carlease.R;
import com.qx.carlease.manager.UserManager;
import com.qx.carlease.util.L;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.view.activity.user.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序加载页面
 */
public class LoadingActivity extends BaseActivity {
	private Intent it;
	private UserManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		initData();
	}

	private void initData() {
		// UserManager is given this screen's handler, so its replies arrive in handlerMessage.
		userManager = new UserManager(handler);
		SharedPreferences share = getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE);

		//判断是否登陆，如果登陆成功，则验证用户token是否过期
		if (share.getBoolean("isLogin", false)) {
			// Any key that is missing falls back to an empty string.
			app.userData.userName = share.getString("userName", "");
			app.userData.userPwd = share.getString("userPwd", "");
			app.userData.userToken = share.getString("userToken", "");
			app.userData.userId = share.getString("userId", "");
			app.userData.realName = share.getString("realName", "");
			app.userData.userSex = share.getString("userSex", "");
			app.userData.applyType = share.getString("applyType", "");
			
			// The screen stays open here; only inflat or failCallBack start the next screen and
			// finish this one.
			userManager.queryUserToken(app.userData.userId);
		} else {
			//未登陆，直接跳到登陆界面 
			it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		}

	}

	/**
	 * The token could not be checked, so the stored session goes back to login.
	 */
	@Override
	protected void failCallBack() {
		super.failCallBack();
		it = new Intent(this, LoginActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	public void handlerMessage(Message msg) {
		// The super call handles PROCESS_FAIL first, so this switch only has to handle success.
		super.handlerMessage(msg);
		switch (msg.what) {

		case MessageType.PROCESS_SUCCEED_ONE:	
			inflat((JSONObject)msg.obj);
			break;
		default:
			break;
		}
	}
	
	private void inflat(JSONObject json){

		try {
			// getString throws JSONException when the key is absent, which sends the user to login
			// through the catch below.
			String userToken = json.getString("userToken");
			L.d("--------------------------------->"+ (null != userToken && userToken.length() > 0));
			if(null != userToken && userToken.equals(app.userData.userToken)){
				// token一致,直接进入主界面
				it = new Intent(this, MainActivity.class);				
			}else{
				//token不一致,跳转到登陆页面
				it = new Intent(this, LoginActivity.class);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			it = new Intent(this, LoginActivity.class);
		}

		// Each branch above sets it, so it always names a target here.
		startActivity(it);
		finish();
	}

}
