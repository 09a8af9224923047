/*
 * Backs a car inspection list held as maps. getView reuses rows through a ViewHolder tag. It shows
 * the "component" text, then maps "status" to 完好 or 损坏, each with its own text color.
 */
package com.qx.carlease.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.carlease.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists a car's components and their state: status 1 is fine (完好), 0 damaged (损坏).
 */
public class CarCheckItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public CarCheckItemAdapter(Context context,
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_car_check_list, null);

			holder.component = (TextView) convertView.findViewById(R.id.car_check_component);
			holder.status = (TextView) convertView.findViewById(R.id.car_check_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row may be recycled from another position, so every field is set again here.
		HashMap<String, Object> item = data.get(position);
		holder.component.setText((String) item.get("component"));
		// The status keeps its raw JSON type, a number or a string.
		if ("1".equals(String.valueOf(item.get("status")))) {
			// String.valueOf turns both Integer 1 and "1" into "1". A missing status becomes
			// "null" and falls through to 损坏.
			holder.status.setText("完好");
			holder.status.setTextColor(Color.rgb(0x2e, 0x9e, 0x3a));
		} else {
			// Both branches set the color as well as the text, because a recycled row would
			// otherwise keep the previous row's color.
			holder.status.setText("损坏");
			holder.status.setTextColor(Color.RED);
		}

		return convertView;
	}

	class ViewHolder {
		TextView component;
		TextView status;
	}
}
