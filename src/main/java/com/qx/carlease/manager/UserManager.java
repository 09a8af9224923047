/*
 * Sends the account requests in the background: login, two-step registration, key request, logout,
 * password change and reset, picture upload, user and token lookup, and server address lookup.
 * Each method submits a Runnable to the inherited executorService. The Runnable builds a parameter
 * map, posts it with NetRequestUtil.publicSend, and passes the JSONObject and a MessageType code
 * to sendMessage. Seven requests pass null as the token (findUrl, register, registerTwo, getKey,
 * login, forgetPassword, queryUserToken); the other four pass the caller's userToken. Seven of the
 * eleven report PROCESS_SUCCEED_ONE.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户管理类
 *
 */
public class UserManager extends BaseManager {
	
	/**
	 * 登录URL
	 */
	private static final String LOGIN_URL = "https://api.carlease.example/api/user/login.htm";
	/**
	 * 获取key 
	 */
	private static final String GET_KEY = "https://api.carlease.example/api/user/addPhoneCode.htm";
	/**
	 * 注册URL
	 */
	private static final String REGISTER_URL = "https://api.carlease.example/api/user/registerOne.htm";
	/**
	 * 注册(2)
	 */
	private static final String REGISTER_TWO = "https://api.carlease.example/api/user/registerTwo.htm";
	/**
	 * 登出URL
	 */
	private static final String LOGOUT = "https://api.carlease.example/api/user/logout.htm";
	/**
	 * 修改密码URL
	 */
	private static final String UPDATE_PSW = "https://api.carlease.example/api/user/fixPassword.htm";
	/**
	 * 忘记密码
	 */
	private static final String FORGET_PASSWORD = "https://api.carlease.example/api/user/forgetPassword.htm";
	
	/**
	 * 上传图片
	 */
	private static final String ADD_PIC = "https://api.carlease.example/api/user/addPic.htm";
	/**
	 * 获取token
	 */
	private static final String QUERY_USER_TOKEN = "https://api.carlease.example/api/user/findUserToken.htm";
	/**
	 * 查询用户
	 */
	private static final String QUERY_USER = "https://api.carlease.example/api/user/queryUser.htm";
	
	/**
	 * 获取服务器地址
	 */
	private static final String FIND_URL = "https://api.carlease.example/api/user/findUrl.htm";
	public UserManager(BaseHandler handler) {
		super(handler);
	}
	/**
	 * 获取服务器地址
	 */
	public void findUrl(){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// The map stays empty and no token is sent, so this request depends on no user
				// state; it reports PROCESS_SUCCEED_THREE.
				HashMap<String, String> params = new HashMap<String, String>();
				JSONObject obj = NetRequestUtil.publicSend(FIND_URL, params, null);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}
	/**
	 * Register
	 * @param userPhone
	 */
	public void register(final String userPhone, final String key, final String userPSW){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// First registration step: the phone, the key and the chosen password are sent
				// with no token, and the password goes under loginPassword, the same key login
				// uses.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", userPhone);
				params.put("key", key);
				params.put("loginPassword", userPSW);
				JSONObject obj = NetRequestUtil.publicSend(REGISTER_URL, params, null);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	/**
	 * 注册（2）
	 * @param idCard
	 * @param name
	 * @param idCardImg
	 */
	public void registerTwo(final String idCard,final String name, 
			final String idCardImg,final String customerId,final String status){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Second registration step: the identity card number, name, idCardImg string and
				// status are sent for a given customerId, again without a token.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("idCard", idCard);
				params.put("name", name);
				params.put("idCardImg", idCardImg);
				params.put("customerId", customerId);
				params.put("status", status);
				
				JSONObject obj = NetRequestUtil.publicSend(REGISTER_TWO, params, null);
				// This step reports PROCESS_SUCCEED_THREE and the first step reports
				// PROCESS_SUCCEED_ONE, so the two steps carry different codes.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}
	
	/**
	 * 获取key
	 * @param phone
	 */
	public void getKey(final String phone){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				JSONObject obj = NetRequestUtil.publicSend(GET_KEY, params, null);
				// getKey reports PROCESS_SUCCEED_TWO, which differs from register's
				// PROCESS_SUCCEED_ONE.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
	
	/**
	 * Login
	 * @param phone
	 * @param password
	 */
	public void login(final String phone,final String password){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Login sends only phone and password; no customer id or token is involved.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("loginPassword", password);
				JSONObject obj = NetRequestUtil.publicSend(LOGIN_URL, params, null);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**
	 * logout
	 * @param userId
	 * @param userToken
	 */
	public void logout(final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Only the user id goes in the map; the token travels as publicSend's third
				// argument.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				JSONObject obj = NetRequestUtil.publicSend(LOGOUT, params, userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**
	 * Changes the password of a logged-in user and needs both the user id and its token. The old
	 * password goes under oldPassword and the new one under password.
	 */
	public void updatePsw(final String oldPsw,final String newPsw,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				params.put("oldPassword", oldPsw);
				params.put("password", newPsw);
				JSONObject obj = NetRequestUtil.publicSend(UPDATE_PSW, params, userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**
	 * 忘记密码
	 * @param phone
	 */
	public void forgetPassword(final String phone){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Only the phone is sent, with no token and no customer id.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				JSONObject obj = NetRequestUtil.publicSend(FORGET_PASSWORD, params, null);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**
	 * 上传图片
	 * @param picPath
	 * @param picName
	 * @param userId
	 * @param userToken
	 */
	public void addPic(final String picPath,final String picName, final String userId, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// No file is opened here; the path and name are sent only as string values
				// alongside the customer id.
				params.put("filePath", picPath);
				params.put("filename", picName);
				params.put("customerid", userId);
				JSONObject obj = NetRequestUtil.publicSend(ADD_PIC, params, userToken);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	/**
	 * 查询用户
	 * @param userId
	 * @param userToken
	 */
	public void queryUser(final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", userId);
				JSONObject obj = NetRequestUtil.publicSend(QUERY_USER, params, userToken);
				// queryUser and getKey are the only requests here that report PROCESS_SUCCEED_TWO.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
	
	
	/**
	 * 获取用户的token
	 * @param userId
	 */
	public void queryUserToken(final String userId){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// The token is looked up by customer id alone, so null is passed as the token
				// argument.
				params.put("customerid", userId);
				JSONObject obj = NetRequestUtil.publicSend(QUERY_USER_TOKEN, params, null);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
}
