/*
 * Backs a message list held as maps. getView inflates a row only when none is recycled, caches its
 * three TextViews in a ViewHolder tag, and sets the type, date and content Strings for each
 * position.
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
 * Lists the messages: type, time and content.
 */
public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public MessageListAdapter(Context context,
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
		// New rows are inflated and looked up once. Recycled rows reuse the holder in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message_list, null);

			holder.type = (TextView) convertView.findViewById(R.id.message_type);
			holder.date = (TextView) convertView.findViewById(R.id.message_date);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is reset because a recycled row still shows the previous message.
		HashMap<String, Object> item = data.get(position);
		// Each value is cast, so it must be a String or ClassCastException is thrown. A missing
		// key leaves the view empty.
		holder.type.setText((String) item.get("type"));
		holder.date.setText((String) item.get("date"));
		holder.content.setText((String) item.get("content"));

		return convertView;
	}

	class ViewHolder {
		TextView type;
		TextView date;
		TextView content;
	}
}
