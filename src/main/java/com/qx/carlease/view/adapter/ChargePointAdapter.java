/*
 * Backs a list of sites held as maps. getView reuses rows through a ViewHolder stored as the tag,
 * and copies the name, distance, address and status text of the map at each position.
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
 * Lists sites (the parking list): name, distance, address and status.
 */
public class ChargePointAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public ChargePointAdapter(Context context,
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
		// Inflation and the four findViewById lookups happen only for new rows. Recycled rows
		// reuse the holder in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_charge_point, null);

			holder.name = (TextView) convertView.findViewById(R.id.charge_point_name);
			holder.distance = (TextView) convertView.findViewById(R.id.charge_point_distance);
			holder.address = (TextView) convertView.findViewById(R.id.charge_point_address);
			holder.status = (TextView) convertView.findViewById(R.id.charge_point_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The data may hold any map at any position; every field is reset because the row may have
		// shown another site.
		HashMap<String, Object> item = data.get(position);
		holder.name.setText((String) item.get("name"));
		// Unlike the adapters that concatenate, this casts, so "distance" and "status" must
		// already be formatted Strings or ClassCastException is thrown.
		holder.distance.setText((String) item.get("distance"));
		holder.address.setText((String) item.get("address"));
		holder.status.setText((String) item.get("status"));

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView distance;
		TextView address;
		TextView status;
	}
}
