/*
 * Keeps the signed-in user's fields in static strings that start out empty, and ends a session in
 * shared preferences. clearDate only sets isLogin to false, while exitAndClearPsw also removes the
 * stored userPwd. Neither method resets the static fields.
 */
package com.qx.carlease.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataUtil {
	
	public static String userName = "";
	public static String userPwd = "";
	public static String userToken = "";
	public static String realName = "";
	public static String userId = "";
	public static String userSex = "";
	public static String applyType = "";
	
	public static void clearDate(Context context){
		SharedPreferences share = context.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("isLogin",false);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		editor.commit();
	}
	
	/**
	 * 退出登陆同时清掉密码
	 */
	public static void exitAndClearPsw(Context context){
		SharedPreferences share = context.getSharedPreferences("cn.eakay.app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("isLogin",false);
		editor.remove("userPwd");
		editor.commit();
	}
	
	

}
