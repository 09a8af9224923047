/*
 * Robolectric test that HotLineListActivity, after login, lists merchant hotlines, and that a
 * tapped row starts a call intent carrying the bare number, without the row's label.
 */
package com.qx.carlease.view.activity.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Merchant hotlines over https; a tap dials the number alone. */
@RunWith(RobolectricTestRunner.class)
public class HotLineListActivityTest {

	@Before
	public void setUp() {
		Stand.reset();
		Stand.login();
	}

	@Test
	public void hotlinesListedAndTapDials() {
		HotLineListActivity a = Robolectric.buildActivity(HotLineListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.pullRefreshAndLoadMoreListView1);
		// The count includes one header and one footer, so 2 + 2 means two hotline rows.
		Stand.waitUntil(() -> list.getCount() == 2 + 2);
		Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(2);
		assertEquals("合肥绿动汽车租赁有限公司", row.get("merchantName"));
		assertEquals("客服热线: 0551-6551234", row.get("hotTel"));

		// Position 2 is the second hotline. The tel: URI must hold only the number, without the
		// "客服热线: " prefix shown in the row.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0551-6551234", call.getDataString());
	}
}
