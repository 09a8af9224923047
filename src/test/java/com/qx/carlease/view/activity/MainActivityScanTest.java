/*
 * Feeds charge-pile QR codes to the main screen through its scanner activity and checks what
 * follows. scan renders a code as a camera preview frame, hands it to the capture activity and
 * passes the result back. portDialog and tapPort then work the port list, and portStatus reads
 * port states straight from the server.
 */
package com.qx.carlease.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qx.carlease.R;
import com.qx.carlease.Stand;
import com.qx.carlease.util.AppHelper;
import com.qx.carlease.view.activity.tools.MipcaActivityCapture;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Scanning a charging pile's code from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScanTest {

	private String token;

	@Before
	public void setUp() throws Exception {
		Stand.reset();
		token = Stand.login().getString("userToken");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** 扫码, the scanner decodes a camera frame showing the code, its result goes back to the main screen. */
	private static void scan(MainActivity main, String code) throws Exception {
		main.findViewById(R.id.qr_code).performClick();
		// The scanner's start intent builds the capture activity and later addresses the result.
		ShadowActivity.IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
		MipcaActivityCapture cap = Robolectric.buildActivity(MipcaActivityCapture.class, it.intent).setup().get();
		int w = 240, h = 240;
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, w, h);
		// NV21 layout is a w*h luminance plane followed by w*h/2 chroma bytes, which is 86400
		// bytes for 240 by 240.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark QR modules become luminance 0 and light ones 255.
				nv21[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// 128 is neutral chroma, which gives a grey-scale frame.
		java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		Camera camera = Camera.open();
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(w, h);
		camera.setParameters(p);
		cap.onPreviewFrame(nv21, camera);
		// Decoding completes within this one call: the capture has already finished with
		// RESULT_OK.
		assertTrue(cap.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
		shadowOf(main).receiveResult(it.intent, Activity.RESULT_OK, shadowOf(cap).getResultIntent());
	}

	private static DialogFragment portDialog(MainActivity main) {
		DialogFragment[] f = new DialogFragment[1];
		// Waits until the fragment tagged chargePointList has a view and at least two port rows
		// laid out, since the tests tap row 0 or row 1.
		Stand.waitUntil(() -> (f[0] = (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("chargePointList")) != null && f[0].getView() != null
				&& ((ListView) f[0].getView().findViewById(R.id.scan_port_list)).getChildCount() >= 2);
		return f[0];
	}

	private static void tapPort(DialogFragment f, int i) {
		ListView list = (ListView) f.getView().findViewById(R.id.scan_port_list);
		// getChildAt counts on-screen rows, which match list positions while the list is
		// unscrolled.
		list.getChildAt(i).findViewById(R.id.port).performClick();
	}

	private String portStatus(int i) throws Exception {
		// Asks the charge endpoint directly for pile FP002's port list, bypassing the app.
		JSONArray ports = Stand.post("http://api.carrental.example/api/charge/queryChageGroupNO.htm",
				"factoryNo=FP002&customerId=1&userToken=" + token).getJSONObject("map").getJSONArray("portList");
		return ports.getJSONObject(i).getString("parkingStatus");
	}

	@Test
	public void scanChargeThenPark() throws Exception {
		// Cleared first, so the wait below ends only after this main screen has fetched the charge
		// controller URL.
		AppHelper.CHARGE_CONTROL_URL = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stand.waitUntil(() -> !AppHelper.CHARGE_CONTROL_URL.isEmpty());

		scan(main, "{\"factoryNo\":\"FP002\"}");
		DialogFragment f = portDialog(main);
		tapPort(f, 0);
		f.getView().findViewById(R.id.scan_charge).performClick();
		Stand.waitUntil(() -> "执行成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("充电中", portStatus(0));

		// Clears the earlier 执行成功 toast, so the second wait needs a new one.
		ShadowToast.reset();
		scan(main, "{\"factoryNo\":\"FP002\"}");
		f = portDialog(main);
		tapPort(f, 1);
		f.getView().findViewById(R.id.scan_park).performClick();
		Stand.waitUntil(() -> "执行成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("停车中", portStatus(1));
	}

	@Test
	public void badCodeAndUnusablePort() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		scan(main, "FP002");
		// Checked without waiting, because a code that is not JSON is rejected at once.
		assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());

		scan(main, "{\"factoryNo\":\"FP001\"}");
		DialogFragment f = portDialog(main);
		f.getView().findViewById(R.id.scan_charge).performClick();
		// Charging before choosing a port is refused, and port 1 of FP001 is expected to be
		// unusable.
		assertEquals("请选择充电口", ShadowToast.getTextOfLatestToast());
		tapPort(f, 1);
		assertEquals("右1 不可用", ShadowToast.getTextOfLatestToast());
	}
}
