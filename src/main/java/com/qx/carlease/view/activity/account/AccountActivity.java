/*
 * Shows the signed-in user's account balance and a paged list of balance records, which can be
 * pulled down to refresh or up to load more. onCreate sets up the views, then the list, the pager
 * and two managers bound to the activity's handler. It then sends two requests: account info for
 * the current page and a user query. Replies come back through handlerMessage, where one message
 * type fills the balance and list through inflate and the other stores the user's apply status.
 * That status gates the top-up button, and initView must run before initData because initData
 * attaches the adapter to the list view.
 */
package com.qx.carlease.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.AccountManager;
import com.qx.carlease.manager.UserManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.PageUtil;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.activity.lease.CarDetatilActivity;
import com.qx.carlease.view.adapter.AccountRecodeAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 */
public class AccountActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Rows for the adapter, one map per record with keys cost, type and date; inflate appends to
	 * it, clearing it first on a refresh.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private AccountRecodeAdapter adapter;
	private XListView list;
	private AccountManager accountManager;
	private PageUtil pageUtil;
	private UserManager userManager;
	private TextView balance;
	private TextView cash;
	private Button money;
	private LinearLayout cardList;
	/**
	 * Set only from the user query reply and null until that arrives, so a button tap before then
	 * shows the not-approved toast.
	 */
	private String applyType;
	private String accountCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
		initData();
		// Disables load-more until the first page reply shows whether more pages exist, overriding
		// the true set in initView.
		list.setPullLoadEnable(false);
		accountManager.userAccontInfo(pageUtil.getCurrrentPage(), UserDataUtil.userToken, UserDataUtil.userId);
		userManager.queryUser(UserDataUtil.userId, UserDataUtil.userToken);// 查询用户申请状态用于判断是否可以充值
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		balance = (TextView) findViewById(R.id.textView2);
		cash = (TextView) findViewById(R.id.textView7);
		money = (Button) findViewById(R.id.button1);
		money.setOnClickListener(this);
		cardList = (LinearLayout) findViewById(R.id.card_list);
		cardList.setOnClickListener(this);
		list = (XListView) findViewById(R.id.pullToRefreshListView1);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(AccountActivity.this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new AccountRecodeAdapter(this, data);
		list.setAdapter(adapter);
		pageUtil = new PageUtil(1, 1);
		// Both managers report to the same handler, so handlerMessage tells their replies apart
		// only by msg.what.
		accountManager = new AccountManager(handler);
		userManager = new UserManager(handler);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			inflate((JSONObject) msg.obj);
			break;
		case MessageType.PROCESS_SUCCEED_TWO:
			setApplyType((JSONObject) msg.obj);
			break;
		}
	}

	/**
	 * 失败调用
	 */
	@Override
	protected void failCallBack() {
		super.failCallBack();
		// Stops both indicators because a failure may follow either a refresh or a load-more
		// request.
		list.stopRefresh();
		list.stopLoadMore();
	}

	/**
	 * 设置用户审核状态，判断是否可以充值
	 * 
	 * @param json
	 */
	private void setApplyType(JSONObject json) {
		try {
			// If a key is missing, the exception is printed and applyType keeps its previous
			// value.
			applyType = json.getJSONObject("user").getString("applyType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充数据
	 */
	private void inflate(JSONObject json) {
		//是否刷新
		if (pageUtil.isRefresh()) {
			// On a refresh the old rows are dropped before the first page is appended; on
			// load-more rows accumulate.
			data.clear();
		}
		try {
			// The page counters are taken from the reply, and hasNextPage reads them below to
			// decide whether pulling up stays enabled.
			pageUtil.setCurrrentPage(json.getInt("currentPage"));
			pageUtil.setTotalPage(json.getInt("pageCount"));
			HashMap<String, Object> map;
			balance.setText("余额: "+json.getJSONObject("map").getString("balance")+" 元");
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				map = new HashMap<String, Object>();
				map.put("cost", jsons.getJSONObject(i).getString("addBalance"));
				map.put("type", jsons.getJSONObject(i).getString("type"));
				map.put("date", jsons.getJSONObject(i).getString("createdTime"));
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so rows added before the failure still show and the
		// indicator still stops.
		adapter.notifyDataSetChanged();
		if (pageUtil.isRefresh()) {
			list.stopRefresh();
		} else {
			list.stopLoadMore();
		}
		if (pageUtil.hasNextPage())
			list.setPullLoadEnable(true);
		else
			list.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh() {
		// Marks the request as a refresh so that inflate clears the rows and stops the refresh
		// indicator.
		pageUtil.setRefresh(true);
		pageUtil.setCurrrentPage(1);
		accountManager.userAccontInfo(pageUtil.getCurrrentPage(), UserDataUtil.userToken, UserDataUtil.userId);
	}

	@Override
	public void onLoadMore() {
		// With the flag off, inflate appends rows and stops the load-more indicator instead of the
		// refresh one.
		pageUtil.setRefresh(false);
		if (pageUtil.hasNextPage()) {
			accountManager.userAccontInfo(pageUtil.getNextpage(), UserDataUtil.userToken, UserDataUtil.userId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, CarDetatilActivity.class);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			// Only the exact status string "已通过" (approved) allows a top-up; null or any other
			// value shows the toast.
			if (!"已通过".equals(applyType)) {
				// 不可以充值
				Toast.makeText(this, "没有通过审核,暂不支持充值!", Toast.LENGTH_SHORT).show();
			} else {
				// 可以充值
				// 当状态为通过时可以进行充值
				if (applyType != null && applyType.equals("已通过") && v.getId() == R.id.button1) {
					Intent it = new Intent(this, ChargeAccount.class);
					it.putExtra("accountCode", accountCode);
					startActivity(it);
				}
			}
		} else if (v.getId() == R.id.card_list) {
			// The card area opens the merchant account list with no extras.
			Intent it = new Intent(this, MerchantAccountListActivity.class);
			startActivity(it);
		}
	}
}
