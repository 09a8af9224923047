/*
 * Debug logging helper that writes every message under one fixed tag.
 */
package com.qx.carlease.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

	private static final String TAG = "carlease";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
