/*
 * Backs a list of merchant hotlines held as maps. getView inflates a row only when none is
 * recycled, keeps its two TextViews in a ViewHolder tag, and sets the merchant name and hotline
 * text for each position.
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
 * Lists the merchants' hotlines.
 */
public class HelpListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public HelpListAdapter(Context context,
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
		// Rows are built once and then recycled; the holder avoids repeating findViewById on each
		// scroll.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_help_list, null);

			holder.merchantName = (TextView) convertView.findViewById(R.id.help_merchant_name);
			holder.hotTel = (TextView) convertView.findViewById(R.id.help_hot_tel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		// Both values are cast, so they must be Strings. A missing key sets null text, which
		// leaves the view empty.
		holder.merchantName.setText((String) item.get("merchantName"));
		holder.hotTel.setText((String) item.get("hotTel"));

		return convertView;
	}

	class ViewHolder {
		TextView merchantName;
		TextView hotTel;
	}
}
