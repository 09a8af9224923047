/*
 * Shows the user's lease orders as a paged list with pull-to-refresh and load-more. Each page
 * reply is copied row by row into maps that the adapter displays. A refresh clears the rows and a
 * load-more appends to them. The adapter reports cancel and return requests by row index, which is
 * kept in canclePos so the reply can update that row. Tapping a row opens the return-car screen or
 * the order detail screen, depending on the order's status and return review fields.
 */
package com.qx.carlease.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.OrderManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.PageUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.LeaseOrderListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租车订单
 *
 */
public class LeaseOrderListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, LeaseOrderListAdapter.OnCancleListener,
		XListView.IXListViewListener {

	/**
	 * data backs the adapter, and the adapter is notified after every change to it.
	 */
	private XListView list;
	private ArrayList<HashMap<String, Object>> data, messageData;
	private LeaseOrderListAdapter adapter;
	private PageUtil pageUtil;
	private OrderManager orderManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_order_list);
		initView();
		initData();
		// Load-more stays off until the first page arrives; inflat turns it back on only when
		// another page exists.
		list.setPullLoadEnable(false);
		// initData must run first, because pageUtil and orderManager are created there.
		orderManager.findOrderList(pageUtil.getCurrrentPage(),
				app.userData.userId, app.userData.userToken);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void initView() {
		list = (XListView) findViewById(R.id.pullToRefreshListView1);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
		list.setOnItemClickListener(this);
	}

	public void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		messageData = new ArrayList<HashMap<String, Object>>();
		adapter = new LeaseOrderListAdapter(this, data);
		adapter.setOnCancleListener(this);
		list.setAdapter(adapter);
		pageUtil = new PageUtil(1, 1);
		orderManager = new OrderManager(handler);
	}

	// handler接受的消息
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			inflat((JSONObject) msg.obj);
			break;
		case MessageType.PROCESS_SUCCEED_TWO:
			// 如果消息id是4标示是取消预约
			data.get(canclePos).put("orderStatus", "已取消");
			adapter.notifyDataSetChanged();
			Toast.makeText(this, "取消预约成功.", Toast.LENGTH_SHORT).show();
			break;
		case MessageType.PROCESS_SUCCEED_THREE:
			// 如果消息id是5标示是申请还车成功
			onRefresh();
			Toast.makeText(this, "请等待工作人员审查.", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Stops whichever indicator is spinning, based on the refresh flag set by onRefresh or
	 * onLoadMore.
	 */
	@Override
	protected void failCallBack() {
		super.failCallBack();
		if (pageUtil.isRefresh())
			list.stopRefresh();
		else
			list.stopLoadMore();
	}

	/**
	 * Holds the zero-based data index passed by the adapter, the same index onCancle and onApply
	 * read from data.
	 */
	private int canclePos = 1;

	/**
	 * A refresh clears the old rows first, while a load-more keeps them and appends.
	 */
	public void inflat(JSONObject json) {
		if (pageUtil.isRefresh()) {
			data.clear();
		}
		try {
			// 获取当前页和页面总数
			pageUtil.setCurrrentPage(json.getInt("currentPage"));
			pageUtil.setTotalPage(json.getInt("pageCount"));
			// 添加数据
			JSONArray jsons = json.getJSONArray("list");
			// This hint shows for any reply with no rows, including a later page.
			if (jsons.length() == 0)
				Toast.makeText(this, "您还没有订单.", Toast.LENGTH_SHORT).show();

			// Any missing key throws and skips the rest of this page, but rows added before it
			// stay and are still shown.
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = jsons.getJSONObject(i);
				map.put("relityGetSiteName",
						obj.getString("relityGetSiteName"));
				map.put("carId", obj.getString("carId"));
				map.put("totalCost", obj.getString("totalCost"));
				map.put("realityReturnSiteName",
						obj.getString("realityReturnSiteName"));
				map.put("realityGetTime", obj.getString("realityGetTime"));
				map.put("littleIcon", obj.getString("littleIcon"));
				map.put("schemingGetTime", obj.getString("schemingGetTime"));
				map.put("orderStatus", obj.getString("orderStatus"));
				map.put("id", obj.getString("id"));
				map.put("typeName", obj.getString("typeName"));
				map.put("priceTypeName", obj.getString("priceTypeName"));
				map.put("schemingGetSiteName",
						obj.getString("schemingGetSiteName"));
				map.put("returnCarConfirm", obj.getString("returnCarConfirm"));
				map.put("realityReturnTime", obj.getString("realityReturnTime"));
				map.put("carNumber", obj.getString("carNumber"));
				map.put("merchantId", obj.getString("merchantId"));
				map.put("manufacturerName", obj.getString("manufacturerName"));

				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		if (pageUtil.isRefresh())
			list.stopRefresh();
		else
			list.stopLoadMore();
		// 判断是否有下一页
		if (pageUtil.hasNextPage())
			list.setPullLoadEnable(true);
		else
			list.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh() {
		// The refresh flag makes inflat clear the rows and makes failCallBack stop the refresh
		// indicator.
		pageUtil.setRefresh(true);
		pageUtil.setCurrrentPage(1);
		orderManager.findOrderList(pageUtil.getCurrrentPage(),
				app.userData.userId, app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
		pageUtil.setRefresh(false);
		// On the last page no request is sent.
		if (pageUtil.hasNextPage()) {
			orderManager.findOrderList(pageUtil.getNextpage(),
					app.userData.userId, app.userData.userToken);
		}
	}

	// 订单点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions here are one ahead of data indexes, so position 1 reads data[0].
		String orderStatus = (String) data.get(position - 1).get("orderStatus");
		String returnCarStaus = (String) data.get(position - 1).get(
				"returnCarConfirm");
		// 点击事件，还车审核后，已获得费用明状态返回数据，即进入新页面显示费用明细

		if (orderStatus.equals("已还车") && returnCarStaus.equals("已审查")) {
			Intent it = new Intent(this, ReturnCarActivity.class);
			it.putExtra("carId", (String) data.get(position - 1).get("carId"));
			it.putExtra("orderId", (String) data.get(position - 1).get("id"));
			it.putExtra("returnCarStaus", returnCarStaus);
			startActivity(it);
		} else if ((orderStatus.equals("已还车") && returnCarStaus.equals("已关门"))
				|| orderStatus.equals("已付费")) {
			String orderId = (String) data.get(position - 1).get("id");
			// The detail screen shows this priceTypeName as its order code line.
			String orderCode = (String) data.get(position - 1).get(
					"priceTypeName");
			// Manufacturer and type are joined with no space, then a space and the plate, e.g.
			// "BrandX5 A123".
			String carInfo = (String) data.get(position - 1).get(
					"manufacturerName")
					+ (String) data.get(position - 1).get("typeName")
					+ " "
					+ (String) data.get(position - 1).get("carNumber");
			Intent it = new Intent(this, LeaseOrderDetailActivity.class);
			it.putExtra("orderId", orderId);
			it.putExtra("orderCode", orderCode);
			it.putExtra("status", orderStatus);
			it.putExtra("carInfo", carInfo);
			startActivity(it);
		}
	}

	// 实现适配器中接口的方法
	@Override
	public void onCancle(int postion) {
		// Saving the row first lets the cancel reply mark that row as cancelled.
		canclePos = postion;
		orderManager.cancleOrder(
				(String) data.get(postion).get("manufacturerName"),
				(String) data.get(postion).get("id"),
				(String) data.get(postion).get("typeName"),
				(String) data.get(postion).get("carNumber"),
				(String) data.get(postion).get("carId"), app.userData.userId,
				app.userData.userToken);

	}

	@Override
	public void onApply(int postion) {
		// Sends the return request for this row's order id. The reply reloads the list rather than
		// reading canclePos.
		canclePos = postion;
		orderManager.applyReturn(data.get(postion).get("id").toString(),
				app.userData.userId, app.userData.userToken);
	}

}
