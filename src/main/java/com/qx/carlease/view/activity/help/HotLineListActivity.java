/*
 * Shows a pull-to-refresh list of merchant customer hotlines and dials the one the user taps.
 * initData gives the shared data list to the adapter and asks HelpManager for the hotlines,
 * passing it the inherited handler. Replies come back through handlerMessage, where inflat
 * rebuilds data in place and notifies the adapter. Pulling to refresh sends the same request
 * again, and a failure only ends the refresh animation.
 */
package com.qx.carlease.view.activity.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.manager.HelpManager;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.view.adapter.HelpListAdapter;
import com.qx.carlease.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotLineListActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener
{
	private HelpListAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;
	private XListView list;
	private HelpManager helpManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_list);
		initView();
		initData();
	}
	private void initView()
	{
		list = (XListView) findViewById(R.id.pullRefreshAndLoadMoreListView1);
		// Loading more is switched off because the whole list arrives in one reply, and onLoadMore
		// is left empty.
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
	}
	private void initData()
	{
		data = new ArrayList<HashMap<String, Object>>();
		// The adapter keeps this same list object, so inflat must change data in place and must
		// not replace it.
		adapter = new HelpListAdapter(this, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		helpManager = new HelpManager(handler);
		helpManager.helpList(app.userData.userId,app.userData.userToken);
	}
	@Override
	public void handlerMessage(Message msg)
	{
		super.handlerMessage(msg);
		switch (msg.what)
		{
		// Only this message type carries the hotline reply, and its obj is cast to the JSONObject.
		case MessageType.PROCESS_SUCCEED_ONE:
			inflat((JSONObject)msg.obj);
			break;
		default:
			break;
		}
	}
	@Override
	protected void failCallBack()
	{
		super.failCallBack();
		list.stopRefresh();
	}
	private void inflat(JSONObject json)
	{
		// The list is cleared before parsing, so a malformed reply leaves only the rows parsed
		// before the error.
		data.clear();
		try
		{
			JSONArray jsons = json.getJSONArray("list");
			// An empty list shows the toast and then falls through, so the list is left empty and
			// the refresh still stops.
			if (jsons.length()==0)
			{
				Toast.makeText(this, "暂无客户热线", Toast.LENGTH_SHORT).show();
			}
			for (int i = 0; i < jsons.length(); i++)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("merchantName", jsons.getJSONObject(i).getString("merchantName"));
				// The label prefix is stored inside the value itself, so onItemClick has to strip
				// it off again.
				map.put("hotTel", "客服热线: "+jsons.getJSONObject(i).getString("hotTel"));
				data.add(map);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		list.stopRefresh();
	}
	@Override
	public void onLoadMore()
	{
	}
	@Override
	public void onRefresh()
	{
		helpManager.helpList(app.userData.userId,app.userData.userToken);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position - 1 is the index into data. Removing the label prefix turns a row showing 客服热线:
		// 4001234 into the URI tel:4001234.
		Uri uri = Uri.parse("tel:"+((String) data.get(position-1).get("hotTel")).replace("客服热线: ", ""));
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}
	
}
