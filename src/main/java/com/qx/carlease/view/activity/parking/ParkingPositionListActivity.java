/*
 * Lists the parking spaces of one site, whose id arrives in the "siteId" extra set by the site
 * list. initData requests the spaces through ChargeManager, and handlerMessage passes the reply to
 * inflate, which rebuilds the row maps that ParkingPositionListAdapter shows. Pull-to-refresh
 * repeats the request for the same site.
 */
package com.qx.carlease.view.activity.parking;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.ChargeManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.ParkingPositionListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingPositionListActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView list;
	private ParkingPositionListAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;
	private ChargeManager chargeManager;
	private String siteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_position_list);
		siteId = getIntent().getStringExtra("siteId");
		initView();
		initData();
	}

	public void initView(){
	
		list = (XListView)findViewById(R.id.pullToRefreshListView1);
		// Only the listener is set here; the refresh and load-more flags keep whatever the layout
		// or widget gives them.
		list.setXListViewListener(this);
	
	}

	public void initData(){
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new ParkingPositionListAdapter(this, data);
		list.setAdapter(adapter);
		chargeManager = new ChargeManager(handler);
		// siteId is passed exactly as read from the intent, which is null if the extra was absent.
		chargeManager.findParkingPostionList(siteId,app.userData.userId,app.userData.userToken);
	}
	
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		// Only list replies are handled here; other codes get just the base class handling from
		// the super call.
		case MessageType.PROCESS_SUCCEED_ONE:
			inflate((JSONObject) msg.obj);
			break;
		}
		
	}

	private void inflate(JSONObject json) {
		data.clear();
		try {
			// The space list is read from the key "siteList", the same key the site list reply
			// uses.
			JSONArray jsons = json.getJSONArray("siteList");
			
			// An empty list shows a toast, and the cleared data is still pushed to the adapter
			// below, so old rows disappear.
			if(jsons.length() == 0){
				Toast.makeText(this, "该停车场暂时没有停车位.", Toast.LENGTH_SHORT).show();
			}
			
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("spaceNO", jsons.getJSONObject(i).getString("spaceNO"));
				map.put("status", jsons.getJSONObject(i).getString("status"));
				map.put("area", jsons.getJSONObject(i).getString("area"));
				// The price is fixed text for every space and does not come from the reply.
				map.put("price", "10/小时");
				map.put("isCharge", jsons.getJSONObject(i).getString("isCharge"));
				map.put("electric", jsons.getJSONObject(i).getString("electric"));
				// Any missing field throws, leaving only the spaces parsed before it.
				map.put("id", jsons.getJSONObject(i).getString("id"));
				
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		// Refresh stops after the adapter update, including when parsing failed part way through.
		list.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Reloads the spaces of the same site; inflate ends the refresh when the reply arrives.
		chargeManager.findParkingPostionList(siteId,app.userData.userId,app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
	
	}
}
