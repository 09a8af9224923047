/*
 * Shows the component check list for a car at pickup and lets the user accept it or contact staff.
 * initData opens a progress dialog and queries the component statuses. When that reply arrives,
 * the car info status is changed unless fetchCarStatus already holds a value, and the dialog is
 * closed on whichever reply ends that chain. The staff phone number parsed from the component
 * reply feeds the contact dialog.
 */
package com.qx.carlease.view.activity.lease;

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
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.CarCheckItemAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarCheckActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{
	
	private XListView list;
	private LeaseManager leaseManager;
	private Button verify,refuse;
	private LinearLayout container;
	
	private CarCheckItemAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;
	
	private String 
		carId,
		orderId,
		fetchCarStatus;//非空时不调用changeCarInfoStatus方法
	/**
	 * A one-element array, so it can serve directly as the dialog's single-choice items and be
	 * read from the anonymous button listener.
	 */
	private String[] phone = new String[1];
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_car_check);
		carId = getIntent().getStringExtra("carId");
		orderId = getIntent().getStringExtra("orderId");
		// Null means the car info status has not yet been changed for this pickup.
		fetchCarStatus = getIntent().getStringExtra("fetchCarStatus");
		if (fetchCarStatus== null) {
			Log.d("------------>", "fetchCarStatus");
		}else {
			Log.d("------------>", "fetchCarStatus:"+fetchCarStatus);
		}
		
		
		initView();
		
		initData();
		
	}
	
	private void initView(){
		list = (XListView)findViewById(R.id.xListViewHeader1);
		
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
		
		container = (LinearLayout)findViewById(R.id.check_result);
		verify = (Button)findViewById(R.id.button1);
		refuse = (Button)findViewById(R.id.button2);
		verify.setVisibility(View.VISIBLE);
		refuse.setVisibility(View.VISIBLE);
		verify.setOnClickListener(this);
		refuse.setOnClickListener(this);
	}
	
	private void initData(){
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new CarCheckItemAdapter(this, data);
		list.setAdapter(adapter);
		
		leaseManager = new LeaseManager(handler);
		
		// The dialog stays open across the component query and, when needed, the status change; a
		// branch in handlerMessage closes it.
		openDialog();
		leaseManager.queryCarCompomentStatusList(app.userData.userId, carId, orderId , app.userData.userToken);
	}
	
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			closeDialog();
			Toast.makeText(this, "车辆信息确认成功", Toast.LENGTH_SHORT).show();
			// Once confirmed, the confirm and refuse buttons are hidden, and a refresh does not
			// confirm again.
			container.setVisibility(View.GONE);
			fetchCarStatus = "true";
			break;
		// Shows the staff contact dialog after the feedback toast; it does nothing if no phone
		// number has been parsed yet.
		case MessageType.PROCESS_SUCCEED_TWO:
			closeDialog();
			Toast.makeText(this, "你的信息已经反馈工作人员,请稍等.", Toast.LENGTH_LONG).show();
			showPhoneDialog();
			break;
		// This is the component list reply: the rows are shown first, then either the status
		// change is sent, keeping the dialog open until its reply, or the dialog is closed here.
		case MessageType.PROCESS_SUCCEED_ELEVEN:
			list.stopRefresh();
			addDataToView((JSONObject)msg.obj);
			if (fetchCarStatus == null) {
				leaseManager.changeCarInfoStatus(app.userData.userId, orderId, app.userData.userToken);
			}else {
				closeDialog();
			}
			break;
		case MessageType.PROCESS_SUCCEED_THIRTEEN:
			closeDialog();
			break;
		}
	}
	
	private void addDataToView(JSONObject json){
		data.clear();
		try {
			// The phone key is read before the list, so if it is missing, no rows are added and
			// the list stays empty after the clear.
			phone[0] = json.getString("phone");
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("status", jsons.getJSONObject(i).get("status"));
				// Labels are numbered from 1, so the first component gets the prefix "(1)".
				map.put("component", "("+(i+1)+")"+(String)jsons.getJSONObject(i).get("component"));
				data.add(map);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		leaseManager.queryCarCompomentStatusList(app.userData.userId, carId, orderId , app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onClick(View v) {
		// button1 only closes the screen; button2 offers the staff number.
		if (v.getId() == R.id.button1) {
			finish();
		}else if (v.getId() == R.id.button2) {
			showPhoneDialog();
		}
	}
	
	//弹出联系工作人员的对话框
	private void showPhoneDialog(){
		// No number to offer until the component reply has been parsed.
		if (phone[0] == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("联系工作人员");
		
		// With a single entry, item 0 is preselected and choosing it does nothing; the positive
		// button dials phone[0].
		builder.setSingleChoiceItems(phone, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.setPositiveButton("客服电话", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("which", which+"");
				// ACTION_CALL dials directly and needs the call-phone permission.
				Uri uri = Uri.parse("tel:" + phone[0]);
				Intent it = new Intent(Intent.ACTION_CALL);
				it.setData(uri);
				startActivity(it);
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	
}
