/*
 * Application object that holds the shared user data and a registry of open activities keyed by
 * name, so one screen can close another by that name.
 */
package com.qx.carlease;

import android.app.Activity;
import android.app.Application;

import com.qx.carlease.util.UserDataUtil;

import java.util.HashMap;
import java.util.Map;

public class SApplication extends Application {

	public UserDataUtil userData = new UserDataUtil();
	public Map<String, Activity> activityMap = new HashMap<String, Activity>();

	public void addActivity(String name, Activity activity){
		activityMap.put(name, activity);
	}

	/**
	 * 结束并移除指定名称的界面
	 */
	public void finishActivity(String name){
		// Removing before finishing means a repeat call with the same name finds nothing and does
		// nothing.
		Activity activity = activityMap.remove(name);
		if(activity != null){
			activity.finish();
		}
	}
}
