/*
 * Dialog shown after a code scan that lists charge ports and the user's cars, then hands the
 * chosen port and car to a listener as either a charge or a park request. init must run before the
 * dialog is shown, because onCreateView builds the adapter and the radio buttons from the lists
 * that init stores. Port taps go through OnPortClick, which records one selected index. The two
 * buttons then read that index and the checked radio id in onClick.
 */
package com.qx.carlease.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qx.carlease.R;
import com.qx.carlease.util.T;
import com.qx.carlease.view.adapter.ChargePortListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫码后选择充电口与车辆: 充电 或 停车
 */
public class ChargePointListFragment extends DialogFragment implements ChargePortListAdapter.OnPortClickListener,
		View.OnClickListener {

	private Context context;
	private ArrayList<HashMap<String, Object>> ports;
	private ArrayList<HashMap<String, Object>> cars;
	private ChargePortListAdapter adapter;
	private RadioGroup carGroup;
	/**
	 * Index into ports of the chosen port; it stays -1 until a free port is tapped, and onClick
	 * treats -1 as nothing chosen.
	 */
	private int selectedPort = -1;
	private OnScanCodeOperat listener;

	public interface OnScanCodeOperat {
		public void onStop(String pos, String grooveNo, String carNumber, String carTableName);

		public void onCharge(String pos, String grooveNo, String carNumber, String carTableName);
	}

	/**
	 * cars 每行: carNumber, carTableName; 为 null 时只有 其他车辆
	 */
	public void init(Context context, ArrayList<HashMap<String, Object>> ports,
			ArrayList<HashMap<String, Object>> cars) {
		this.context = context;
		this.ports = ports;
		// The cars are copied into a new list, so appending the extra entry leaves the caller's
		// list untouched; a null list yields only that entry.
		this.cars = new ArrayList<HashMap<String, Object>>();
		if (cars != null) {
			this.cars.addAll(cars);
		}
		// The last entry carries an empty table name and lets the user pick a car that is not in
		// the list.
		HashMap<String, Object> other = new HashMap<String, Object>();
		other.put("carNumber", "其他车辆");
		other.put("carTableName", "");
		this.cars.add(other);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("请选择充电口");
		View view = inflater.inflate(R.layout.dialog_scan_charge_port, container, false);
		adapter = new ChargePortListAdapter(context, ports);
		adapter.setOnPortListener(this);
		((ListView) view.findViewById(R.id.scan_port_list)).setAdapter(adapter);
		carGroup = (RadioGroup) view.findViewById(R.id.scan_car_group);
		for (int i = 0; i < cars.size(); i++) {
			RadioButton button = new RadioButton(context);
			// Radio ids are the list index plus one, so id 1 is the first car; onClick subtracts
			// one to get the index back.
			button.setId(i + 1);
			button.setText((String) cars.get(i).get("carNumber"));
			carGroup.addView(button);
		}
		// Checks the first car by default; the list always holds at least the appended entry, so
		// id 1 exists.
		carGroup.check(1);
		((Button) view.findViewById(R.id.scan_charge)).setOnClickListener(this);
		((Button) view.findViewById(R.id.scan_park)).setOnClickListener(this);
		return view;
	}

	@Override
	public void OnPortClick(int position, boolean isSelected, String status, String name, String pos,
			String grooveNo) {
		// Only ports whose status equals the free string can be chosen; any other port shows a
		// toast and leaves the current selection unchanged.
		if (!"空闲".equals(status)) {
			T.showShort(context, name + " 不可用");
			return;
		}
		// Marks only the tapped row as selected in the shared port maps, so the adapter redraws a
		// single highlighted row.
		for (int i = 0; i < ports.size(); i++) {
			ports.get(i).put("isSelected", i == position);
		}
		selectedPort = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (selectedPort < 0) {
			T.showShort(context, "请选择充电口");
			return;
		}
		HashMap<String, Object> port = ports.get(selectedPort);
		// The checked id minus one gives the car index, e.g. id 1 maps to cars.get(0).
		HashMap<String, Object> car = cars.get(carGroup.getCheckedRadioButtonId() - 1);
		String pos = (String) port.get("pos");
		String grooveNo = (String) port.get("grooveNo");
		String carNumber = (String) car.get("carNumber");
		String carTableName = (String) car.get("carTableName");
		// The charge button sends onCharge; the only other button wired to this listener, park,
		// sends onStop.
		if (v.getId() == R.id.scan_charge) {
			listener.onCharge(pos, grooveNo, carNumber, carTableName);
		} else {
			listener.onStop(pos, grooveNo, carNumber, carTableName);
		}
	}

	public void openDialog(FragmentManager manager) {
		show(manager, "chargePointList");
	}

	public void closeDialog() {
		dismiss();
	}

	public void setOnScanCodeOperatListener(OnScanCodeOperat listener) {
		this.listener = listener;
	}
}
