/*
 * Holds app-wide static values; the non-final fields start empty or null until some code assigns
 * them.
 */
package com.qx.carlease.util;

/**
 * 应用帮助类 常量定义
 *
 */
public class AppHelper {
	
	/** 协议前缀 */
	public static final String prefixURL = "http://api.carlease.example/api";

	public static String CONTROL_URL = "";
	public static String CHARGE_CONTROL_URL = "";
	
	public static String[] HELP_PHONE ;
	public static String alipayNotifyURL ;
}
