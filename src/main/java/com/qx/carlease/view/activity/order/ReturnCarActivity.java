/*
 * Shows the component check results for one car and order, and lets the user accept or refuse the
 * return. onCreate reads the car id, order id and return status from the intent, builds the list
 * and buttons, then asks LeaseManager for the component status list. LeaseManager replies through
 * the shared handler into handlerMessage, which fills the list, closes the progress dialog or
 * reports the outcome of a button action. The phone number parsed from the list reply is kept for
 * the contact dialog, so that dialog can only appear after a list reply has arrived.
 */
package com.qx.carlease.view.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.CarCheckItemAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnCarActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private XListView list;
	private CarCheckItemAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;
	private LeaseManager leaseManager;
	/**
	 * returnCarStatus is read under the extra key "returnCarStaus" and is used only to decide
	 * whether the two action buttons appear.
	 */
	private String carId, orderId,returnCarStatus;
	private LinearLayout container;
	private Button verify, refuse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_car);
		carId = getIntent().getStringExtra("carId");
		orderId = getIntent().getStringExtra("orderId");
		returnCarStatus = getIntent().getStringExtra("returnCarStaus");
		if(returnCarStatus == null){
			Log.d("--------->", "returnCarStatus is null");
		}else{
			Log.d("--------->", returnCarStatus);
		}
		// initView must run before initData, because initData attaches the adapter to the list
		// view that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		list = (XListView) findViewById(R.id.xListViewHeader1);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
		container = (LinearLayout) findViewById(R.id.check_result);
		verify = (Button) findViewById(R.id.button1);
		refuse = (Button) findViewById(R.id.button2);
		
		// The buttons show only when the status is exactly this text; any other value, including
		// null, hides both.
		if ("已审查".equals(returnCarStatus)){
			verify.setVisibility(View.VISIBLE);
			refuse.setVisibility(View.VISIBLE);
		}else{
			verify.setVisibility(View.GONE);
			refuse.setVisibility(View.GONE);
		}

		verify.setOnClickListener(this);
		refuse.setOnClickListener(this);
	}

	private void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new CarCheckItemAdapter(this, data);
		list.setAdapter(adapter);
		// The manager is given this activity's handler, so every reply from its requests comes
		// back through handlerMessage.
		leaseManager = new LeaseManager(handler);
		openDialog();
		// Only this first load opens the progress dialog; pull-to-refresh reloads send the same
		// query without one.
		leaseManager.queryCarCompomentStatusList(UserDataUtil.userId, carId, orderId,
				UserDataUtil.userToken);
	}
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ELEVEN:
			// The refresh indicator stops before parsing, so it ends even if the reply cannot be
			// parsed.
			list.stopRefresh();
			addDataToView((JSONObject) msg.obj);
			closeDialog();
			break;
		case MessageType.PROCESS_SUCCEED_TWO:
			closeDialog();
			Toast.makeText(this, "车辆信息确认成功", Toast.LENGTH_SHORT).show();
			// After a successful confirmation the check-result area is hidden so it cannot be
			// acted on again.
			container.setVisibility(View.GONE);
			break;
		case MessageType.PROCESS_SUCCEED_THREE:
			closeDialog();
			container.setVisibility(View.GONE);
			Toast.makeText(this, "你的信息已经反馈工作人员,请稍等.", Toast.LENGTH_LONG).show();
			// showPhoneDialog returns without showing anything if no list reply has set the phone
			// number yet.
			showPhoneDialog();
			break;
		case MessageType.PROCESS_SUCCEED_THIRTEEN:
			closeDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * One-element array holding the staff number from the latest list reply; it serves as the
	 * dialog's item list and as the number to dial.
	 */
	private String [] phone = new String[1];
	private void addDataToView(JSONObject json) {
		// Clearing first means a refresh replaces the list; if parsing then fails, only the rows
		// parsed before it are shown.
		data.clear();
		try {
			phone[0] = json.getString("phone");
			JSONArray jsons = json.getJSONArray("list");

			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("status", jsons.getJSONObject(i).get("status"));
				// Each component label gets a one-based prefix; for example, the third entry
				// "brake" becomes "(3)brake". A component value that is not a String throws
				// ClassCastException, which the catch below does not handle.
				map.put(
						"component",
						"(" + (i + 1) + ")"
								+ (String) jsons.getJSONObject(i).get(
										"component"));
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Repeats the initial query; the reply ends the refresh in handlerMessage.
		leaseManager.queryCarCompomentStatusList(UserDataUtil.userId, carId, orderId,
				UserDataUtil.userToken);
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	public void onClick(View v) {
		// Both buttons open the progress dialog, which is closed by the handler case for the
		// reply.
		if (v.getId() == R.id.button1) {
			openDialog();
			leaseManager.aggareReturnCarStatus(UserDataUtil.userId, orderId, UserDataUtil.userToken);
		} else if (v.getId() == R.id.button2) {
			openDialog();
			leaseManager.refuseReturnCarStatus(UserDataUtil.userId, orderId, UserDataUtil.userToken);
		}
	}
	
	private void showPhoneDialog() {
		// No number to offer until the component reply has been parsed.
		if (phone[0] == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("联系工作人员");
		// The list has a single, preselected entry; choosing it does nothing, because the positive
		// button always dials phone[0].
		builder.setSingleChoiceItems(phone, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setPositiveButton("客服电话",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("which", "" + which);
						Uri uri = Uri.parse(("tel:" + phone[0]));
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which requires the CALL_PHONE permission.
						Intent it = new Intent(Intent.ACTION_CALL);
						it.setData(uri);
						startActivity(it);			
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
}
