/*
 * Displays charging points for a city as map markers, lets the user pick a free port and book it,
 * or start navigation to the point. Startup wires the views, starts periodic device location,
 * geocodes the default city to centre the map and requests the city's point list. Server replies
 * arrive in handlerMessage: the first type draws markers, each carrying its point's data in a
 * Bundle; the second fills the port strip; the third confirms a booking. A marker tap copies its
 * Bundle into fields, requests that point's ports and opens the panel. A port tap records the
 * chosen port, and the order button sends these shared fields together. Picking a city in another
 * screen geocodes it, which recentres the map and reloads the points.
 */
package com.qx.carlease.view.activity.charge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qx.carlease.R;
import com.qx.carlease.manager.NewChargeManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.lease.CityListActivity;
import com.qx.carlease.view.activity.tools.BNDemoGuideActivity;
import com.qx.carlease.view.adapter.ChargePortListAdapter;
import com.qx.carlease.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for marker and map taps, port taps from the adapter, button clicks and
 * geocode results. All state passes between these callbacks through the fields below.
 */
public class ChargeMapActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener,BaiduMap.OnMapClickListener,
                                                               ChargePortListAdapter.OnPortClickListener,View.OnClickListener,OnGetGeoCoderResultListener{

	private MapView mapView;
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private BaiduMap baiduMap;
	private LinearLayout portContainer;
	private LinearLayout operatorContainer;
	private HorizontalListView list;
	private ChargePortListAdapter adapter;
	private ArrayList<HashMap<String,Object>> data;
	private NewChargeManager newChargeManager;
	/**
	 * Set only in onMarkerClick from the tapped marker's Bundle, so they always describe the last
	 * tapped point; reqChargingPointOrder sends them.
	 */
	private String factoryNo;
	private String deviceNo;
	private String siteCode;
	private String merchantId;
	private String status;
	/**
	 * Name of the port chosen in OnPortClick; sent as the port in the booking request.
	 */
	private String chargePara;
	private String defaultCityName = "芜湖市";
	private String currentCityName;
	private LocationClient mLocClient;
	private GeoCoder mSearch;
	/**
	 * Gates the order button. Reset whenever the panel opens or the port list reloads, so a port
	 * from an earlier point cannot be booked.
	 */
	private boolean hasPortSelected = false;
	private Button orderButton;
	private Button naviButton;
	/**
	 * Stays null until the first location fix; the navigation button and the recentre button both
	 * check it.
	 */
	private LatLng myCurrentLocation;
	private LatLng currentChargePointLocation;
	private ImageView myLocation;
	private ImageView chargeImg;
	private String imgUrl;
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Kept so its normal icon can be restored when a different marker is tapped.
     */
    private Marker prevSelectedMarker;
    private TextView city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		initView();
		initData();
	}

	private void initView(){
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		list = (HorizontalListView) findViewById(R.id.charge_port_list);
		portContainer = (LinearLayout) findViewById(R.id.port_container);
		operatorContainer = (LinearLayout) findViewById(R.id.charge_operator);
		orderButton = (Button) findViewById(R.id.button1);
		naviButton = (Button) findViewById(R.id.button2);
		orderButton.setOnClickListener(this);
		naviButton.setOnClickListener(this);
		chargeImg = (ImageView) findViewById(R.id.charge_image);
		city = (TextView) findViewById(R.id.textView2);
		city.setOnClickListener(this);
		myLocation = (ImageView) findViewById(R.id.imageView2);
		myLocation.setOnClickListener(this);
		closeContainer();
	}
	
	private void initData(){
		currentCityName = defaultCityName;
		city.setText(defaultCityName+" >");
		baiduMap = mapView.getMap();
		// 设置地图标记点击监听事件
		baiduMap.setOnMarkerClickListener(this);
		// 设置地图点击事件监听
		baiduMap.setOnMapClickListener(this);
		// 设置地图类型
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new MyLocationListenner());
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // Requests a new fix every 30000 ms. Each fix updates the location dot and
        // myCurrentLocation.
        option.setScanSpan(30000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // The bd09ll coordinate type matters because laucherNavi converts these coordinates with
        // "bd09ll2gcj", which expects bd09ll input.
        mLocClient.setLocOption(option);
        mLocClient.start();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        //以芜湖为初始中心点
        searchPointWithCityName(defaultCityName);
        Log.d("baidu", "bdmap:"+VersionInfo.getApiVersion());
        Log.d("baidu", "bdmap_navi:"+com.baidu.navisdk.VersionInfo.getApiVersion());
        Log.d("baidu", "bdmap_location:"+mLocClient.getVersion());
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new ChargePortListAdapter(this, data);
		adapter.setOnPortListener(this);
		list.setAdapter(adapter);
		initImageData();
		newChargeManager = new NewChargeManager(handler);
		// The default city's list is requested here and again when its geocode succeeds and
		// updateMapCenter runs. Every request in this class passes "1" as the status.
		reqChargingPointList(currentCityName,"1");
	}
	
	
	
	/**
	 * 图片加载
	 */
	private void initImageData(){
		// The same placeholder drawable is used while loading, for an empty URI and on failure, so
		// a point without an image still shows something. RGB_565 uses 2 bytes per pixel instead
		// of 4.
		options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.stake_default_img)
	    .showImageForEmptyUri(R.drawable.stake_default_img)
	    .showImageOnFail(R.drawable.stake_default_img)
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
		// Disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes. LIFO processing loads the most
		// recently requested image first.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
        this)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .diskCacheSize(50 * 1024 * 1024)
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs();

// Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
        imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * All four listener callbacks are empty; what appears during loading and on failure comes only
	 * from the placeholders in options.
	 */
	private void loadImage(String imageUrl,ImageView imgView){
        imageLoader.displayImage(imageUrl, imgView, options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String uri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String uri, View view,
					Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled(String uri, View view) {
				
			}
		});
	}
	
	/**
	 * 更新地图中心点，并更新充电点列表
	 * @param centerPoint
	 */
	private void updateMapCenter(LatLng centerPoint){
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(centerPoint); 
	    baiduMap.animateMapStatus(u);
	    // The list request uses currentCityName, not centerPoint, so recentring on the user's own
	    // location reloads the current city's points.
	    reqChargingPointList(currentCityName,"1");//更新充电点列表
	}
	/**
	 * 通过城市中文名称获得中心点
	 * @param cityName
	 */
	private void searchPointWithCityName(String cityName){
		// The city name is passed as both city and address, so the city itself is geocoded. The
		// result arrives asynchronously in onGetGeoCodeResult.
		mSearch.geocode(new GeoCodeOption().city(cityName).address(cityName));
	}
	/**
	 * 百度地图API中有关Geocoder//根据地址名称或名称定位的回调函数
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null or failed result the map keeps its position and no point list is requested.
		if (result == null
		        || result.error != SearchResult.ERRORNO.NO_ERROR) {
		    T.showLong(this, "抱歉,没有找到结果");
		    return;
		}
		updateMapCenter(result.getLocation());
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
	}
	private void closeContainer(){
		portContainer.setVisibility(View.GONE);
		operatorContainer.setVisibility(View.GONE);
	}
	private void openContainer(){
		portContainer.setVisibility(View.VISIBLE);
		operatorContainer.setVisibility(View.VISIBLE);
		// Reads the status set by onMarkerClick just before this call. Only a point whose status
		// is "正常" shows the order button.
		if(status.equals("正常")){
			orderButton.setVisibility(View.VISIBLE);
		}else{
			orderButton.setVisibility(View.GONE);
		}
		hasPortSelected = false;
	}
	
	/**
	 * 请求充电地点列表
	 * @param cityName
	 * @param status
	 */
	private void reqChargingPointList(String cityName,String status){
		// The reply arrives in handlerMessage as PROCESS_SUCCEED_ONE and becomes markers.
		newChargeManager.queryChargingPointListByCity(cityName,status, app.userData.userId,app.userData.userToken);
	}
	/**
	 * 请求充电点详情
	 * @param factoryNo
	 */
	private void reqChargingPointDetails(String factoryNo){
		// The reply arrives as PROCESS_SUCCEED_TWO and replaces the port list.
		newChargeManager.queryChargingPointDetails(factoryNo, app.userData.userId,app.userData.userToken);
	}
	/**
	 * 预约接口
	 */
	private void reqChargingPointOrder(){
		// Combines the tapped marker's fields with chargePara from the port tap. The reply arrives
		// as PROCESS_SUCCEED_THREE.
		newChargeManager.orderChargingPoint(siteCode, factoryNo, deviceNo, chargePara, merchantId,app.userData.userId,app.userData.userToken);
	}
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch(msg.what){
		case MessageType.PROCESS_SUCCEED_ONE:
			// Removes every existing marker so a new list fully replaces the old one.
			baiduMap.clear();
			JSONObject obj = ((JSONObject)msg.obj);
			try {
				 // Both icons are created once and shared by every marker drawn in the loop.
				 BitmapDescriptor hasNetIcon = BitmapDescriptorFactory.fromResource(R.drawable.charge_has_net);
				 BitmapDescriptor noNetIcon = BitmapDescriptorFactory.fromResource(R.drawable.charge_no_net);
					JSONArray array = obj.getJSONArray("list");
					for(int i=0;i<array.length();i++){
						JSONObject charge = array.getJSONObject(i);
						double lng = charge.getDouble("lng");
						double lat = charge.getDouble("lat");
						LatLng chargeLatLng = new LatLng(lat,lng); 
						//生成一个图标
						MarkerOptions option = new MarkerOptions()
					    .position(chargeLatLng);
						// The marker icon follows the point's status: "正常" gets charge_has_net,
						// any other value gets charge_no_net.
						if(charge.getString("status").equals("正常")){
							option.icon(hasNetIcon);
						}else{
							option.icon(noNetIcon);
						}
						//获取添加的 marker 之后可对其进行操作
					    Marker marker = (Marker) (baiduMap.addOverlay(option));
						// 区分标记
						Bundle bundle = new Bundle();
						// onMarkerClick reads these keys back, so the names must stay in step. The
						// JSON key "site_code" is stored under "siteCode".
						bundle.putString("factoryNo",charge.getString("factoryNo"));
						bundle.putString("siteCode", charge.getString("site_code"));
						bundle.putString("deviceNo", charge.getString("deviceNo"));
						bundle.putString("merchantId", charge.getString("merchantId"));
						bundle.putString("imgUrl", charge.getString("imgUrl"));
						bundle.putString("status", charge.getString("status"));
					    marker.setExtraInfo(bundle);
					   
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MessageType.PROCESS_SUCCEED_TWO:
			// Ports are replaced, not appended, and each starts unselected. hasPortSelected is
			// reset to match.
			data.clear();
			try {
				JSONArray array = ((JSONObject)msg.obj).getJSONArray("list");
				for(int i=0;i<array.length();i++){
					JSONObject port = array.getJSONObject(i);
					HashMap<String,Object> map = new HashMap<String,Object>();
					map.put("currents", port.getString("currents"));
					map.put("name", port.getString("name"));
					map.put("memo", port.getString("memo"));
					map.put("status", port.getString("status"));
					map.put("isSelected", false);
					data.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetInvalidated();
			hasPortSelected = false;
			break;
		case MessageType.PROCESS_SUCCEED_THREE:
			Toast.makeText(this, "预约成功", Toast.LENGTH_SHORT).show();
			// Asks again for the same point's ports, so the port list reflects the booking through
			// PROCESS_SUCCEED_TWO.
			reqChargingPointDetails(factoryNo);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Besides the map, location updates are stopped and the geocoder is released here.
		mapView.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	/**
	 * Each fix moves the location dot and stores the position used for navigation and recentring.
	 * The direction is always 100.
	 */
	public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            myCurrentLocation = new LatLng(location.getLatitude(),
            		location.getLongitude());
        }
	}
	
	/**
	 * 发起路线规划
	 */
	public void laucherNavi() {
		// Both endpoints are converted from bd09ll to GCJ-02 because the route nodes declare
		// CoordinateType.GCJ02.
		BDLocation s = new BDLocation();
		s.setLongitude(myCurrentLocation.longitude);
		s.setLatitude(myCurrentLocation.latitude);
		s = LocationClient.getBDLocationInCoorType(s, "bd09ll2gcj");
	    BNRoutePlanNode sNode = new BNRoutePlanNode(s.getLongitude(),s.getLatitude(),"我的位置",null,BNRoutePlanNode.CoordinateType.GCJ02);
	    BDLocation d = new BDLocation();
	    d.setLongitude(currentChargePointLocation.longitude);
	    d.setLatitude(currentChargePointLocation.latitude);
	    d=LocationClient.getBDLocationInCoorType(d, "bd09ll2gcj");
	    BNRoutePlanNode eNode = new BNRoutePlanNode(d.getLongitude(),d.getLatitude(),"租赁点",null,BNRoutePlanNode.CoordinateType.GCJ02);
	    
	    if (sNode != null && eNode != null) {
	        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
	        list.add(sNode);
	        list.add(eNode);
	        // The start node comes first and the destination second. The listener keeps the start
	        // node for the guide screen.
	        BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
	    }
	}
	/**
	 * When route planning succeeds, opens BNDemoGuideActivity with the start node and type
	 * "charge". A failed plan does nothing.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(ChargeMapActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			intent.putExtra("type", "charge");
            startActivity(intent);

		}

		@Override
		public void onRoutePlanFailed() {
			
		}

	}

	
	
	/**
	 * 地图标记点被点击
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The previous marker's icon is restored from the status stored in its Bundle before the
		// new marker gets the selected icon.
		if(prevSelectedMarker!=null){
			if(prevSelectedMarker.getExtraInfo().getString("status").equals("正常")){
				prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.charge_has_net));
			}else{
				prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.charge_no_net));
			}
		}
		marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_charge_selected));
		prevSelectedMarker = marker;
		Bundle bundle = marker.getExtraInfo();
	    factoryNo = bundle.getString("factoryNo");
	    deviceNo = bundle.getString("deviceNo");
	    siteCode = bundle.getString("siteCode");
	    imgUrl = bundle.getString("imgUrl");
	    status = bundle.getString("status");
	    merchantId = bundle.getString("merchantId");
	    // Used as the navigation destination by laucherNavi.
	    currentChargePointLocation = marker.getPosition();
	    reqChargingPointDetails(factoryNo);
	    loadImage(imgUrl, chargeImg);
		// Runs after status is set, because openContainer reads status to decide whether to show
		// the order button.
		openContainer();
		// Returning true marks the tap as handled.
		return true;
	}
	/**
	 * 地图点被点击
	 */
	@Override
	public void onMapClick(LatLng latLng) {
	}
	/**
	 * 地图兴趣点被点击
	 */
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		// Returning true marks point-of-interest taps as handled, and they do nothing else.
		return true;
	}
	/**
	 * 除空闲外的点击都无效
	 */
	@Override
	public void OnPortClick(int item,boolean isSelected, String status, String name,String pos,String grooveNo) {
		Log.d("specter", item+":"+isSelected+":"+status+":"+name);
		// Only an unselected port whose status is "空闲" can be chosen. All rows are cleared first,
		// so at most one row is selected. Example: tapping free row 1 of rows 0–2 sets row 1 true
		// and rows 0 and 2 false, and chargePara becomes row 1's name. Tapping the selected row
		// again changes nothing.
		if(status.equals("空闲")&&!isSelected){
			for(int i=0;i<data.size();i++){
				data.get(i).put("isSelected", false);
			}
			data.get(item).put("isSelected", true);
			hasPortSelected = true;
			chargePara = name;
		}
		// The list is redrawn on every tap, even when no selection changed.
		adapter.notifyDataSetInvalidated();
	}
	@Override
	public void onClick(View v) {
		// button1 books the selected port and button2 starts navigation. Each checks its
		// precondition and shows a toast instead when it is not met.
		if(v.getId()==R.id.button1){
			if(!hasPortSelected){
				Toast.makeText(this, "请选择合适的充电口", Toast.LENGTH_SHORT).show();
			}else{
				reqChargingPointOrder();
			}
		}else if(v.getId()==R.id.button2){
			if(currentChargePointLocation==null||myCurrentLocation==null){
				Toast.makeText(this, "路径规划失败,请重试!", Toast.LENGTH_SHORT).show();
			}else{
				laucherNavi();
			}
		}else if(v.getId()==city.getId()){
			// The panel is hidden before the city picker opens. Request code 1 is matched in
			// onActivityResult.
			closeContainer();
			Intent it = new Intent(this,CityListActivity.class);
			it.putExtra("type","charge");
			startActivityForResult(it, 1);
		}else if(v.getId()==myLocation.getId()){
			// 尚未定位成功时不移动地图
			if(myCurrentLocation!=null){
				updateMapCenter(myCurrentLocation);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request code 1 with a returned "city" extra. currentCityName is set before
		// geocoding, so the recentre that follows requests the new city's points.
		if(requestCode==1&&data!=null){
			String cityName = data.getStringExtra("city");
			if(cityName!=null){
				currentCityName = cityName;
				city.setText(currentCityName+" >");
				searchPointWithCityName(currentCityName);
			}
		}
	}

}
