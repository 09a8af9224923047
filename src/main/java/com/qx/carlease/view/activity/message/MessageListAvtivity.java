/*
 * Shows the user's messages in a paged pull-to-refresh list. onCreate requests the current page
 * through MessageManager. Each reply reaches handlerMessage and is added by inflat to the list
 * backing the adapter, or replaces it when the PageUtil refresh flag is set. onRefresh restarts at
 * page one with that flag on, and onLoadMore clears the flag and asks for the next page. inflat
 * then ends the matching pull gesture and turns load-more on only while more pages remain.
 */
package com.qx.carlease.view.activity.message;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.MessageManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.PageUtil;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.MessageListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageListAvtivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView list;
	
	private MessageListAdapter adapter;
	/**
	 * Shared with the adapter; each row is a map with content, type and date keys.
	 */
	private ArrayList<HashMap<String, Object>> data;
	
	/**
	 * Tracks the current page, the page count and whether the pending request is a refresh, and is
	 * updated from each reply.
	 */
	private PageUtil pageUtil;
	
	private MessageManager messageManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list_avtivity);
		
		initView();
		
		initData();
		
		// Turns off the pull-to-load enabled in initView until the first reply tells whether more
		// pages exist.
		list.setPullLoadEnable(false);
		
		messageManager.findMessageList(pageUtil.getCurrrentPage(),app.userData.userId,app.userData.userToken);
	}
	
	public void initView(){
		list = (XListView) findViewById(R.id.pullToRefreshListView1);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
	}
	
	public void initData(){
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new MessageListAdapter(this, data);
		list.setAdapter(adapter);
		
		pageUtil = new PageUtil(1, 1);
		
		messageManager = new MessageManager(handler);
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			
			inflat((JSONObject) msg.obj);
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void failCallBack() {
		super.failCallBack();
	}
	
	/**
	 * 填充显示信息
	 * @param json
	 */
	public void inflat(JSONObject json){
		// Old rows are cleared only for a refresh; a load-more reply is appended.
		if (pageUtil.isRefresh()) {
			data.clear();
		}
		
		try {
			pageUtil.setCurrrentPage(json.getInt("currentPage"));
			pageUtil.setTotalPage(json.getInt("pageCount"));
			JSONArray jsons = json.getJSONArray("list");
			if(jsons.length() == 0){
				// An empty page shows a toast, but the rest still runs, so the refresh or
				// load-more state is still ended.
				Toast.makeText(MessageListAvtivity.this, "没有消息.", Toast.LENGTH_SHORT).show();
			}
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject obj  = jsons.getJSONObject(i);
				map.put("content", obj.getString("content"));
				map.put("type", obj.getString("type"));
				// The reply's createdTime is stored under the date key.
				map.put("date", obj.getString("createdTime"));
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		adapter.notifyDataSetChanged();
		
		if (pageUtil.isRefresh()) {
			list.stopRefresh();
		}else{
			list.stopLoadMore();
		}
		
		if (pageUtil.hasNextPage()) {
			list.setPullLoadEnable(true);
		}else{
			list.setPullLoadEnable(false);
		}
		
	}

	@Override
	public void onRefresh() {
		pageUtil.setRefresh(true);
		pageUtil.setCurrrentPage(1);
		messageManager.findMessageList(pageUtil.getCurrrentPage(),app.userData.userId,app.userData.userToken);
	}

	@Override
	public void onLoadMore() {
		pageUtil.setRefresh(false);
		// When there is no next page, no request is sent.
		if(pageUtil.hasNextPage()){
			messageManager.findMessageList(pageUtil.getNextpage(),app.userData.userId,app.userData.userToken);
		}
	}

}
