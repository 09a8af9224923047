/*
 * Starts the stub server and the launcher activity, waits until the launcher starts another
 * activity, and prints that activity's simple class name.
 */
package com.qx.carlease;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qx.carlease.view.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the launcher with the backend stand-in and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Stand.server();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the started intent; waitUntil idles the
		// main looper between polls.
		Stand.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		System.out.println("Screen reached: " + next[0].getComponent().getShortClassName().replaceAll(".*\\.", ""));
	}
}
