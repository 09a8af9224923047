/*
 * Turns a string map into form pairs, posts them through MyHttpClient, and returns the parsed
 * reply. When the reply is not valid JSON, it returns a built reply whose msg object reports
 * failure. controllerSend, parkSend and parkSend2 write their extra fields into the caller's map
 * before delegating, so the map passed in is changed.
 */
package com.qx.carlease.util;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestUtil {

	/**
	 * 提交参数(userToken 不为空时一并提交),返回服务器的 json
	 */
	public static JSONObject publicSend(String url, Map<String, String> params, String userToken) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// A null token is left out entirely; parkSend relies on this by passing null.
		if (userToken != null) {
			list.add(new BasicNameValuePair("userToken", userToken));
		}
		String result = MyHttpClient.post(url, list);
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			// The built reply has the server's shape, with msg.info, msg.code and msg.success set
			// to false, so BaseManager.sendMessage reports it as PROCESS_FAIL with the
			// server-error text.
			JSONObject json = new JSONObject();
			try {
				JSONObject msg = new JSONObject();
				msg.put("info", MyHttpClient.SERVER_APPLICATION_ERROR);
				msg.put("code", 0);
				msg.put("success", false);
				json.put("msg", msg);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			return json;
		}
	}

	public static JSONObject controllerSend(String url, Map<String, String> params, String ID, String carID,
			String bookId, String userId, String userToken, String getSiteId, String returnSiteId, String merchantId) {
		// These puts write into the caller's map, so a map reused for a later call still holds
		// these keys.
		params.put("ID", ID);
		params.put("carID", carID);
		params.put("bookId", bookId);
		params.put("userId", userId);
		params.put("getSiteId", getSiteId);
		params.put("returnSiteId", returnSiteId);
		params.put("merchantId", merchantId);
		return publicSend(url, params, userToken);
	}

	public static JSONObject parkSend(String url, Map<String, String> params, String userId, String flag,
			String deviceNo, String position) {
		params.put("userId", userId);
		params.put("flag", flag);
		params.put("deviceNo", deviceNo);
		params.put("position", position);
		// Park requests are sent without a user token.
		return publicSend(url, params, null);
	}

	public static JSONObject parkSend2(String url, Map<String, String> params, String userId, String flag,
			String deviceNo, String position, String carNumber, String carTableName) {
		// Adds the car fields, then parkSend adds its own, so all of them land in the same map.
		params.put("carNumber", carNumber);
		params.put("carTableName", carTableName);
		return parkSend(url, params, userId, flag, deviceNo, position);
	}
}
