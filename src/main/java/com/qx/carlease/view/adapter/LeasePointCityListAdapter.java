/*
 * Backs a city picker list held as maps. getView reuses rows through a ViewHolder tag and shows
 * the "city" String of each map.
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
 * Lists the cities to choose from.
 */
public class LeasePointCityListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public LeasePointCityListAdapter(Context context,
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
		// A null convertView means a new row; otherwise the cached holder saves the findViewById
		// lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_lease_point_city_list, null);

			holder.city = (TextView) convertView.findViewById(R.id.lease_city_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		// The cast requires a String. A missing key yields null, which shows an empty row.
		holder.city.setText((String) item.get("city"));

		return convertView;
	}

	class ViewHolder {
		TextView city;
	}
}
