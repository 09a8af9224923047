/*
 * Binds parking-space maps to rows from item_parking_position_list. Each row shows the number,
 * status, price and area under Chinese labels, an occupied or empty image, and charging details.
 * getView reuses rows through a ViewHolder tag, so each child view is looked up only when a row is
 * first inflated.
 */
package com.qx.carlease.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.carlease.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ParkingPositionListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference. Each map needs non-null spaceNO, status, price, area and isCharge, plus
	 * electric when isCharge is "是", because toString is called on these values.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public ParkingPositionListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_parking_position_list,
					null);

			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.num = (TextView) convertView.findViewById(R.id.textVNum);
			holder.status = (TextView) convertView.findViewById(R.id.TextVStatus);
			holder.Price = (TextView) convertView.findViewById(R.id.textPrice);
			holder.EnableCharge = (TextView) convertView
					.findViewById(R.id.textVEnableCharge);
			holder.Current = (TextView) convertView
					.findViewById(R.id.textVCurrent);
			holder.Area = (TextView) convertView.findViewById(R.id.textVArea);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data.size() > 0) {
			holder.num.setText("车位编号:"
					+ data.get(position).get("spaceNO").toString());
			holder.status.setText("车位状态:"
					+ data.get(position).get("status").toString());
			holder.Price.setText("停车价格:"
					+ data.get(position).get("price").toString());
			holder.Area.setText("停车位置:"
					+ data.get(position).get("area").toString());
			// Only status "空闲" shows parking_position_no_car. Any other status, including an
			// unexpected one, shows parking_position_car.
			if (!data.get(position).get("status").toString().equals("空闲")) {
				holder.image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.parking_position_car));
			} else {
				holder.image
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.parking_position_no_car));
			}

			// isCharge "是" shows "充电设施:有" and "充电电流:" followed by electric. Any other value shows
			// "充电设施:无" and clears the current text, so a recycled row does not keep the old value.
			if (data.get(position).get("isCharge").toString().equals("是")) {
				holder.EnableCharge.setText("充电设施:有");
				holder.Current.setText("充电电流:"
						+ data.get(position).get("electric").toString());
			} else {
				holder.EnableCharge.setText("充电设施:无");
				holder.Current.setText("");
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView num;
		TextView status;
		TextView Price;
		TextView EnableCharge;
		TextView Current;
		TextView Area;
	}

}
