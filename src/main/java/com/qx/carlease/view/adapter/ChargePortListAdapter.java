/*
 * Binds charging-port maps to rows that show a port icon and a label made of the name plus the
 * current. Taps on the icon go to OnPortClickListener with the row's position, selection flag,
 * status, name, pos and grooveNo. getView reuses rows through a ViewHolder tag and picks one of
 * six icons from the status, the memo value and the selection.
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

public class ChargePortListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	private HashMap<String, String> chargePoint;

	private Context context;
	private OnPortClickListener listener;

	public ChargePortListAdapter(Context context,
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
			convertView = inflater.inflate(R.layout.item_charge_port_list, null);

			holder.port = (ImageView) convertView.findViewById(R.id.port);
			holder.portDesc = (TextView) convertView
					.findViewById(R.id.port_desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data.size() > 0) {

			// The values are cast, so status, currents, memo, name, pos and grooveNo must be
			// Strings and isSelected must be a non-null Boolean, which is unboxed in the icon
			// choice below.
			HashMap<String, Object> port = data.get(position);

			final String status = (String) port.get("status");
			final String currents = (String) port.get("currents");
			final String meno = (String) port.get("memo");
			final String name = (String) port.get("name");
			final Boolean isSelected = (Boolean) port.get("isSelected");
			final String pos = (String) port.get("pos");
			final String grooveNo = (String) port.get("grooveNo");

			// The handler is replaced on each bind so the captured values belong to the row now
			// shown. The listener field is read when the tap happens, not at bind time.
			holder.port.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnPortClick(position, isSelected, status,
							name, pos, grooveNo);
				}
			});

			holder.portDesc.setText(name + " " + currents);

			// Status "空闲" gives a normal or focus icon depending on isSelected, and any other
			// status gives a disable icon. Memo "三插" picks the three_port set and any other memo
			// the seven_port set, so "空闲", "三插" and selected gives three_port_focus.
			if (status.equals("空闲")) {
				if (meno.equals("三插")) {
					if (isSelected) {
						holder.port
								.setImageResource(R.drawable.three_port_focus);
					} else {
						holder.port
								.setImageResource(R.drawable.three_port_normal);
					}
				} else {
					if (isSelected) {
						holder.port
								.setImageResource(R.drawable.seven_port_focus);
					} else {
						holder.port
								.setImageResource(R.drawable.seven_port_normal);
					}
				}
			} else {
				if (meno.equals("三插")) {
					holder.port
							.setImageResource(R.drawable.three_port_disable);
				} else {
					holder.port
							.setImageResource(R.drawable.seven_port_disable);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView port;
		TextView portDesc;
	}

	public void setOnPortListener(OnPortClickListener listener) {
		this.listener = listener;
	}

	public interface OnPortClickListener {
		public void OnPortClick(int position, boolean isSelected, String status,
				String name, String pos, String grooveNo);
	}

}
