/*
 * Wraps the private SharedPreferences file "car" with typed get, put and remove helpers, plus
 * named slots for the account, password, token, remember-password flag and first-launch flag.
 * Every write commits at once. The account and the remember flag are also cached in static fields
 * that all instances share.
 */
package com.qx.carlease.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtil {

	public static final String DATA_STORE_FILE_NAME = "car";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	private static String userAccount = "",
			userPassword = "",
			userToken = "";
	private static Boolean isRemeberPWD = false;
	private static Boolean isFirstLogin = false;

	public DataUtil(Context cx) {
		sharedPreferences = cx
				.getSharedPreferences(DATA_STORE_FILE_NAME, Context.MODE_PRIVATE);
		// One editor is kept for the life of the instance, and each put or remove below commits
		// straight after, writing synchronously.
		editor = sharedPreferences.edit();
	}
	
	public static void initData(Context context){
	}
	
	/**
	 * Missing keys read as the defaults "", false and 0.
	 */
	public String getString(String key){
		return sharedPreferences.getString(key, "");
	}
	
	public boolean getBoolean(String key){
		return sharedPreferences.getBoolean(key, false);
	}
	
	public int getInt(String key){
		return sharedPreferences.getInt(key, 0);
	}
	
	
	public void putString(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putBoolean(String key, Boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void putInt(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void removeString(String key){
		editor.remove(key);
		editor.commit();
	}
	
	// Begin user account
	public void saveUserAccount(String account){
		userAccount = account;
		putString("account", userAccount);
	}
	
	/**
	 * Storage is read only while the cached copy is empty, so an empty stored account is re-read
	 * on every call. Once it is cached, a write of "account" through putString does not update
	 * this copy.
	 */
	public String getUserAccount(){
		if(userAccount.equals("")){
			userAccount = getString("account");
		}
		
		return userAccount;
	}
	
	public void removeUserAccount(){
		userAccount = "";
		editor.remove("account");
		editor.commit();
	}
	// End user account
	
	// Begin password
	public void saveUserPassword(String password){
		putString("password", password);
	}
	
	public String getUserPassword(){
		return getString("password");
	}
	
	public void removePassword(){
		editor.remove("password");
		editor.commit();
	}
	// End password
	
	// Begin user token
	public void saveUserToken(String token){
		putString("token", token);
	}
	
	public String getUserToken(){
		return getString("token");
	}
	
	public void removeUserToken(){
		editor.remove("token");
		editor.commit();
	}
	// End user token
	
	// Begin is remeber 
	public void saveIsRemeberPWD(boolean isRemeber){
		isRemeberPWD = isRemeber;
		putBoolean("isRemeber", isRemeberPWD);
	}
	
	/**
	 * Only true is cached: false is re-read each time, and a cached true stays until
	 * removeIsRemeberPWD or saveIsRemeberPWD(false).
	 */
	public boolean getIsRemeberPWD(){
		if(!isRemeberPWD){
			isRemeberPWD = getBoolean("isRemeber");
		}
		
		return isRemeberPWD;
	}
	
	public void removeIsRemeberPWD(){
		isRemeberPWD = false;
		editor.remove("isRemeber");
		editor.commit();
	}
	// End is remeber
	
		// Begin is first in application
		public void saveIsFirstLogin(boolean isFirst){
			putBoolean("isFirst", isFirst);
		}
		
		public boolean getIsFirstLogin(){
			return getBoolean("isFirst");
		}
		
		public void removeIsFirstLogin(){
			editor.remove("isFirst");
			editor.commit();
		}
		// End is first in application
}
