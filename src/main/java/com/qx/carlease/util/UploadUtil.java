/*
 * Sends one file, plus optional text fields, as a multipart/form-data POST on a new thread, and
 * reports progress and the outcome to the single registered listener. Callers get the shared
 * instance, set the listener, then call uploadFile. Because the instance and its listener are
 * shared, setting a new listener changes where earlier uploads still in progress report. The
 * listener hears initUpload with the size, onUploadProcess with running byte counts, then
 * onUploadDone with a result code and either the response body or an error text.
 */
package com.qx.carlease.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传(multipart/form-data),在后台线程中执行,结果通过监听器回调
 */
public class UploadUtil {

	/** 上传成功 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String CHARSET = "UTF-8";
	/**
	 * The timeout applies to both connecting and reading, so a stalled server fails after 15
	 * seconds at each stage.
	 */
	private static final int TIME_OUT = 15 * 1000;

	private static UploadUtil uploadUtil;
	/**
	 * Static and overwritten by every upload, so it reflects whichever upload finished last.
	 */
	private static int requestTime = 0;
	/**
	 * May be null; every callback checks it before use.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public void uploadFile(String filePath, final String fileKey, final String requestURL, final Map<String, String> params) {
		// This check runs on the caller's thread, so the not-exists result reaches the listener
		// synchronously, while every other result comes from the upload thread.
		if (filePath == null || !new File(filePath).exists()) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		final File file = new File(filePath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(file, fileKey, requestURL, params);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params) {
		long start = System.currentTimeMillis();
		// A random UUID as the boundary makes a clash with the file's bytes very unlikely.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Each text field becomes its own part: a boundary line, a disposition header, a blank
			// line, then the value.
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
					sb.append(entry.getValue()).append("\r\n");
				}
			}
			// The file part comes last, with a generic binary content type; its body is streamed
			// from disk below instead of being held in the builder.
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"\r\n");
			sb.append("Content-Type: application/octet-stream\r\n\r\n");
			dos.write(sb.toString().getBytes(CHARSET));

			if (onUploadProcessListener != null) {
				// Sent before any file bytes, so the listener has the total that the later counts
				// run toward.
				onUploadProcessListener.initUpload((int) file.length());
			}
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			int curLen = 0;
			while ((len = is.read(bytes)) != -1) {
				// curLen is cumulative, e.g. a 2500-byte file reports 1024, 2048, then 2500.
				curLen += len;
				dos.write(bytes, 0, len);
				if (onUploadProcessListener != null) {
					onUploadProcessListener.onUploadProcess(curLen);
				}
			}
			is.close();
			// The closing boundary, with two trailing dashes, ends the multipart body.
			dos.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			dos.flush();
			dos.close();

			// getResponseCode waits for the server, so requestTime covers both the send and the
			// server's reply.
			int code = conn.getResponseCode();
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			// Only status 200 counts as success; any other status, redirects included, is reported
			// with its code as text.
			if (code == 200) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((len = input.read(bytes)) != -1) {
					out.write(bytes, 0, len);
				}
				input.close();
				sendMessage(UPLOAD_SUCCESS_CODE, out.toString(CHARSET));
			} else {
				sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败:code=" + code);
			}
			conn.disconnect();
		} catch (Exception e) {
			// Failures also record the elapsed seconds, so getRequestTime covers failed attempts
			// too.
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败:error=" + e.getMessage());
		}
	}

	private void sendMessage(int responseCode, String responseMessage) {
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, responseMessage);
		}
	}

	/**
	 * 上次上传所用的时间(秒)
	 */
	public static int getRequestTime() {
		return requestTime;
	}

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
