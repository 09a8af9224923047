// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Reports a fixed device position in 芜湖市 on the main thread: once on start(), then every scan span (>= 1000 ms) until stop(). */
public class LocationClient {
	public static final double DEVICE_LAT = 31.3525;
	public static final double DEVICE_LNG = 118.4331;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				BDLocation loc = new BDLocation();
				loc.setLatitude(DEVICE_LAT);
				loc.setLongitude(DEVICE_LNG);
				loc.radius = 30f;
				loc.coorType = option.coorType;
				l.onReceiveLocation(loc);
			}
			handler.removeCallbacks(this);
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public String getVersion() {
		// Fixed here, where the real client returns its SDK version.
		return "stand-in";
	}

	/**
	 * The type argument is ignored and the result is always labelled gcj02, whereas the real
	 * method converts to the type asked for.
	 */
	public static BDLocation getBDLocationInCoorType(BDLocation loc, String type) {
		double x = loc.getLongitude() - 0.0065, y = loc.getLatitude() - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
		BDLocation r = new BDLocation();
		r.setLongitude(z * Math.cos(theta));
		r.setLatitude(z * Math.sin(theta));
		r.radius = loc.radius;
		r.coorType = "gcj02";
		return r;
	}
}
