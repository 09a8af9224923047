/*
 * Backs a list of lease points held as maps. The constructor builds display options and
 * initializes the process-wide ImageLoader. getView reuses rows through a ViewHolder tag, sets
 * name, address, labelled distance and car count, and passes the "stopImg" URL to the loader for
 * asynchronous display.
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
 * Lists the lease points with their picture, name, address, distance and free cars.
 */
public class LeasePointListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Same settings as the car list, but the fallback is the large default car drawable, shown for
	 * empty or failed URLs.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public LeasePointListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_big_car_default)
				.showImageOnFail(R.drawable.icon_big_car_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();

		// Disk cache files are named by MD5 of the URL and capped at 52,428,800 bytes (50 MB).
		// LIFO order loads the newest requested rows first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Only the first init of the singleton takes effect; later calls with another
		// configuration are ignored by the library.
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
			convertView = inflater.inflate(R.layout.item_lease_point_list, null);

			holder.stopImg = (ImageView) convertView.findViewById(R.id.lease_point_img);
			holder.name = (TextView) convertView.findViewById(R.id.lease_point_name);
			holder.address = (TextView) convertView.findViewById(R.id.lease_point_address);
			holder.distance = (TextView) convertView.findViewById(R.id.lease_point_distance);
			holder.counts = (TextView) convertView.findViewById(R.id.lease_point_counts);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = data.get(position);
		holder.name.setText((String) item.get("name"));
		holder.address.setText((String) item.get("address"));
		// Distance and count are concatenated, so numbers work; counts 3 shows "可租车辆: 3辆", and a
		// missing key shows "null".
		holder.distance.setText("距离: " + item.get("distance"));
		holder.counts.setText("可租车辆: " + item.get("counts") + "辆");
		// Rebinding on each call points a recycled ImageView at this row's URL. A null URL shows
		// the default drawable.
		imageLoader.displayImage((String) item.get("stopImg"), holder.stopImg, options);

		return convertView;
	}

	class ViewHolder {
		ImageView stopImg;
		TextView name;
		TextView address;
		TextView distance;
		TextView counts;
	}
}
