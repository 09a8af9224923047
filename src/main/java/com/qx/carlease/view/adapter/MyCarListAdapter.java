/*
 * Backs the user's car list held as maps. getView reuses rows through a ViewHolder tag, and sets
 * the plate and status text, a kind label derived from "isPersonal", and the labelled charge level
 * and time.
 */
package com.qx.carlease.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.carlease.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's own and leased cars with device status, charge level and time.
 */
public class MyCarListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public MyCarListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only for newly inflated rows; recycled rows bring their holder in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_car_list, null);

			holder.carNumber = (TextView) convertView.findViewById(R.id.my_car_number);
			holder.kind = (TextView) convertView.findViewById(R.id.my_car_kind);
			holder.status = (TextView) convertView.findViewById(R.id.my_car_status);
			holder.soc = (TextView) convertView.findViewById(R.id.my_car_soc);
			holder.time = (TextView) convertView.findViewById(R.id.my_car_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		holder.carNumber.setText((String) item.get("carNumber"));
		// Only a Boolean true gives 私家车. Null, a missing key, or the string "true" all give 租赁车.
		holder.kind.setText(Boolean.TRUE.equals(item.get("isPersonal")) ? "私家车" : "租赁车");
		holder.status.setText((String) item.get("status"));
		// Concatenation accepts any type, so a number soc of 80 shows "电量: 80". A missing key
		// shows "null".
		holder.soc.setText("电量: " + item.get("soc"));
		holder.time.setText("时间: " + item.get("time"));

		return convertView;
	}

	class ViewHolder {
		TextView carNumber;
		TextView kind;
		TextView status;
		TextView soc;
		TextView time;
	}
}
