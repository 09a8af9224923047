/*
 * Lists the user's charging orders and lets each row cancel a booking, start or stop charging, or
 * start or stop parking at the order's device. Orders are kept twice, index for index: data feeds
 * the adapter and messageData holds the device parameters that commands need. Each adapter
 * callback records its row in canclePos, copies that row's parameters into fields and sends a
 * request through a manager. The matching reply in handlerMessage then updates the same row. A
 * car-list reply opens a car dialog whose button calls startPark or startCharge according to
 * isCharge.
 */
package com.qx.carlease.view.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.ChargeManager;
import com.qx.carlease.manager.ControllerManager;
import com.qx.carlease.manager.MyCarManager;
import com.qx.carlease.manager.OrderManager;
import com.qx.carlease.util.DateUtil;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.ChargeOrderListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeOrderListActivity extends BaseActivity implements
		XListView.IXListViewListener, ChargeOrderListAdapter.OnChargeOrderListener {
	private ChargeManager chargePointManager;
	private ControllerManager controllerManager;
	private XListView list;
	private OrderManager orderManager;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Parallel to data: row i of each list describes the same order, since inflat clears and
	 * appends both together.
	 */
	private ArrayList<HashMap<String, Object>> messageData;
	private ChargeOrderListAdapter adapter;
	private TextView title;
	private int currentPage = 1;
	private int totalPage = 1;
	private boolean isRefresh = true;
	/**
	 * Row index of the last cancel, start or stop action; the replies in handlerMessage update
	 * this row, so it must still point at that row when the reply arrives.
	 */
	private int canclePos = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_order_list);
		initView();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		currentPage = 1;
		isRefresh = true;
		// Reloads from page one when the activity comes back into view.
		orderManager.findParkAndChargeOrderList("预约充电", app.userData.userId,
				app.userData.userToken);
	}

	public void initView() {
		list = (XListView) findViewById(R.id.pullToRefreshListView1);

		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);

		title = (TextView) findViewById(R.id.textView1);
		title.setText("充电订单");

	}

	public void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		messageData = new ArrayList<HashMap<String, Object>>();
		adapter = new ChargeOrderListAdapter(this, data);
		adapter.setOnChargeOrderLstener(this);
		list.setAdapter(adapter);
		chargePointManager = new ChargeManager(handler);
		controllerManager = new ControllerManager(handler);
		orderManager = new OrderManager(handler);
		myCarManager = new MyCarManager(handler);
		orderManager.findParkAndChargeOrderList("预约充电", app.userData.userId,
				app.userData.userToken);
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			inflat((JSONObject) msg.obj);
			break;
		case MessageType.PROCESS_SUCCEED_TWO:
			closeDialog();
			// Updates only the local row and its saved state; the list is not reloaded.
			data.get(canclePos).put("status", "已取消");
			messageData.get(canclePos).put("status", "已取消");
			adapter.notifyDataSetChanged();
			Toast.makeText(this, "订单取消成功.", Toast.LENGTH_SHORT).show();
			break;
		case MessageType.PROCESS_SUCCEED_FOUR:
			showSelectCarNumberDialog((JSONObject) msg.obj);
			break;
		case MessageType.PROCESS_SUCCEED_FIVE:
			// Follows up with a status query for the row in canclePos, using its orderId.
			chargePointManager.chargeOrderStatus(data.get(canclePos)
					.get("orderId").toString(), app.userData.userId,
					app.userData.userToken);
			break;
		case MessageType.PROCESS_SUCCEED_THREE:
			closeDialog();
			getCarSuccess((JSONObject) msg.obj);
			break;
		}
	}

	private void getCarSuccess(JSONObject json) {
		try {
			// Expects the updated order under map; status and operateStatus are refreshed in both
			// lists so later actions see them, while cost lives only in data.
			JSONObject obj = json.getJSONObject("map");
			data.get(canclePos).put("status", obj.getString("orderStatus"));
			data.get(canclePos).put("operateStatus", obj.get("operateStatus"));
			messageData.get(canclePos).put("status",
					obj.getString("orderStatus"));
			messageData.get(canclePos).put("operateStatus",
					obj.get("operateStatus"));
			data.get(canclePos).put("cost", obj.getDouble("allCost"));
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void failCallBack() {
		super.failCallBack();
		// Only the pull-to-refresh spinner needs stopping, since load-more is disabled.
		if (isRefresh) {
			list.stopRefresh();
		}
	}

	public void inflat(JSONObject json) {
		// A refresh replaces both lists; otherwise rows are appended.
		if (isRefresh) {
			data.clear();
			messageData.clear();
		}
		try {
			JSONArray jsons = json.getJSONArray("orderList");
			if (jsons.length() == 0) {
				// An empty result still reaches notifyDataSetChanged, so a refresh clears the
				// screen.
				Toast.makeText(this, "抱歉,您还没有订单.", Toast.LENGTH_SHORT).show();
			}
			HashMap<String, Object> map;
			HashMap<String, Object> messageMap;
			for (int i = 0; i < jsons.length(); i++) {
				map = new HashMap<String, Object>();
				messageMap = new HashMap<String, Object>();
				map.put("orderId", jsons.getJSONObject(i).getString("id"));
				map.put("orderCode",
						"" + jsons.getJSONObject(i).getString("deviceNo"));
				map.put("status",
						jsons.getJSONObject(i).getString("orderStatus"));
				map.put("carid", "类型: "
						+ jsons.getJSONObject(i).getString("Kind"));
				map.put("id", jsons.getJSONObject(i).getString("id"));

				// The sum is discarded, but both keys are still read, so a missing or non-numeric
				// one throws and ends parsing at this row.
				Double.valueOf(jsons.getJSONObject(i).getDouble("cost")
						+ jsons.getJSONObject(i).getDouble("sparking_cost"));

				map.put("cost", jsons.getJSONObject(i).getDouble("allCost"));
				map.put("operateStatus",
						jsons.getJSONObject(i).getString("operateStatus"));
				// recordTime and the start and end times are long timestamps formatted by
				// DateUtil; start and end also get display prefixes.
				map.put("date",
						DateUtil.getDateStr(jsons.getJSONObject(i).getLong(
								"recordTime")));
				map.put("startDate",
						"停车时间:"
								+ DateUtil.getDateStr(jsons.getJSONObject(i)
										.getLong("orderStartTime")));
				map.put("endDate",
						"取车时间:"
								+ DateUtil.getDateStr(jsons.getJSONObject(i)
										.getLong("orderEndTime")));
				map.put("address", "地址: ");
				map.put("chargePrice",
						jsons.getJSONObject(i).getString("chargePrice"));
				map.put("eq", jsons.getJSONObject(i).getString("EQ"));

				map.put("chargePort",
						jsons.getJSONObject(i).getString("chargePort"));
				map.put("imgUrl", jsons.getJSONObject(i).getString("imgUrl"));
				data.add(map);

				// Fields needed to address the device later; onStop and onStart read them back by
				// row index.
				messageMap.put("id", jsons.getJSONObject(i).getString("id"));
				messageMap.put("deviceNo",
						jsons.getJSONObject(i).getString("deviceNo"));

				messageMap.put("kind", jsons.getJSONObject(i).getString("Kind"));
				messageMap.put("siteCode",
						jsons.getJSONObject(i).getString("site_code"));
				messageMap.put("chargePara",
						jsons.getJSONObject(i).getString("chargePara"));
				messageMap.put("status",
						jsons.getJSONObject(i).getString("orderStatus"));
				messageMap.put("operateStatus",
						jsons.getJSONObject(i).getString("operateStatus"));
				messageMap.put("factoryNo",
						jsons.getJSONObject(i).getString("factoryNo"));
				messageMap.put("groupNo",
						jsons.getJSONObject(i).getString("groupNo"));
				messageData.add(messageMap);
			}
			adapter.notifyDataSetChanged();
			// Both calls sit inside the try, so after a parse error neither runs, and rows parsed
			// before the error stay in the lists.
			list.stopRefresh();
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		isRefresh = true;
		orderManager.findParkAndChargeOrderList("预约充电", app.userData.userId,
				app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onCancle(int postion) {
		// Records the row even when nothing is sent; only a booking whose status is 预约中 is
		// cancelled, and its reply marks the row 已取消 in both lists.
		canclePos = postion;
		String status = (String) messageData.get(postion).get("status");
		String id = (String) messageData.get(postion).get("id");
		if (status.equals("预约中")) {
			chargePointManager.cancleParking(id, app.userData.userId,
					app.userData.userToken);
		}
	}

	/**
	 * Set by onStop and read later by startPark when the car dialog's button is pressed.
	 */
	String deviceNo1;
	String siteCode1;
	String factoryNo1;
	String groupNo1;
	String chargePara1;
	String status1;
	private int whichItem;

	@Override
	public void onStop(int postion) {
		canclePos = postion;
		deviceNo1 = (String) messageData.get(postion).get("deviceNo");
		siteCode1 = (String) messageData.get(postion).get("siteCode");
		factoryNo1 = (String) messageData.get(postion).get("factoryNo");
		groupNo1 = (String) messageData.get(postion).get("groupNo");
		// Only the first character is kept: 左 sends left and 右 sends right.
		chargePara1 = messageData.get(postion).get("chargePara").toString().substring(0, 1);
		status1 = (String) messageData.get(postion).get("status");
		// Status 未结算 stops parking directly; any other status goes through the car dialog to start
		// parking.
		if (status1.equals("未结算")) {
			openDialog();
			if (chargePara1.equals("左")) {
				controllerManager.stopPark(siteCode1, deviceNo1, "left",
						factoryNo1, groupNo1, app.userData.userId,
						app.userData.userToken);
			} else if (chargePara1.equals("右")) {
				controllerManager.stopPark(siteCode1, deviceNo1, "right",
						factoryNo1, groupNo1, app.userData.userId,
						app.userData.userToken);
			}
		} else {
			// the car list reply opens the car selection dialog for parking
			myCarManager.findMyCarList(app.userData.userId,
					app.userData.userToken);
			// Makes the dialog's button call startPark instead of startCharge.
			isCharge = false;
		}
	}
	
	private MyCarManager myCarManager;
	/**
	 * Filled by showSelectCarNumberDialog; index k of this array and carTableName names the same
	 * car.
	 */
	private String[] myCarNumbers;
	private String[] carTableName;
	
	public void startPark(String carTableName, String carNumber) {
		// Relies on status1 and chargePara1 stored by the last onStop; only a 预约中 booking starts
		// parking. The table name comes first here, unlike in startCharge.
		if (status1.equals("预约中")) {
			openDialog();
			if (chargePara1.equals("左")) {
				controllerManager.nowPark(carTableName, carNumber, siteCode1, deviceNo1, "left",
						factoryNo1, groupNo1, app.userData.userId,
						app.userData.userToken);
				Log.d("ChargeOrderListActivity", "开始停车左边.");
			} else if (chargePara1.equals("右")) {
				controllerManager.nowPark(carTableName, carNumber, siteCode1, deviceNo1, "right",
						factoryNo1, groupNo1, app.userData.userId,
						app.userData.userToken);
				Log.d("ChargeOrderListActivity", "开始停车左边.");
			}
		}
	}

	
	/**
	 * Set by onStart and read by startCharge, including when startCharge runs later from the car
	 * dialog.
	 */
	String deviceNo;
	String siteCode;
	String factoryNo;
	String groupNo;
	String chargePara;
	String status;
	String operateStatus;
	/**
	 * Chooses what the car dialog's button does: true starts charging, false starts parking.
	 */
	private boolean isCharge = true;
	
	@Override
	public void onStart(int postion) {
		canclePos = postion;
		deviceNo = (String) messageData.get(postion).get("deviceNo");
		siteCode = (String) messageData.get(postion).get("siteCode");
		factoryNo = (String) messageData.get(postion).get("factoryNo");
		groupNo = (String) messageData.get(postion).get("groupNo");
		chargePara = messageData.get(postion).get("chargePara").toString();
		status = (String) messageData.get(postion).get("status");
		operateStatus = (String) messageData.get(postion).get("operateStatus");
		// Charging in progress on an unsettled order is stopped; anything else tries to start
		// charging with no car chosen.
		if (status.equals("未结算") && operateStatus.equals("充电中")) {
			openDialog();
			controllerManager.stopChargeing(siteCode, deviceNo, chargePara,factoryNo,
					groupNo, app.userData.userId,
					app.userData.userToken);
		} else {
			// Empty car number and table name; startCharge decides from status and operateStatus
			// whether anything is sent.
			startCharge("", "");
			isCharge = true;
		}
	}
	
	public void showSelectCarNumberDialog(JSONObject json) {
		try {
			JSONArray personalCarList = json.getJSONArray("pl");
			JSONArray leaseCarList = json.getJSONArray("cl");
			int pSize = personalCarList.length();
			int lSize = leaseCarList.length();
			// one extra slot for the "other car" choice
			myCarNumbers = new String[pSize + lSize + 1];
			// Example: 2 personal cars and 1 leased car give length 4, with indices 0 and 1
			// customer_cars, 2 car, and 3 其他车辆 with an empty table name.
			carTableName = new String[pSize + lSize + 1];
			int j = 0;
			for (int i = 0; i < personalCarList.length(); i++) {
				JSONObject obj = personalCarList.getJSONObject(i);
				myCarNumbers[j] = obj.getString("c");
				carTableName[j] = "customer_cars";
				j++;
			}
			for (int i = 0; i < leaseCarList.length(); i++) {
				JSONObject obj = leaseCarList.getJSONObject(i);
				myCarNumbers[j] = obj.getString("c");
				carTableName[j] = "car";
				j++;
			}
			myCarNumbers[j] = "其他车辆";
			carTableName[j] = "";
		} catch (JSONException e) {
			// If parsing throws, the dialog is still shown with whatever the arrays hold, which is
			// the previous call's contents when the exception comes before allocation.
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择车辆");
		// Row 0 is preselected, so whichItem starts there and changes when the user taps a row.
		whichItem = 0;
		builder.setSingleChoiceItems(myCarNumbers, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				whichItem = which;
			}
		});
		// Apart from Android's default dismissal, cancelling does nothing.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNeutralButton("开始充电", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// isCharge holds the value set by the most recent onStart or onStop.
				if (isCharge) {
				startCharge(myCarNumbers[whichItem], carTableName[whichItem]);
				} else {
					startPark(carTableName[whichItem], myCarNumbers[whichItem]);
				}
			}
		});
		builder.show();
	}

	
	public void startCharge(String carNumber, String carTableName) {
		// The 其他车辆 choice sends an empty car number, as does the call from onStart.
		if (carNumber.equals("其他车辆")) {
			carNumber = "";
		}
		// Charging starts only for an unsettled order whose car is parked (停车中) or for a booking
		// (预约中); other states send nothing and open no dialog.
		if (status.equals("未结算") && operateStatus.equals("停车中")) {
			openDialog();
				controllerManager.nowChargeing(carTableName, carNumber, siteCode, deviceNo, chargePara,factoryNo,
						groupNo, app.userData.userId, app.userData.userToken);
			
		} else if (status.equals("预约中")) {
			openDialog();
				controllerManager.nowChargeing(carTableName, carNumber, siteCode, deviceNo, chargePara,factoryNo,
						groupNo, app.userData.userId, app.userData.userToken);
				
		}
	}

}
