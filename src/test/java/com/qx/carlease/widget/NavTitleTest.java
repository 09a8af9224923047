/*
 * Robolectric tests that inflate a real layout, take its NavTitle and check how the title's mode
 * sets the visibility and text of its two buttons, and that the back listener is told which button
 * was clicked. Each test inflates a fresh title, so a mode set in one test does not carry into the
 * other.
 */
package com.qx.carlease.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qx.carlease.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The title bar inflated with a mode and a text. */
@RunWith(RobolectricTestRunner.class)
public class NavTitleTest {

	/** The message list's layout gives its title bar mode "index" and text "消息". */
	private NavTitle inflate() {
		// setup() takes the activity through its create, start and resume steps so it can serve as
		// the context for inflation.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View root = LayoutInflater.from(activity).inflate(R.layout.activity_message_list_avtivity, null);
		// Relies on the title bar being the first child of the layout's root; if the layout moves
		// it, this cast fails.
		return (NavTitle) ((ViewGroup) root).getChildAt(0);
	}

	@Test
	public void buttonsFollowTheModeAndClicksReachTheListener() {
		NavTitle nav = inflate();
		nav.setMode(NavTitle.NavTitleMode.MSGNOMAL);
		Button left = (Button) nav.findViewById(R.id.btn_left);
		Button right = (Button) nav.findViewById(R.id.btn_right);
		assertEquals("消息", ((TextView) nav.findViewById(R.id.show_text)).getText().toString());
		assertEquals(NavTitle.NavTitleMode.MSGNOMAL, nav.getMode());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("全选", right.getText().toString());

		final List<Integer> clicks = new ArrayList<Integer>();
		nav.setOnNavBackClickListener(new NavTitle.OnNavBackClickListener() {
			@Override
			public void onClick(int type) {
				clicks.add(type);
			}
		});
		left.performClick();
		right.performClick();
		// Expects the left button to report 0 and the right button 1, recorded in click order.
		assertEquals("[0, 1]", clicks.toString());
	}

	@Test
	public void indexHidesBothButtonsAndNomalShowsOnlyBack() {
		NavTitle nav = inflate();
		// Checked before any setMode call, so this reads the mode the inflated layout itself
		// gives.
		assertEquals(NavTitle.NavTitleMode.INDEX, nav.getMode());
		assertEquals(View.GONE, nav.findViewById(R.id.btn_left).getVisibility());
		assertEquals(View.GONE, nav.findViewById(R.id.btn_right).getVisibility());

		nav.setMode(NavTitle.NavTitleMode.NOMAL);
		assertEquals(View.VISIBLE, nav.findViewById(R.id.btn_left).getVisibility());
		assertEquals(View.GONE, nav.findViewById(R.id.btn_right).getVisibility());
	}
}
