/*
 * Downloads an APK and reports through a single notification. onStartCommand reads "appname" and
 * "downurl", posts a 0% notice and starts a worker thread. The worker streams the file into
 * app-specific external storage and posts progress and the outcome to a main-looper handler. On
 * success the handler opens the package installer; in either case it then stops the service.
 */
package com.qx.carlease.view.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包, 通知栏显示进度, 下载完成后提示安装
 */
@SuppressWarnings("deprecation")
public class AppUpdateService extends Service {
	private static final String CHANNEL_ID = "app_update";
	/**
	 * Every notify uses this id, so each update replaces the previous notice instead of adding
	 * one.
	 */
	private static final int NOTIFY_ID = 1001;

	private NotificationManager manager;
	private Handler handler;
	private String appName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName = intent.getStringExtra("appname");
		final String downUrl = intent.getStringExtra("downurl");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		handler = new Handler(Looper.getMainLooper());
		// Notification channels exist only from Android 8.0. Low importance posts the updates
		// without sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
		notifyProgress("正在下载", 0);
		// The name comes from the "appname" extra, so a repeat download of the same name
		// overwrites the earlier file.
		final File file = new File(getExternalFilesDir(null), appName + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(downUrl, file);
				// Handler posts run in order, so this result runs after every progress update
				// already queued. The final notice therefore replaces the last percentage.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							notifyProgress("下载完成", 100);
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							notifyProgress("下载失败", -1);
						}
						// Runs after success and after failure alike, ending the service once the
						// result is shown.
						stopSelf();
					}
				});
			}
		}).start();
		// If the process is killed, the system does not restart this service with a null intent.
		return START_NOT_STICKY;
	}

	private boolean download(String downUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 counts as a failure, with no retry.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			// Returns -1 when the server sends no length. The total > 0 check below then skips
			// percentages, so only the start and end notices appear.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				if (total > 0) {
					// done is a long, so done * 100 cannot overflow; for example 4,194,304 of
					// 8,388,608 bytes gives 50.
					final int percent = (int) (done * 100 / total);
					// A notice is posted only when the whole percent rises, at most about 100
					// posts rather than one per 8 KB buffer.
					if (percent > lastPercent) {
						lastPercent = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								notifyProgress("正在下载 " + percent + "%", percent);
							}
						});
					}
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** progress 为 -1 时不显示进度条 */
	private void notifyProgress(String text, int progress) {
		// Android 8.0 and later require the channel id in the builder; older versions use the
		// plain constructor.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(appName).setContentText(text);
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
		}
		manager.notify(NOTIFY_ID, builder.build());
	}
}
