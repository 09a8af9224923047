/*
 * Defines the integer codes sent with results to sendMessage: 0 to 2 for connection, request and
 * processing failures, and 3 to 18 for sixteen numbered success cases. The download codes reuse
 * values from that range. PROCESS_DOWN_ADD through PROCESS_DOWN_APP_INSTALLED equal 8 to 15, the
 * same as PROCESS_SUCCEED_SIX through PROCESS_SUCCEED_THIRTEEN, and PROCESS_OUT_OF_DATE equals
 * PROCESS_SUCCEED_FOURTEEN at 16. A switch cannot list two constants of equal value as separate
 * cases.
 */
package com.qx.carlease.util;

/**
 * 消息状态
 *
 */
public class MessageType {
	
	private static final String TAG = "MessageType";
	
	/**连接服务器失败*/
	public static final int CONNECT_ERROR = 0;
	/**请求错误*/
	public static final int REQUEST_ERROR = 1;
	/**处理失败*/
	public static final int PROCESS_FAIL = 2;
	/**处理成功 1 */
	public static final int PROCESS_SUCCEED_ONE = 3;
	/**处理成功 2 */
	public static final int PROCESS_SUCCEED_TWO = 4;
	/**处理成功 3 */
	public static final int PROCESS_SUCCEED_THREE = 5;
	/**处理成功 4 */
	public static final int PROCESS_SUCCEED_FOUR = 6;
	/**处理成功 5 */
	public static final int PROCESS_SUCCEED_FIVE = 7;
	
	/**处理成功 6 */
	public static final int PROCESS_SUCCEED_SIX = 8;
	/**处理成功 7 */
	public static final int PROCESS_SUCCEED_SEVEN = 9;
	/**处理成功 8 */
	public static final int PROCESS_SUCCEED_EIGHT = 10;
	
	/**处理成功 9 */
	public static final int PROCESS_SUCCEED_NINE = 11;
	/**处理成功 10 */
	public static final int PROCESS_SUCCEED_TEN = 12;
	/**处理成功 11*/
	public static final int PROCESS_SUCCEED_ELEVEN = 13;
	
	/**处理成功 12*/
	public static final int PROCESS_SUCCEED_TWELEVE = 14;
	/**处理成功 13*/
	public static final int PROCESS_SUCCEED_THIRTEEN = 15;

	/**处理成功 14*/
	public static final int PROCESS_SUCCEED_FOURTEEN = 16;
	
	/**处理成功 15*/
	public static final int PROCESS_SUCCEED_FIFTEEN = 17;
	/**处理成功 16*/
	public static final int PROCESS_SUCCEED_SIXTEEN = 18;
	
	/**过期 */
	public static final int PROCESS_OUT_OF_DATE = 16;
	
	/**下载的 安装包 添加成功 */
	public static final int PROCESS_DOWN_ADD = 8;
	/**取消下载*/
	public static final int PROCESS_DOWN_CANCEL = 9;
	/**下载成功*/
	public static final int PROCESS_DOWN_SUCCESS = 10;
	/**下载失败*/
	public static final int PROCESS_DOWN_FAIL = 11;
	/**文件已经存在 */
	public static final int PROCESS_DOWN_EXIST = 12;
	/** 没有存储 卡 下载错误 */
	public static final int PROCESS_DOWN_NO_SDCARD = 13;
	/** 下载的地址 无效 */
	public static final int PROCESS_DOWN_URL_ERROR = 14;
	/** 本地安装包结果存在 并已经安装过了*/
	public static final int PROCESS_DOWN_APP_INSTALLED = 15;
	
}
