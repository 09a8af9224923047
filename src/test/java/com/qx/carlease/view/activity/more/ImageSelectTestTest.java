/*
 * Checks the image select screen together with its camera screen. setUp grants the camera
 * permission, opens the screen and captures the CamApp start it makes for a result. inCamera runs
 * CamApp from that intent, lets a test act in it and hands its result back. After a picture, the
 * screen saves it and asks for a crop, whose result replaces the file and is shown. ROOT is set
 * before the screen is built because the saved path is built from it.
 */
package com.qx.carlease.view.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.qx.carlease.R;
import com.qx.carlease.util.UserDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Deprecated screen: a CamApp picture is saved and sent to crop. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectTestTest {

	/**
	 * The screen under test, built fresh for each test.
	 */
	private ImageSelectTest screen;
	/**
	 * The CamApp start recorded by the screen; its intent both builds CamApp and routes the result
	 * back.
	 */
	private IntentForResult cam;

	@Before
	public void setUp() {
		// the device's storage root
		ImageSelectTest.ROOT = Environment.getExternalStorageDirectory().getPath() + "/";
		// ROOT ends with a slash because the saved path appends "qx/image/" directly; the camera
		// permission is granted before button1 is clicked, and the start that click records must
		// target CamApp.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		screen = Robolectric.buildActivity(ImageSelectTest.class).setup().get();
		screen.findViewById(R.id.button1).performClick();
		cam = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CamApp.class.getName(), cam.intent.getComponent().getClassName());
	}

	/** Starts CamApp as the screen does; the test acts in it, then its result goes back to the screen. */
	private void inCamera(java.util.function.Consumer<CamApp> act) {
		CamApp c = Robolectric.buildActivity(CamApp.class, cam.intent).setup().get();
		act.accept(c);
		assertTrue(c.isFinishing());
		// receiveResult matches cam.intent to the recorded request, so the screen gets CamApp's
		// result code and intent as if CamApp had returned.
		shadowOf(screen).receiveResult(cam.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	@Test
	public void pictureSavedAndSentToCrop() {
		// An 80x60 blue picture compressed to JPEG at quality 90 gives the bytes passed to
		// onPictureTaken, with a null camera.
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		inCamera(c -> c.onPictureTaken(jpeg.toByteArray(), null));

		// The file name joins ROOT, "qx/image/", the user id and "_big.jpg"; its decoded size must
		// stay 80x60.
		File saved = new File(ImageSelectTest.ROOT + "qx/image/" + UserDataUtil.userId + "_big.jpg");
		Bitmap stored = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(80, stored.getWidth());
		assertEquals(60, stored.getHeight());
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The crop request points at the saved file, asks for an output width of 77 and asks for
		// the picture back in the result through return-data.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(saved).getPath(), crop.intent.getData().getPath());
		assertEquals(77, crop.intent.getIntExtra("outputX", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		// the cropped picture replaces the saved one and is shown
		Bitmap cropped = Bitmap.createBitmap(77, 77, Bitmap.Config.ARGB_8888);
		// The result carries a 77x77 bitmap under "data"; the screen writes it over the saved
		// file, now 77 wide, and shows that very bitmap object.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(77, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertSame(cropped, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
	}

	@Test
	public void cameraLeftWithoutPictureStartsNoCrop() {
		// Backing out of CamApp ends it without a picture, and no crop is requested.
		inCamera(CamApp::onBackPressed);
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}
}
