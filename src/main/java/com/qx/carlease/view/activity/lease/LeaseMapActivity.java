/*
 * Shows lease points of a chosen city as markers on a Baidu map and lets the user open a point's
 * cars or navigate to it. Start-up geocodes the city name. The result recenters the map and asks
 * LeaseManager for that city's points, and the reply comes back through handlerMessage, which
 * rebuilds the markers and the data list they index. A marker tap marks it selected, fills the
 * detail panel and stores pos and currentLeasePointLocation, which the order and navigation
 * buttons read. A location client runs alongside and keeps myCurrentLocation for distances,
 * recentering and the route start.
 */
package com.qx.carlease.view.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.VersionInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.L;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.tools.BNDemoGuideActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaseMapActivity extends BaseActivity implements
		BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener,
		View.OnClickListener, OnGetGeoCoderResultListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView city;
	private String currentCityName;
	private ImageView myLocation;
	/**
	 * One map per lease point with keys lat, lng, siteName, useable and id; each marker's "pos"
	 * extra is its index in this list.
	 */
	private List<Map<String, Object>> data;
	private TextView leasePointName;
	private Button leasePointOrder;
	private Button leasePointNavi;
	private TextView leasePointDistance;
	private TextView leasePointCarNum;
	private RelativeLayout container;

	/**
	 * Set by showLeasePointDetail from the tapped point and used as the navigation end.
	 */
	private LatLng currentLeasePointLocation;
	private LocationClient mLocClient;
	/**
	 * The marker now drawn with the selected icon, so the next tap can restore its normal icon; it
	 * is null after a rebuild.
	 */
	private Marker prevSelectedMarker;
	private LatLng myCurrentLocation;
	private String defaultCityName = "芜湖市";
	private GeoCoder mSearch;
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private LeaseManager leaseManager;
	/**
	 * Index into data of the last tapped marker, read by the order button.
	 */
	private int pos;
	private DecimalFormat format = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_map);
		initView();
		initData();
	}

	private void initView() {
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		leasePointName = (TextView) findViewById(R.id.textView3);
		leasePointOrder = (Button) findViewById(R.id.button2);
		leasePointOrder.setOnClickListener(this);
		leasePointDistance = (TextView) findViewById(R.id.textView5);
		leasePointCarNum = (TextView) findViewById(R.id.textView8);
		leasePointNavi = (Button) findViewById(R.id.button1);
		leasePointNavi.setOnClickListener(this);
		city = (TextView) findViewById(R.id.textView2);
		city.setOnClickListener(this);
		myLocation = (ImageView) findViewById(R.id.imageView3);
		myLocation.setOnClickListener(this);
		container = (RelativeLayout) findViewById(R.id.container);
		container.setVisibility(View.GONE);
	}

	private void initData() {
		currentCityName = defaultCityName;
		city.setText(defaultCityName + " >");
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setMyLocationEnabled(true);
		// Location updates keep repeating at the scan span until onDestroy stops the client.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(30000);// 设置位置更新频率
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner());
		mLocClient.setLocOption(option);
		mLocClient.start();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// The geocode result starts the chain updateMapCenter, then requestLeasePointList, then
		// handlerMessage.
		searchPointWithCityName(defaultCityName);
		// data and leaseManager are created after the geocode call. The geocode result is
		// delivered later as a callback, so requestLeasePointList and updateMapLeasePoint still
		// find them set.
		data = new ArrayList<>();
		leaseManager = new LeaseManager(handler);

		Log.d("specter", "bdmap:" + VersionInfo.getApiVersion());
		Log.d("specter",
				"bdmap_navi:" + com.baidu.navisdk.VersionInfo.getApiVersion());
		Log.d("specter", "bdmap_location:" + mLocClient.getVersion());
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id among the four views that initView gave this listener.
		if (v.getId() == city.getId()) {
			container.setVisibility(View.GONE);
			// Request code 1 is matched in onActivityResult. The panel is hidden because a new
			// city replaces the points.
			Intent it = new Intent(LeaseMapActivity.this, CityListActivity.class);
			it.putExtra("type", "lease");
			startActivityForResult(it, 1);
		} else if (v.getId() == myLocation.getId()) {
			// myCurrentLocation stays null until the first location fix arrives; until then the
			// button does nothing.
			if (myCurrentLocation != null) {
				updateMapCenter(myCurrentLocation);
			}
		} else if (v.getId() == leasePointOrder.getId()) {
			Intent it = new Intent(LeaseMapActivity.this, CarListActivity.class);
			// String.valueOf turns whatever JSON type id and siteName hold into text.
			it.putExtra("siteId", String.valueOf(data.get(pos).get("id")));
			it.putExtra("siteName",
					String.valueOf(data.get(pos).get("siteName")));
			startActivity(it);
		} else if (v.getId() == leasePointNavi.getId()) {
			laucherNavi();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city picker's reply is handled; a reply with no data or no city keeps the
		// current city.
		if (requestCode == 1 && data != null) {
			String cityName = data.getStringExtra("city");
			if (cityName != null) {
				currentCityName = cityName;
				city.setText(currentCityName + " >");
				searchPointWithCityName(currentCityName);
			}
		}
	}

	/**
	 * Moves the map, then reloads the points for currentCityName, so the my-location button also
	 * refreshes the markers.
	 */
	private void updateMapCenter(LatLng centerPoint) {
		MapStatusUpdate update = MapStatusUpdateFactory
				.newLatLng(centerPoint);
		baiduMap.animateMapStatus(update);
		requestLeasePointList(currentCityName);
	}

	private void searchPointWithCityName(String cityName) {
		// The city name serves as both city and address, so the result is the city's own location.
		mSearch.geocode(new GeoCodeOption().city(cityName).address(cityName));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null or failed result the map stays put and no points are requested.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			updateMapCenter(result.getLocation());
		} else {
			T.showLong(LeaseMapActivity.this, "抱歉,没有找到结果");
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	/**
	 * Receives each fix from mLocClient, draws the my-location dot and stores the position.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are dropped once the map view is gone.
			if (location == null || mapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			L.d("坐标类型: " + location.getCoorType() + "long: "
					+ locData.longitude + " lat: " + locData.latitude);
			// Kept as a plain LatLng for distances, recentering and navigation.
			myCurrentLocation = new LatLng(location.getLatitude(),
					location.getLongitude());
		}
	}

	public void laucherNavi() {
		// no location fix or no lease point selected yet
		if (myCurrentLocation == null || currentLeasePointLocation == null) {
			return;
		}
		L.d("我的位置:" + (int) (myCurrentLocation.longitude * 100000) + " : "
				+ (int) (myCurrentLocation.latitude * 100000));
		L.d("选择的租赁点位置:"
				+ (int) (currentLeasePointLocation.longitude * 100000) + ":"
				+ (int) (currentLeasePointLocation.latitude * 100000));
		// Both ends go from the map's bd09ll coordinates to GCJ-02 through the location client
		// before they become route nodes declared GCJ02.
		BDLocation s = new BDLocation();
		s.setLongitude(myCurrentLocation.longitude);
		s.setLatitude(myCurrentLocation.latitude);
		s = LocationClient.getBDLocationInCoorType(s, "bd09ll2gcj");
		BNRoutePlanNode sNode = new BNRoutePlanNode(s.getLongitude(),
				s.getLatitude(), "我的位置", null,
				BNRoutePlanNode.CoordinateType.GCJ02);
		BDLocation d = new BDLocation();
		d.setLongitude(currentLeasePointLocation.longitude);
		d.setLatitude(currentLeasePointLocation.latitude);
		d = LocationClient.getBDLocationInCoorType(d, "bd09ll2gcj");
		BNRoutePlanNode eNode = new BNRoutePlanNode(d.getLongitude(),
				d.getLatitude(), "租赁点", null,
				BNRoutePlanNode.CoordinateType.GCJ02);
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// The listener keeps the start node so the guide screen can receive it.
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
					new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * Gets the route-plan outcome. On success it opens the guide screen with the start node under
	 * ROUTE_PLAN_NODE and type lease; failure is ignored.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(LeaseMapActivity.this,
					BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE,
					mBNRoutePlanNode);
			intent.putExtras(bundle);
			intent.putExtra("type", "lease");
			startActivity(intent);

		}

		@Override
		public void onRoutePlanFailed() {
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (prevSelectedMarker != null) {
			// Restores the previous marker's icon from its current "useable" count. The marker is
			// forgotten when the overlays and data are rebuilt, so its "pos" is an index into data.
			if ((Integer) data.get(
					prevSelectedMarker.getExtraInfo().getInt("pos")).get(
					"useable") > 0) {
				prevSelectedMarker
						.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_lease_point_has_car));
			} else {
				prevSelectedMarker
						.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_lease_point_no_car));
			}
		}
		marker.setIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_lease_point_selected_car));
		prevSelectedMarker = marker;
		// pos comes from the Bundle attached in updateMapLeasePoint.
		pos = marker.getExtraInfo().getInt("pos");
		showLeasePointDetail(pos);
		// Returning true marks the tap as handled.
		return true;
	}

	private void showLeasePointDetail(int dataPos) {
		// Fills the panel from the entry at dataPos and sets currentLeasePointLocation for
		// navigation.
		HashMap<String, Object> map = (HashMap<String, Object>) data
				.get(dataPos);
		container.setVisibility(View.VISIBLE);
		leasePointName.setText((String) map.get("siteName"));
		currentLeasePointLocation = new LatLng((Double) map.get("lat"),
				(Double) map.get("lng"));
		// DistanceUtil gives metres, so 1500 m divided by 1000 is 1.5, formatted as 1.50公里.
		leasePointDistance
				.setText(format.format(DistanceUtil.getDistance(
						myCurrentLocation, currentLeasePointLocation) / 1000)
						+ "公里");
		leasePointCarNum.setText(String.valueOf(map.get("useable")) + "辆");
	}

	@Override
	public void onMapClick(LatLng point) {

	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view, stops location updates and frees the geocoder.
		mapView.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to follow the activity's resume and pause.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	private void requestLeasePointList(String cityName) {
		// The reply arrives later in handlerMessage as PROCESS_SUCCEED_ONE.
		leaseManager.findAllLeasePoint(app.userData.userId, cityName,
				app.userData.userToken);
	}

	private void updateMapLeasePoint(JSONObject json) {
		// Old markers and data are dropped together, so each new marker's pos stays a valid index
		// into the new data.
		baiduMap.clear();
		prevSelectedMarker = null;
		// The detail panel's position pointed into the old data.
		container.setVisibility(View.GONE);
		data.clear();
		// A JSON error stops parsing; points read before it are still drawn.
		try {
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				map.put("siteName", jsons.getJSONObject(i).get("site_name"));
				map.put("useable", jsons.getJSONObject(i).get("useable"));
				map.put("id", jsons.getJSONObject(i).get("id"));
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Two icons are made once and shared by all markers of this rebuild.
		BitmapDescriptor hasCarIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_lease_point_has_car);
		BitmapDescriptor noCarIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_lease_point_no_car);
		for (int i = 0; i < data.size(); i++) {
			Double lat = (Double) data.get(i).get("lat");
			Double lng = (Double) data.get(i).get("lng");
			String siteCode = (String) data.get(i).get("siteCode");
			LatLng sourceLatLng = new LatLng(lat, lng);
			Bundle bundle = new Bundle();
			// The Bundle carries the index i, which onMarkerClick and onClick use to find the
			// point.
			bundle.putInt("pos", i);
			OverlayOptions option;
			// Points with useable above zero get the has-car icon and the rest get the no-car
			// icon, matching the restore rule in onMarkerClick.
			if (((Integer) data.get(i).get("useable")) > 0) {
				option = new MarkerOptions().position(sourceLatLng)
						.icon(hasCarIcon).title(siteCode).extraInfo(bundle);
			} else {
				option = new MarkerOptions().position(sourceLatLng)
						.icon(noCarIcon).title(siteCode).extraInfo(bundle);
			}
			baiduMap.addOverlay(option);
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		// Only PROCESS_SUCCEED_ONE is acted on here; other types reach the base class only.
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			updateMapLeasePoint((JSONObject) msg.obj);
			break;
		}
	}
}
