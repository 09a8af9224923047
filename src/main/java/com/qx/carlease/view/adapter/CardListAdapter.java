/*
 * Backs a list of merchant cards held as maps. getView inflates a row only when no recycled one is
 * given, caches its three TextViews in a ViewHolder tag, and refills the name plus the labelled
 * deposit and balance amounts at each call.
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
 * Lists the user's merchant accounts: merchant, deposit and balance.
 */
public class CardListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public CardListAdapter(Context context,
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
		// A null convertView means no recycled row, so the views are looked up once and kept in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_card_list, null);

			holder.carName = (TextView) convertView.findViewById(R.id.card_list_name);
			holder.margin = (TextView) convertView.findViewById(R.id.card_list_margin);
			holder.balance = (TextView) convertView.findViewById(R.id.card_list_balance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		// "carName" must be a String for this cast. The other two values below may be any type.
		holder.carName.setText((String) item.get("carName"));
		// A missing margin or balance prints as "null", for example "保证金: null元".
		holder.margin.setText("保证金: " + item.get("margin") + "元");
		holder.balance.setText("余额: " + item.get("balance") + "元");

		return convertView;
	}

	class ViewHolder {
		TextView carName;
		TextView margin;
		TextView balance;
	}
}
