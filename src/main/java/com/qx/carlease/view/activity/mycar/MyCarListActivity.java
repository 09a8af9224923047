/*
 * Shows the signed-in user's cars in a list that is polled while the screen is in the foreground.
 * onCreate builds the list, adapter and manager. Each onResume starts a fresh Timer whose task
 * calls findMyCarList every second, and onPause cancels it. A PROCESS_SUCCEED_FOUR reply in
 * handlerMessage is rebuilt into the shared data list, which the adapter renders.
 */
package com.qx.carlease.view.activity.mycar;

import android.os.Bundle;
import android.os.Message;

import com.qx.carlease.R;
import com.qx.carlease.manager.MyCarManager;
import com.qx.carlease.util.L;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.MyCarListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarListActivity extends BaseActivity {
	/**
	 * Replaced on every refresh, because a cancelled java.util.Timer cannot schedule more tasks.
	 */
	private Timer timer;
	private MyCarManager myCarManager;
	private TimerTask task;
	private ArrayList<HashMap<String, Object>> data;
	private MyCarListAdapter adapter;
	private XListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d("onCreate( )");
		setContentView(R.layout.activity_my_car_list);

		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		L.d("onResume()-->start task ");
		// Needs initData to have run first, since the task dereferences myCarManager.
		refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		L.d("onPause( )-->end task");
		// Stops the polling; the next onResume builds a new Timer.
		timer.cancel();
	}
	
	public void initView() {
		list = (XListView) findViewById(R.id.pullToRefreshListView1);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
	}
	
	public void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new MyCarListAdapter(this, data);
		list.setAdapter(adapter);
		
		myCarManager = new MyCarManager(handler);
	}
	
	public void refresh() {
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's background thread, not the UI thread.
				myCarManager.findMyCarList(app.userData.userId, app.userData.userToken);
			}
		};
		// poll the car list every second while the screen is visible
		timer.schedule(task, 1000, 1000);
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_FOUR:
			inflate((JSONObject) msg.obj);
			break;

		default:
			break;
		}
	}
	
	private void inflate(JSONObject json) {
		// Each reply replaces the whole list, so rows never pile up across polls; personal cars
		// are added first, then leased cars.
		data.clear();
		try {
			JSONArray personalCarList = json.getJSONArray("pl");
			JSONArray leaseCarList = json.getJSONArray("cl");
			for (int i = 0; i < personalCarList.length(); i++) {
				JSONObject obj = personalCarList.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("carNumber", obj.getString("c"));
				if (obj.isNull("t")) {
					map.put("status", "设备未安装");
				} else {
					map.put("status", obj.getString("t"));
				}
				if (obj.isNull("s")) {
					map.put("soc", "--");
				} else {
					String soc = obj.getString("s");
					// A value of -1 shows as --; otherwise, for example, s "80" becomes "80%" and
					// r "30" becomes "30分钟".
					if (soc.equals("-1")) {
						map.put("soc", "--");
					} else {
						map.put("soc", soc + "%");
					}
				}
				
				if (obj.isNull("r")) {
					map.put("time", "--");
				} else {
					String time = obj.getString("r");
					if (time.equals("-1")) {
						map.put("time", "--");
					} else {
						map.put("time", time + "分钟");
					}
					
				}
				// Marks which of the two arrays the row came from.
				map.put("isPersonal", true);
				data.add(map);
			}
			for (int i = 0; i < leaseCarList.length(); i++) {
				JSONObject obj = leaseCarList.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("carNumber", obj.getString("c"));
				if (obj.isNull("t")) {
					map.put("status", "设备未安装");
				} else {
					map.put("status", obj.getString("t"));
				}
				if (obj.isNull("s")) {
					map.put("soc", "--");
				} else {
					// Leased rows format soc and time without the -1 check used for personal rows.
					map.put("soc", obj.getString("s") + "%");
				}
				
				if (obj.isNull("r")) {
					map.put("time", "--");
				} else {
					map.put("time", obj.getString("r") + "分钟");
				}
				map.put("isPersonal", false);
				data.add(map);
			}
		} catch (JSONException e) {
			// A parse error keeps the rows already added, and the adapter is still notified below.
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}
}
