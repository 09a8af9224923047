/*
 * Shows lease points on a Baidu map together with the device's own position. onCreate builds the
 * map, starts a location client whose fixes go to MyLocationListenner, and asks LeaseManager for
 * all lease points. The reply comes back through handlerMessage to inflate, which rebuilds the
 * data rows and has addOverlay draw a marker and a text label for each point. The map view and
 * location client follow the activity lifecycle in onResume, onPause and onDestroy.
 */
package com.qx.carlease.view.activity.lease;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeasePointMapActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView icList;
	private LeaseManager leaseManager;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// UI相关
	private BitmapDescriptor mCurrentMarker;

	// 定位相关
	private LocationClient mLocClient;

	/**
	 * One row per lease point, with keys lat, lng, address and siteCode; rebuilt by inflate on
	 * each successful reply.
	 */
	private ArrayList<HashMap<String, Object>> data;

	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared by the first fix, so the fixes that follow about every second do not pull the map
	 * back while the user pans.
	 */
	private boolean isFirstLoc = true;// 是否首次定位


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_point_map);
		initView();
		initData();
	}


	private void initView() {
		icList = (ImageView) findViewById(R.id.imageView1);
		icList.setOnClickListener(this);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// The listener is registered before start so that the first fix is delivered to it.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is the coordinate type the Baidu map draws in, so the fixes can be placed on the
		// map directly.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a new fix about every 1000 ms.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();


	}


	private void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		// The manager posts its replies to this activity's handler, and they arrive in
		// handlerMessage.
		leaseManager = new LeaseManager(handler);
		leaseManager.findAllLeasePoints(1, UserDataUtil.userId, UserDataUtil.userToken);
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		// Only this reply type is handled here; other messages go to the base class alone.
		case MessageType.PROCESS_SUCCEED_ONE:
			inflate((JSONObject) msg.obj);
			break;
		}
	};


	private void inflate(JSONObject json) {
		// Clearing first makes a repeated reply replace the rows instead of appending to them.
		data.clear();
		try {
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// get keeps the JSON value's own type, and addOverlay casts lat and lng to Double,
				// so the reply must carry them as decimal numbers.
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				map.put("address", jsons.getJSONObject(i).get("site_name"));
				// Both address and siteCode are read from site_name, so the marker title and the
				// text label hold the same name.
				map.put("siteCode", jsons.getJSONObject(i).get("site_name"));
				data.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		addOverlay();
	}

	private void addOverlay() {
		
		if (mBaiduMap != null && mMapView != null) {

			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.btn_positon_tip2);
			CoordinateConverter converter = new CoordinateConverter();
	        converter.from(CoordinateConverter.CoordType.GPS);

			// Each point adds two overlays, a marker and a text label at the same position.
			for (int i = 0; i < data.size(); i++) {
				double lat = (Double) data.get(i).get("lat");
				double lng = (Double) data.get(i).get("lng");
				String address = (String) data.get(i).get("address");
				String siteCode = (String) data.get(i).get("siteCode");
				LatLng sourceLatLng = new LatLng(lat, lng); 
				LatLng desLatLng = sourceLatLng;
				Bundle bundle = new Bundle();
				bundle.putString("id", "1234");
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(desLatLng).icon(bitmap).title(siteCode)
						.extraInfo(bundle);

				// Bold text, size 34, in opaque green (alpha FF), drawn over the marker.
				OverlayOptions txt = new TextOptions().position(desLatLng).text(address).fontSize(34)
						.fontColor(0xFF327F0B).typeface(Typeface.DEFAULT_BOLD);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
				mBaiduMap.addOverlay(txt);
			}

		}
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			// The list icon closes the map and returns to the previous screen.
			finish();
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// 关闭定位
		mLocClient.stop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理

		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理

		mMapView.onPause();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Only the first fix recentres the map; later fixes just move the location marker.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
