/*
 * Camera screen that shows a live preview and, on a tap, takes one photo, decodes it into the
 * static picBitmap and finishes. The camera is opened in onResume and released in onPause, while
 * the preview surface is created and destroyed on its own schedule. The preview starts only when
 * the camera is non-null and hasSurface is true, and whichever of the two becomes ready last
 * starts it.
 */
package com.qx.carlease.view.activity.more;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.qx.carlease.R;

import java.io.IOException;

/**
 * 拍照: 照片放在 picBitmap 中返回
 */
@Deprecated
public class CamApp extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback,
		View.OnClickListener {
	/**
	 * Static so the caller can read the photo after this activity has finished; it holds the last
	 * decode result, which is null when decoding failed.
	 */
	public static Bitmap picBitmap;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_app);
		holder = ((SurfaceView) findViewById(R.id.cam_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.cam_take).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Returns without opening the camera; onRequestPermissionsResult only finishes on
			// refusal, so after a grant the camera opens on the onResume that follows the
			// permission dialog.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		try {
			// Camera.open can throw when the camera is busy or unavailable; that case is treated
			// the same as a null result.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Releasing here frees the camera while this screen is in the background; onResume
			// opens it again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void onClick(View v) {
		if (camera != null) {
			// this is passed as the JPEG callback, so onPictureTaken receives the compressed image
			// bytes.
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		picBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// RESULT_OK is set only when decoding worked; otherwise the caller gets the default
		// canceled result.
		if (picBitmap != null) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
