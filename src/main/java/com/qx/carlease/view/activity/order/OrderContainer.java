/*
 * Sets up a tab screen for orders through AbsActivityGroup, giving it the layout, the radio group,
 * the three radio buttons and the container that hosts the sub-screens. The lease, charge and
 * parking order lists are the three activities it is given. Images and texts for the buttons are
 * returned as null.
 */
package com.qx.carlease.view.activity.order;

import android.app.Activity;
import android.os.Bundle;

import com.qx.carlease.R;
import com.qx.carlease.view.activity.AbsActivityGroup;

public class OrderContainer extends AbsActivityGroup {
	public static OrderContainer currentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_order_container;
	}

	@Override
	protected int[] getRadioButtonIds() {
		// The three ids are listed in the same order as the classes in getClasses.
		return new int[] { R.id.radio0, R.id.radio1, R.id.radio2 };
	}

	@Override
	protected int[] getRadioButtonImageIds() {
		return null;
	}

	@Override
	protected String[] getRadioButtonTexts() {
		return null;
	}

	@Override
	public Class<? extends Activity>[] getClasses() {
		// The lease list comes first, then charge orders, then parking orders.
		return new Class[] {
				LeaseOrderListActivity.class, ChargeOrderListActivity.class,
				ParkingOrderListActivity.class };
	}

	@Override
	protected int getActivityContainerId() {
		return R.id.sub_activity_container;
	}

	@Override
	protected int getRadioGroupId() {
		return R.id.radio_container;
	}

}
