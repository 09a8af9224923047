/*
 * Sends form-encoded POST requests and returns the response body as a string, or a small JSON
 * error object when the body is empty or the request throws. post builds the request, logs the URL
 * and parameter names with every value masked, and runs it through one shared client. It then
 * unpacks gzip bodies and decodes them as UTF-8. getHttpClient builds that client lazily and only
 * once, under a lock, over a thread-safe pooled connection manager, so all callers share its
 * connections. getExcetionInfo wraps a message into the error JSON that callers receive in place
 * of server data.
 */
package com.qx.carlease.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class MyHttpClient {
	
	/**
	 * These messages go either into the info field of the error JSON or into the log.
	 */
	public static final String SERVER_APPLICATION_ERROR = "服务器程序出现异常,请重试";
	public static final String CONNECTION_TIME_OUT_INFO = "连接服务器超时,检查网络设置";
	public static final String GET_DATA_FAIL_INFO = "获取数据失败,请重试";
	public static final String CONNECTION_FAIL_INFO = "请求服务器失败,请检查网络";
	public static final String UKNOW_FAIL_INFO = "程序出现异常,请重试";
	
	//http连接超时的设置
	public static final int TIME_OUT =4*1000;   //从连接池中取连接的超时时间  
    /**
     * Values are in milliseconds and are applied only when getHttpClient first builds the shared
     * client.
     */
    public static final int CONNECTION_TIME_OUT = 15 * 1000; //设置连接超时15秒钟  
    public static final int SO_TIME_OUT = 40 * 1000; //设置等待数据超时40秒钟  
	
	private static final String CHARSET = "UTF-8";
	private static final String TAG = "specter";
	/**
	 * Stays null until the first getHttpClient call and is then reused; it is assigned only inside
	 * that synchronized method.
	 */
	private static HttpClient myHttpClient; 
	
	private static final String AGENT_INFO =  "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83)AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
	
	private MyHttpClient(){}
	
	/**
	 * Never returns null: a non-empty body is returned as is, a null or empty body gives the
	 * GET_DATA_FAIL_INFO JSON, an encoding or protocol exception gives UKNOW_FAIL_INFO, and any
	 * other IOException gives CONNECTION_TIME_OUT_INFO.
	 */
	public static String post(String path , ArrayList<NameValuePair> params ){
		long start = System.currentTimeMillis();
		
		UrlEncodedFormEntity entity;
		String result;
		
		try 
		{
			// Parameter values are percent-encoded as UTF-8; the parameter list must not be null.
			entity = new UrlEncodedFormEntity(params,CHARSET);
			Log.e(TAG,"--------------------------网络请求开始------------------------------------" );
			Log.i(TAG,"------客户端请求URL------");
			Log.i(TAG,path);
			HttpPost httpPost = new HttpPost(path);
			// This header is paired with the gzip check below; without that check a compressed
			// body would be decoded as raw bytes.
			httpPost.addHeader("Accept-Encoding","gzip");
			httpPost.setEntity(entity);
			HttpClient httpClient =  getHttpClient();
			
			Log.i(TAG,"------客户端请求参数信息------");
			StringBuffer requestStr = new StringBuffer();
			requestStr.append(path);
			requestStr.append("?");
			// The loop logs only names, with values replaced by ***; for example, the names a and
			// b with path p give "p?a=***&b=***", with no "&" after the last one.
			for (int i = 0; i < params.size(); i++)
			{
				requestStr.append(params.get(i).getName() + "=***");
			 	if(i != params.size() -1)
				{
					requestStr.append("&");
				}
			 	Log.i(TAG,params.get(i).getName());
			}
			Log.i(TAG,"------客户端请求详细------");
			Log.i(TAG,requestStr.toString());
			
			// 发送http请求,并获取服务器返回应答实体内容
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			int coed = httpResponse.getStatusLine().getStatusCode();
			Log.i(TAG,"------服务器返回的状态码-----");
			Log.i(TAG,"状态码: " + coed + " ");
			
			// A status other than 200 is only logged; the body is still read and returned as if
			// the request had succeeded.
			if(coed != 200) 
			{
				Log.e(TAG, SERVER_APPLICATION_ERROR);
			}
			
			HttpEntity httpEntity = httpResponse.getEntity();
			// A missing entity leaves result null, which the empty-body branch below turns into
			// error JSON.
			if (httpEntity == null) 
			{
				 result = null;
			}
			else 
			{
				// The request asks for gzip, so a compressed body is unpacked before it is read.
				Header encoding = httpEntity.getContentEncoding();
				if (encoding != null && encoding.getValue().contains("gzip"))
				{
					// Length -1 marks the unpacked stream's size as unknown, because the
					// compressed length does not apply to the decompressed data.
					httpEntity = new InputStreamEntity(new GZIPInputStream(httpEntity.getContent()), -1);
				}
				result = EntityUtils.toString(httpEntity,CHARSET);
			}
			
			Log.i(TAG,"-----服务器返回的json格式字符串-----");
			// Returning here means callers never see null or an empty string, only server text or
			// error JSON.
			if(result != null  && !result.equals(""))
			{
				Log.i(TAG,result);
				Log.i(TAG,"-----请求耗时-----");
				Log.i(TAG,(System.currentTimeMillis() - start) + " ms" );
				Log.e(TAG,"--------------------网络请求结束-----------------------------------" );
			}
			else
			{
				Log.i(TAG,"服务器返回为null或者空,由异常转换返回对应的json.");
				Log.i(TAG,"-----请求耗时-----");
				Log.i(TAG,(System.currentTimeMillis() - start) + " ms" );
				Log.e(TAG,"--------------------网络请求结束-----------------------------------" );
				return getExcetionInfo(GET_DATA_FAIL_INFO);
			}
			
		}
		catch (UnsupportedEncodingException e) 
		{
			Log.d(TAG,"-----编码异常-----");
			Log.d(TAG,"异常信息:" + e.getMessage());
			Log.d(TAG,"--------------------网络请求结束-----------------------------------" );
			result = getExcetionInfo(UKNOW_FAIL_INFO);
		}
		catch (ClientProtocolException e) 
		{
			Log.d(TAG,"-----协议异常-----");
			Log.d(TAG,"异常信息:" + e.getMessage());
			Log.d(TAG,"--------------------网络请求结束-----------------------------------" );
			result = getExcetionInfo(UKNOW_FAIL_INFO);
		}
		catch (IOException e) 
		{
			Log.d(TAG,"-----数据读取异常-----");
			Log.d(TAG,"异常信息:" + e.getMessage());
			Log.d(TAG,"--------------------网络请求结束-----------------------------------" );
			result = getExcetionInfo(CONNECTION_TIME_OUT_INFO);
		}
		
		return result;
	}
	
	/**
	 * Synchronized so that two threads making their first call cannot each build a client and
	 * overwrite myHttpClient.
	 */
	private static synchronized HttpClient getHttpClient() 
	{
	    if (null == myHttpClient) 
	    {
	        HttpParams params = new BasicHttpParams(); 
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, CHARSET);
	        // With expect-continue on, the client sends an Expect: 100-continue header and waits
	        // for the server before sending the form body.
	        HttpProtocolParams.setUseExpectContinue(params, true);
	        HttpProtocolParams.setUserAgent(params,AGENT_INFO);
	        
	        //超时设置  
	        /* 连接超时 */  
	        HttpConnectionParams.setConnectionTimeout(params,CONNECTION_TIME_OUT );  
	        /* 读取数据超时 */
	        HttpConnectionParams.setSoTimeout(params,SO_TIME_OUT );  
	        // Passing false keeps Nagle's algorithm enabled on these sockets.
	        HttpConnectionParams.setTcpNoDelay(params,false );
	        // Pooled connections are checked before reuse, so a connection the server has closed
	        // is not handed to a new request.
	        HttpConnectionParams.setStaleCheckingEnabled(params, true);
	        /* 从连接池中取连接的超时时间 */  
	        ConnManagerParams.setTimeout(params, TIME_OUT);  
	        
	        //设置支持http以及https
	        SchemeRegistry schReg = new SchemeRegistry();
	        // Only http on port 80 and https on port 443 are registered, so a URL with any other
	        // scheme cannot be executed by this client.
	        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	        // A thread-safe manager is needed because this single client is shared by every thread
	        // that calls post.
	        ThreadSafeClientConnManager conMgr =  new ThreadSafeClientConnManager(params, schReg);
	        
	        myHttpClient = new DefaultHttpClient(conMgr, params);
	    }

	    return myHttpClient; 
	}
	
	/*
	 * 自己构造异常或者返回码的信息,包含请求码和服务器提示信息
	 */
	private static String getExcetionInfo(String info)
	{
		// For example, getExcetionInfo("X") yields {"msg":{"info":"X","code":0,"success":false}}.
		return "{\"msg\":{"
				+ "\"info\":" + "\"" + info + "\","
				+ "\"code\":" +  "0,"
				+ "\"success\":" + "false"
				+ "}"
		+ "}";
	}
}
