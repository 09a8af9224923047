/*
 * Backs a list of account records held as maps. getCount and getItem read the caller's list
 * directly. getView inflates a row only when no recycled one is offered, caches its three
 * TextViews in a ViewHolder stored as the row's tag, and refills them from the map at that
 * position on every call.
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
 * Lists the account records: amount, record type and time.
 */
public class AccountRecodeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Only the reference is stored, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;

	public AccountRecodeAdapter(Context context,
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
			convertView = inflater.inflate(R.layout.item_account_record_list, null);

			holder.cost = (TextView) convertView.findViewById(R.id.account_record_cost);
			holder.type = (TextView) convertView.findViewById(R.id.account_record_type);
			holder.date = (TextView) convertView.findViewById(R.id.account_record_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		// Concatenation accepts any value type for "cost"; a missing key shows "null元".
		holder.cost.setText(item.get("cost") + "元");
		// The "type" and "date" values must be Strings, or the cast throws ClassCastException.
		holder.type.setText((String) item.get("type"));
		holder.date.setText((String) item.get("date"));

		return convertView;
	}

	class ViewHolder {
		TextView cost;
		TextView type;
		TextView date;
	}
}
