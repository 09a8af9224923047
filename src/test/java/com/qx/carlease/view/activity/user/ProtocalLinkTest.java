/*
 * Taps the agreement link on the register screen and checks that it opens ProtocalActivity with
 * the agreeUrl the server returns from findUrl. It also checks that this page loads the URL into
 * its WebView.
 */
package com.qx.carlease.view.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.qx.carlease.R;
import com.qx.carlease.Stand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agreement link opens ProtocalActivity with the server's URL. */
@RunWith(RobolectricTestRunner.class)
public class ProtocalLinkTest {

	@Before
	public void setUp() {
		Stand.reset();
	}

	@Test
	public void agreementLinkOpensServersPage() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// the link is pressed until the URL from findUrl has arrived
		Stand.waitUntil(() -> {
			a.findViewById(R.id.protocol).performClick();
			next[0] = shadowOf(a).getNextStartedActivity();
			// Presses made before the URL arrives may start an intent without the extra; those are
			// discarded and the link is pressed again.
			return next[0] != null && next[0].getStringExtra("url") != null;
		});
		assertEquals(ProtocalActivity.class.getName(), next[0].getComponent().getClassName());
		String url = Stand.post("http://api.carlease.example/api/user/findUrl.htm", "").optJSONObject("map").optString("agreeUrl");
		assertEquals(url, next[0].getStringExtra("url"));
		ProtocalActivity p = Robolectric.buildActivity(ProtocalActivity.class, next[0]).setup().get();
		// The web view's last loaded URL must be the server's URL.
		assertEquals(url, shadowOf((WebView) p.findViewById(R.id.web_content)).getLastLoadedUrl());
	}
}
