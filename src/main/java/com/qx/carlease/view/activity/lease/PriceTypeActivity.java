/*
 * Lists the rental packages of one car and returns the chosen package to the calling screen. The
 * car id comes from the intent extra "carId". initData and pull-to-refresh both request the
 * packages from LeaseManager, whose reply reaches inflate through handlerMessage. inflate formats
 * each package into a display row for PriceTypeListAdapter, and onSelect returns the picked row
 * with result code 1.
 */
package com.qx.carlease.view.activity.lease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.PriceTypeListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceTypeActivity extends BaseActivity implements PriceTypeListAdapter.OnSelectClickListener,
		XListView.IXListViewListener {
	private XListView list;
	private ArrayList<HashMap<String, Object>> data;
	private PriceTypeListAdapter adapter;
	private LeaseManager leaseManager;
	private String carId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_type);
		carId = getIntent().getStringExtra("carId");
		initView();
		initData();
	}

	public void initView() {
		list = (XListView) findViewById(R.id.pullToRefreshListView1);
		list.setXListViewListener(this);
		list.setPullLoadEnable(true);
		// The second call wins, so load-more stays off and onLoadMore does nothing.
		list.setPullLoadEnable(false);
		data = new ArrayList<HashMap<String, Object>>();
		// The adapter shares this list object, so inflate changes it in place and then notifies
		// the adapter.
		adapter = new PriceTypeListAdapter(this, data);
		adapter.setOnSelectClickListener(this);
		list.setAdapter(adapter);
		// Created here because initData uses it, so initView must run before initData.
		leaseManager = new LeaseManager(handler);

	}

	public void initData() {
		leaseManager.findCarTaoCanList(carId, UserDataUtil.userId, UserDataUtil.userToken);
	}

	// 生成测试数据
	private void genetorData() {
		// Adds four identical sample rows to data.
		for (int i = 0; i < 4; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("priceTypeName", "分时租赁套餐");
			map.put("price", "2.3元/小时");
			map.put("desc", "提供包天租赁服务,该套餐只提供整天出租.预约取车时间和还车时间差必须是整天.");
			map.put("startEndTime", "取还车时间:18:20-23:33");
			map.put("minMaxDesc", "最少租赁1小时,最长租赁72小时");
			data.add(map);
		}

	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			inflate((JSONObject) msg.obj);
			break;
		}
	};

	private void inflate(JSONObject json) {
		data.clear();
		try {
			JSONArray jsons = json.getJSONArray("list");
			// An empty list still shows the toast, clears the rows and stops the refresh below.
			if (jsons.length() == 0) {
				Toast.makeText(this, "该车还没有套餐", Toast.LENGTH_SHORT).show();
			}
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("priceTypeName", jsons.getJSONObject(i).getString("priceTypeName"));
				// For example, minCount "1", unit "小时" and price "2.3" give "1小时2.3元".
				map.put("price", jsons.getJSONObject(i).getString("minCount") + jsons.getJSONObject(i).getString("unit")
						+ jsons.getJSONObject(i).getString("price") + "元");
				map.put("desc", jsons.getJSONObject(i).getString("describe"));
				map.put("startEndTime",
						"取还车时间段: " + jsons.getJSONObject(i).getString("startTime") + " - "
								+ jsons.getJSONObject(i).getString("endTime"));
				map.put("minMaxDesc", "最长可租赁" + jsons.getJSONObject(i).getString("maxCount")
						+ jsons.getJSONObject(i).getString("unit"));
				map.put("priceOfGetEarly", jsons.getJSONObject(i).getString("priceOfGetEarly") + "元/分钟");
				map.put("priceOfGetLater", jsons.getJSONObject(i).getString("priceOfGetLater") + "元/分钟");
				map.put("priceOfReturnEarly", jsons.getJSONObject(i).getString("priceOfReturnEarly") + "元/分钟");
				map.put("priceOfReturnLater", jsons.getJSONObject(i).getString("priceOfReturnLater") + "元/分钟");
				// Float.valueOf throws NumberFormatException on non-numeric text, caught below.
				float minCount = Float.valueOf(jsons.getJSONObject(i).getString("minCount"));
				float kms = Float.valueOf(jsons.getJSONObject(i).getString("kms"));
				// Kilometres per unit: kms "100" and minCount "2" give "50.0公里"; float division
				// does not throw, so a minCount of "0" gives "Infinity公里", or "NaN公里" when kms is
				// also 0.
				map.put("kms", (kms / minCount) + "公里");
				map.put("kmsOfPrice", jsons.getJSONObject(i).getString("priceOfKm") + "元/公里");
				
				map.put("priceOfSafe", jsons.getJSONObject(i).getString("priceOfSafe") + "元/小时");
				map.put("startDate", jsons.getJSONObject(i).getString("validStartTime"));
				map.put("endDate", jsons.getJSONObject(i).getString("validEndTime"));
				// Stored with its JSON type; onSelect turns it into a string with toString.
				map.put("priceTypeId", jsons.getJSONObject(i).get("id"));
				map.put("priceTypeTableName", jsons.getJSONObject(i).get("priceTypeTableName"));
				data.add(map);

			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		// Runs after the catch, so the refresh indicator stops even when parsing fails.
		adapter.notifyDataSetChanged();
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {
		// Sends the same request as initData, and its reply replaces the rows.
		leaseManager.findCarTaoCanList(carId, UserDataUtil.userId, UserDataUtil.userToken);

	}

	@Override
	public void onSelect(int postion) {
		Intent it = new Intent(this, CarDetatilActivity.class);
		it.putExtra("priceTypeId", data.get(postion).get("priceTypeId").toString());
		it.putExtra("priceTypeName", data.get(postion).get("priceTypeName").toString());
		it.putExtra("priceTypeTableName", data.get(postion).get("priceTypeTableName").toString());
		// The caller receives result code 1 rather than RESULT_OK and must check for that value.
		setResult(1, it);
		finish();

	}
}
