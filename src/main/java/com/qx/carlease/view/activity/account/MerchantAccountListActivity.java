/*
 * Shows the signed-in user's merchant accounts, each row with a merchant name, a margin and a
 * balance, in a pull-to-refresh list. On creation the list is set up, an adapter is bound to a
 * shared row list, and an AccountManager holding the activity's handler requests the accounts. The
 * reply comes back through handlerMessage, and inflate rebuilds the rows from it. A
 * pull-to-refresh sends the same request again.
 */
package com.qx.carlease.view.activity.account;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.AccountManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.CardListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantAccountListActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView list;
	private CardListAdapter adapter;
	private ArrayList<HashMap<String,Object>> data;
	private AccountManager accountManager;
	private String siteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);
		initView();
		initData();
	}

	/**
	 * Must run before initData, which attaches the adapter to this list. Pull-to-load starts
	 * disabled, and only inflate turns it on.
	 */
	public void initView() {
		list = (XListView) findViewById(R.id.pullToRefreshListView1);
		list.setXListViewListener(this);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
	}

	/**
	 * The adapter wraps the same data list that inflate refills, so notifyDataSetChanged is enough
	 * to show new rows. Replies reach handlerMessage through the handler given to AccountManager.
	 */
	public void initData() {
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new CardListAdapter(this, data);
		list.setAdapter(adapter);
		accountManager = new AccountManager(handler);
		accountManager.userAccountList(app.userData.userId, app.userData.userToken);
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		// Only PROCESS_SUCCEED_THREE, the account-list reply, is handled here. Every other type
		// goes only to the base class.
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_THREE:
			inflate((JSONObject)msg.obj);
			break;

		default:
			break;
		}
	}
	
	private void inflate(JSONObject json){
		// Cleared before parsing so a refresh replaces the rows; if the JSON fails partway, rows
		// added so far stay.
		data.clear();
		try {
			JSONArray jsons = json.getJSONArray("list");
			// An empty list shows a toast, but execution continues so the list is redrawn empty
			// and the refresh indicator stops.
			if(jsons.length()==0){
				Toast.makeText(this, "您当前还没有租赁卡", Toast.LENGTH_SHORT).show();
			}
			for(int i=0;i<jsons.length();i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("carName",jsons.getJSONObject(i).getString("merchantName"));
				map.put("margin", jsons.getJSONObject(i).getString("moneyOfassure"));
				map.put("balance", jsons.getJSONObject(i).getString("balance"));
				data.add(map);
			}
			// Load-more is enabled once more than five rows arrive (six rows turns it on, five
			// does not). Nothing here turns it off again after a smaller refresh.
			if(data.size()>5){
				list.setPullLoadEnable(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so the rows parsed so far are shown and the refresh
		// indicator always stops.
		adapter.notifyDataSetChanged();
		list.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Repeats the request from initData, and its reply replaces all rows through inflate.
		accountManager.userAccountList(app.userData.userId, app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
		
	}

}
