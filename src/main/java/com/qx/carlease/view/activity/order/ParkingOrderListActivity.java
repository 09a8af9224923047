/*
 * Parking order screen that only sets its layout, with no data loading, listeners or handler
 * messages.
 */
package com.qx.carlease.view.activity.order;

import android.os.Bundle;

import com.qx.carlease.R;
import com.qx.carlease.view.activity.BaseActivity;

/**
 * 停车订单
 *
 */
public class ParkingOrderListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_order_list2);
	}

}
