/*
 * Backs a car list held as maps and shows each car's picture. The constructor builds display
 * options and initializes the process-wide ImageLoader. getView reuses rows through a ViewHolder
 * tag, fills six text fields, and hands the "icon" URL to the loader, which fills the ImageView
 * asynchronously.
 */
package com.qx.carlease.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qx.carlease.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the cars of a lease point with their picture, brand, model, plate, seats, status and description.
 */
public class CarListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Per-row display settings: memory and disk caching, EXIF-aware rotation, RGB_565 bitmaps to
	 * halve memory per pixel, and a 500 ms fade-in.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public CarListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		// An empty or a failed URL both show the small default car drawable.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_small_car_default)
				.showImageOnFail(R.drawable.icon_small_car_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();

		// Loader settings: below-normal thread priority, one cached size per image in memory,
		// MD5-named disk files capped at 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO order so
		// rows requested last load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader is a singleton. Once it is initialized, later init calls with a new
		// configuration are ignored, so whichever adapter is constructed first sets the
		// configuration for the whole app.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_car_list, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.car_list_icon);
			holder.brand = (TextView) convertView.findViewById(R.id.car_list_brand);
			holder.model = (TextView) convertView.findViewById(R.id.car_list_model);
			holder.carNumber = (TextView) convertView.findViewById(R.id.car_list_number);
			holder.seat = (TextView) convertView.findViewById(R.id.car_list_seat);
			holder.status = (TextView) convertView.findViewById(R.id.car_list_status);
			holder.carDesc = (TextView) convertView.findViewById(R.id.car_list_desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		holder.brand.setText((String) item.get("brand"));
		holder.model.setText((String) item.get("model"));
		holder.carNumber.setText((String) item.get("carNumber"));
		// Concatenation accepts a numeric "seat"; a missing key shows "null座".
		holder.seat.setText(item.get("seat") + "座");
		holder.status.setText((String) item.get("status"));
		holder.carDesc.setText((String) item.get("carDesc"));
		// Called on every bind, so a recycled ImageView is pointed at this row's URL. A null or
		// empty "icon" shows the default drawable.
		imageLoader.displayImage((String) item.get("icon"), holder.icon, options);

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView brand;
		TextView model;
		TextView carNumber;
		TextView seat;
		TextView status;
		TextView carDesc;
	}
}
