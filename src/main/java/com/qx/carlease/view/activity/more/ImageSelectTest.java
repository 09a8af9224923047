/*
 * Lets the user either take a photo through CamApp or pick an image file, sends the result to the
 * system crop action for a square 77x77 crop, then saves it and shows it. onClick starts each step
 * with a request code, and onActivityResult routes replies by that code: TAKE_PIC and IMAGE_CODE
 * both lead to startPhotoZoom, which starts CROP_CODE. The CROP_CODE reply saves the bitmap and
 * shows it. Camera output arrives through the static CamApp.picBitmap rather than the result
 * intent, and every saved file is named from the static UserDataUtil.userId.
 */
package com.qx.carlease.view.activity.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qx.carlease.R;
import com.qx.carlease.util.UserDataUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Deprecated
public class ImageSelectTest extends Activity implements View.OnClickListener {
	private Button cam, img;
	/**
	 * Set to the saved JPEG path after the camera or crop step; the camera branch builds the crop
	 * Uri from it.
	 */
	private String picPath = "";
	private Bitmap camBitmap;
	private ImageView show;
	/**
	 * Static because saveFile is static and also builds the directory path from it.
	 */
	public static String ROOT = "/mnt/sdcard/";
	private final String IMAGE_TYPE = "image/*";
	/**
	 * The three request codes must stay distinct, since onActivityResult tells the camera, gallery
	 * and crop replies apart only by these values.
	 */
	private final int TAKE_PIC = 2;
	private final int IMAGE_CODE = 0;
	private final int CROP_CODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select_test);
		cam = (Button) findViewById(R.id.button1);
		cam.setOnClickListener(this);
		img = (Button) findViewById(R.id.button2);
		img.setOnClickListener(this);
		show = (ImageView) findViewById(R.id.imageView1);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			Intent intent = new Intent();
			intent.setClass(this, CamApp.class);
			startActivityForResult(intent, TAKE_PIC);
		} else if (v.getId() == R.id.button2) {
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
			getAlbum.setType(IMAGE_TYPE);
			startActivityForResult(getAlbum, IMAGE_CODE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed step is only logged; returning early also avoids reading data,
		// which may be null in that case.
		if (resultCode != RESULT_OK) {
			Log.e("xcy", "ActivityResult resultCode error");
			return;
		}

		ContentResolver resover = getContentResolver();

		if (requestCode == TAKE_PIC) {
			// The camera result is read from CamApp's static field, not from data, so CamApp must
			// set it before it finishes; if it is null, saveFile returns at once and no crop
			// starts.
			camBitmap = CamApp.picBitmap;
			try {
				// The file is written before cropping because the crop intent is given a file Uri
				// for this path, so the file must already exist.
				saveFile(camBitmap, UserDataUtil.userId + "_big" + ".jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
			picPath = ROOT + "/qx/image/" + UserDataUtil.userId + "_big" + ".jpg";

			if (camBitmap != null) {
				Uri uri = Uri.fromFile(new File(picPath));
				startPhotoZoom(uri);
			}
		} else if (requestCode == IMAGE_CODE) {
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				Uri uri = data.getData();
				// Resolves the chosen content Uri to a file path through the DATA column; the
				// activity manages the cursor's lifetime.
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) {
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					// Lowercased so that, for example, "IMG_1.JPG" still matches "jpg".
					String imgPath = cursor.getString(colunm_index).toLowerCase();
					if (imgPath.endsWith("jpg") || imgPath.endsWith("jpeg") || imgPath.endsWith("png")) {
						startPhotoZoom(uri);
					} else {
					    Toast.makeText(this, "请选择正确的图片文件！", Toast.LENGTH_SHORT).show();
					}
				}else{
				    Toast.makeText(this, "请选择正确的图片文件！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, "请选择正确的图片文件！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == CROP_CODE) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap comes back inline under "data" because startPhotoZoom
					// sets return-data to true.
					Bitmap photo = extras.getParcelable("data");
					try {
						// Uses the same file name as the camera branch, so the crop overwrites the
						// uncropped capture.
						saveFile(photo, UserDataUtil.userId + "_big" + ".jpg");
					} catch (IOException e) {
						e.printStackTrace();
					}
					picPath = ROOT + "/qx/image/" + UserDataUtil.userId + "_big" + ".jpg";
					show.setImageBitmap(photo);
				}
			}
		}
	}

	/**
	 * Returns without writing for a null bitmap, creates the image directory if needed, and always
	 * writes JPEG at quality 100, even when the name or the source suggests PNG.
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		if (bm == null) {
			return;
		}
		File dirFile = new File(ROOT + "/qx/image/");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(ROOT + "/qx/image/" + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}

	public void startPhotoZoom(Uri uri) {
		// Uses the crop activity action string; the aspect and output extras ask for a 1:1 crop
		// scaled to 77x77 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 77);
		intent.putExtra("outputY", 77);
		// Makes the crop reply carry the bitmap itself, which the CROP_CODE branch reads from the
		// extras.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_CODE);
	}
}
