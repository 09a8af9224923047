// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/** Answers on the main thread from the cities the backend stand-in serves; others are not found. */
public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		// A set city hides the address here; the Baidu SDK looks the address up within the city.
		String city = option.city != null ? option.city : option.address;
		LatLng found = null;
		if ("芜湖市".equals(city)) {
			found = new LatLng(31.3525, 118.4331);
		} else if ("合肥市".equals(city)) {
			found = new LatLng(31.8206, 117.2272);
		}
		final GeoCodeResult result = new GeoCodeResult(found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
