/*
 * Shows the cars available at one lease site as a paged pull-to-refresh list, and opens a car's
 * detail screen when one is tapped. onCreate reads the site id and name from the intent, builds
 * the views and data, then requests page one through LeaseManager. The replies come back through
 * handlerMessage to inflate. onRefresh and onLoadMore set the refresh flag in pageUtil before they
 * request, and inflate reads that flag to decide whether to replace or append rows and which list
 * spinner to stop.
 */
package com.qx.carlease.view.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.PageUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.CarListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 租赁点详细车辆的列表
 * 
 *@ClassName:   CarListActivity 
 *
 */
public class CarListActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {
	
	private XListView list;
	private LeaseManager leaseManager;
	private String siteId,siteName;
	private PageUtil pageUtil;
	private CarListAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		siteId = getIntent().getStringExtra("siteId");
		siteName = getIntent().getStringExtra("siteName");
		Log.d("siteId", siteId);
		initView();
		initData();
		
		// Load-more stays off until the first reply arrives, after which inflate turns it on only
		// when pageUtil reports another page.
		list.setPullLoadEnable(false);
		
		// This call needs initData to have run first, because leaseManager and pageUtil are
		// created there.
		leaseManager.findLeasePointCars(pageUtil.getCurrrentPage(), siteId, app.userData.userId, app.userData.userToken);
	}

	public void initView() {
		list = (XListView)findViewById(R.id.pullToRefreshListView1);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setOnItemClickListener(this);
		title = (TextView)findViewById(R.id.textView1);
	}
	
	public void initData(){
		title.setText(siteName);
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new CarListAdapter(this, data);
		list.setAdapter(adapter);
		pageUtil = new PageUtil(1, 1);
		leaseManager = new LeaseManager(handler);
	}
	
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_TWO:
			inflate((JSONObject)msg.obj);
			break;
		}
	}
	
	/**
	 * Parses one page reply into row maps for the adapter; "brand" and "manufacturerName" hold the
	 * same value, as do "model" and "carTypeName", and the latter pair is what onItemClick
	 * forwards.
	 */
	private void inflate(JSONObject json){
		// A refresh replaces all rows, while a load-more appends the new page after the rows
		// already shown.
		if (pageUtil.isRefresh()) {
			data.clear();
		}
		try {
			// The page numbers are taken from the server reply, so the next onLoadMore builds on
			// the page that was actually returned.
			pageUtil.setCurrrentPage(json.getInt("currentPage"));
			pageUtil.setTotalPage(json.getInt("pageCount"));
			Log.d("specter", "当前页:"+pageUtil.getCurrrentPage());
			JSONArray jsons = json.getJSONArray("list");
			if (jsons.length() == 0) {
				Toast.makeText(this, "该租赁点没有可租赁车辆.", Toast.LENGTH_SHORT).show();
			}
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				JSONObject obj = jsons.getJSONObject(i);
				map.put("brand", obj.getString("manufacturerName"));
				map.put("model", obj.getString("carTypeName"));
				map.put("carNumber", obj.getString("carNumber"));
				map.put("seat", obj.getString("seatCount"));
				map.put("status", obj.getString("status"));
				map.put("carDesc", obj.getString("describe"));
				map.put("icon", obj.getString("littleIcon"));
				map.put("carId", obj.getString("id"));
				map.put("manufacturerName", obj.getString("manufacturerName"));
				map.put("carTypeName", obj.getString("carTypeName"));
				map.put("merchantId", obj.getString("merchantId"));
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		adapter.notifyDataSetChanged();
		if (pageUtil.isRefresh()) {
			list.stopRefresh();
		}else {
			list.stopLoadMore();
		}
		
		if (pageUtil.hasNextPage()) {
			list.setPullLoadEnable(true);
		}else {
			list.setPullLoadEnable(false);
		}
	}

	@Override
	public void onRefresh() {
		// Marks the request as a refresh so inflate clears the old rows, and restarts from page 1.
		pageUtil.setRefresh(true);
		pageUtil.setCurrrentPage(1);
		leaseManager.findLeasePointCars(pageUtil.getCurrrentPage(), siteId, app.userData.userId, app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
		pageUtil.setRefresh(false);
		// When there is no further page, no request is sent.
		if (pageUtil.hasNextPage()) {
			leaseManager.findLeasePointCars(pageUtil.getNextpage(), siteId, app.userData.userId, app.userData.userToken);
		}
	}

	//列表项的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(CarListActivity.this, WHCarDetailActivity.class);
		// position is one higher than the data index, so tapping position 1 reads data.get(0); the
		// car's id, icon, names, plate number and merchant id go to the detail screen together
		// with the site id.
		it.putExtra("carId", (String)data.get(position-1).get("carId"));
		it.putExtra("icon", (String)data.get(position-1).get("icon"));
		it.putExtra("siteId", siteId);
		it.putExtra("manufacturerName", (String)data.get(position-1).get("manufacturerName"));
		it.putExtra("carTypeName", (String)data.get(position-1).get("carTypeName"));
		it.putExtra("carNumber", (String)data.get(position-1).get("carNumber"));
		it.putExtra("merchantId", (String)data.get(position-1).get("merchantId"));
		startActivity(it);
	}

}
