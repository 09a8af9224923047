/*
 * Lists the cities that have lease or charge points, chosen by the "type" intent extra, and
 * returns the tapped city to the calling screen. initData sends the city request for that type,
 * and the reply comes back through handlerMessage to inflat, which rebuilds the whole list.
 * Pull-to-refresh resends the same request.
 */
package com.qx.carlease.view.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.LeasePointCityListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	private XListView list;
	private LeaseManager leaseManager;
	private ArrayList<HashMap<String, Object>> data;
	private LeasePointCityListAdapter adapter;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_point_city_list);
		
		// Expected to be "lease", "charge" or "stop"; "stop" sends no request, so the list stays
		// empty.
		type = getIntent().getStringExtra("type");
		
		initView();
		
		initData();
		
	}
	
	private void initView(){
		list = (XListView)findViewById(R.id.pullRefreshAndLoadMoreListView1);
		
		// Load-more is off because the city list is fetched in one request with no paging.
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
	}
	
	private void initData(){
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new LeasePointCityListAdapter(this, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		leaseManager = new LeaseManager(handler);
		if (type.equals("lease")) {
			leaseManager.findAllLeasePointCity(app.userData.userId, app.userData.userToken);
		}else if (type.equals("charge")) {
			leaseManager.findAllChargePointCity(app.userData.userId, app.userData.userToken);
		}else if (type.equals("stop")) {
			
		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			inflat((JSONObject) msg.obj);
			break;
		}
	}

	/**
	 * Stops the refresh spinner when a request fails, so a failed pull-to-refresh does not leave
	 * it spinning.
	 */
	protected void failCallBack() {
		super.failCallBack();
		list.stopRefresh();
	}

	@Override
	public void onRefresh() {
		if (type.equals("lease")) {
			leaseManager.findAllLeasePointCity(app.userData.userId, app.userData.userToken);
		}else if (type.equals("charge")) {
			leaseManager.findAllChargePointCity(app.userData.userId, app.userData.userToken);
		}else if (type.equals("stop")) {
			
		}
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private void inflat(JSONObject json){
		// Each reply replaces the whole list; the JSON key depends on type, "list" for lease and
		// "chargeCityList" for charge.
		data.clear();
		try {
			JSONArray jsons = new JSONArray();
			if (type.equals("lease")) {
				jsons = json.getJSONArray("list");
			}else if (type.equals("charge")) {
				jsons = json.getJSONArray("chargeCityList");
			}else if (type.equals("stop")) {
				
			}
			// For "stop" the array stays the empty one created above, so this toast is shown.
			if (jsons.length() == 0) {
				Toast.makeText(this, "暂无城市列表", Toast.LENGTH_SHORT).show();
			}
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("city", jsons.getJSONObject(i).getString("city"));
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		list.stopRefresh();
	}

	//回传选中城市
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent();
		// position is offset by one from the data index; the city name goes back under the "city"
		// extra with result code 1.
		it.putExtra("city", data.get(position-1).get("city").toString());
		setResult(1, it);
		finish();
	}
}
