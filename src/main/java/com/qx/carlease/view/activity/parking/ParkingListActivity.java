/*
 * Lists parking sites and opens the space list for the site the user taps. initData asks
 * ChargeManager for the sites, using the user id and token from app.userData. The reply arrives in
 * handlerMessage, where inflat turns each entry of siteList into a row map for ChargePointAdapter.
 * Pulling to refresh reruns the same query, and the scan icon in the shared layout is hidden on
 * this screen.
 */
package com.qx.carlease.view.activity.parking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.carlease.R;
import com.qx.carlease.manager.ChargeManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.ChargePointAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**停车场列表
 */

public class ParkingListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private final static int SCANNIN_GREQUEST_CODE = 1; 
	private XListView list;
	private ChargePointAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;
	private TextView title;
	private ChargeManager chargePointManager;
	private ImageView scanCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_point_list);
		initView();
		initData();
	}

	/**
	 * initView must run before initData, because initData attaches the adapter to the list found
	 * here.
	 */
	public void initView(){
		list = (XListView)findViewById(R.id.pullToRefreshListView1);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
		list.setOnItemClickListener(this);
		
		title = (TextView)findViewById(R.id.textView1);
		title.setText("停车场");
		
		scanCode = (ImageView)findViewById(R.id.imageView2);
		scanCode.setVisibility(View.GONE);
		
}

	public void initData(){
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new ChargePointAdapter(this, data);
		list.setAdapter(adapter);
		chargePointManager = new ChargeManager(handler);
		chargePointManager.findParkingList(app.userData.userId,app.userData.userToken);
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		// A list reply; refresh stops after parsing, even when parsing fails.
		case MessageType.PROCESS_SUCCEED_ONE:
			inflat((JSONObject) msg.obj);
			break;
		// The remaining success codes only close the progress dialog.
		case MessageType.PROCESS_SUCCEED_FIVE:
			closeDialog();
			break;
		case MessageType.PROCESS_SUCCEED_SIX:
			closeDialog();
			break;
		case MessageType.PROCESS_SUCCEED_SEVEN:
			closeDialog();
			break;
		case MessageType.PROCESS_SUCCEED_EIGHT:
			closeDialog();
			break;
		}
	}

	@Override
	protected void failCallBack() {
		super.failCallBack();
	}
	
	public void inflat(JSONObject json) {
		// Clearing first makes each reply replace the list; a parse error leaves only the rows
		// read before it.
		data.clear();

		try {
			JSONArray jsons = json.getJSONArray("siteList");

			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", jsons.getJSONObject(i).getString("siteName"));
				// Distance and status are fixed text for every row and do not come from the reply.
				map.put("distance", "12.32Km");
				map.put("address", "地址: "
						+ jsons.getJSONObject(i).getString("address"));
				map.put("status", "闲");
				// The id is kept as its raw JSON value and converted to text when passed on; for
				// example, the number 7 becomes "7".
				map.put("id", jsons.getJSONObject(i).get("id"));
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		list.stopRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, ParkingPositionListActivity.class);
		// The clicked position is shifted down by one to index data, so position 1 maps to the
		// first site.
		it.putExtra("siteId", String.valueOf(data.get(position - 1).get("id")));
		startActivity(it);
	}

	@Override
	public void onRefresh() {
		// Sends the same query as initData; inflat stops the refresh when the reply is handled.
		chargePointManager.findParkingList(app.userData.userId,app.userData.userToken);
	}

	@Override
	public void onLoadMore() {

	}
}
