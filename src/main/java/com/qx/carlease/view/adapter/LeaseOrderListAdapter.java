/*
 * Binds car-lease orders, each a string-keyed map, to rows from item_lease_order_list. A row shows
 * car details, a status label derived from the order and return-confirmation states, pickup and
 * return places and times, the total cost and a car image. The constructor sets image options and
 * configures the shared ImageLoader singleton that getView uses for littleIcon. getView reuses
 * rows through a ViewHolder tag, shows a cancel or return-request button by status and routes taps
 * to OnCancleListener with the row position.
 */
package com.qx.carlease.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qx.carlease.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaseOrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference. getView casts most values to String and splits the time values, so each
	 * map needs the keys its status reads.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private OnCancleListener listener;

	public LeaseOrderListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		// Empty or failing URIs show icon_small_car_default, with memory and disk caching, RGB_565
		// decoding and a 500 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_small_car_default)
				.showImageOnFail(R.drawable.icon_small_car_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();

		// Threads run two steps below normal priority, with a 52,428,800-byte disk cache, MD5 file
		// names and the newest request served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_lease_order_list, null);

			holder.applyReturnCar = (Button) convertView
					.findViewById(R.id.button1);
			holder.cancleOrder = (Button) convertView.findViewById(R.id.button3);

			holder.carNumber = (TextView) convertView
					.findViewById(R.id.textView12);
			holder.carType = (TextView) convertView.findViewById(R.id.textView3);
			holder.getCarDate = (TextView) convertView
					.findViewById(R.id.textView6);
			holder.getCarSiteName = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.getCarTime = (TextView) convertView
					.findViewById(R.id.textView5);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.priceName = (TextView) convertView
					.findViewById(R.id.textView10);
			holder.returnCarDate = (TextView) convertView
					.findViewById(R.id.textView9);
			holder.returnCarSiteName = (TextView) convertView
					.findViewById(R.id.textView7);
			holder.returnCarTime = (TextView) convertView
					.findViewById(R.id.textView8);
			holder.totalCost = (TextView) convertView
					.findViewById(R.id.textView13);
			holder.carPic = (ImageView) convertView.findViewById(R.id.imageView1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data.size() > 0) {

			// The car type is the manufacturer name followed directly by the type name, with no
			// separator between them.
			holder.carNumber.setText((String) data.get(position).get(
					"carNumber"));
			holder.carType.setText((String) data.get(position).get(
					"manufacturerName")
					+ (String) data.get(position).get("typeName"));
			holder.priceName.setText((String) data.get(position).get(
					"priceTypeName"));

			String orderStaus = (String) data.get(position).get("orderStatus");
			String returnCarConfirm = (String) data.get(position).get(
					"returnCarConfirm");

			// For "已还车" the label comes from returnCarConfirm: "已关门" shows "待付费", "已审查" shows
			// "待还车", and any other value is shown as is. Every other order status is shown
			// unchanged.
			if (orderStaus.equals("已还车")) {
				if (returnCarConfirm.equals("已关门")) {
					holder.orderStatus.setText("待付费");
				} else if (returnCarConfirm.equals("已审查")) {
					holder.orderStatus.setText("待还车");
				} else {
					holder.orderStatus.setText(returnCarConfirm);
				}
			} else {
				holder.orderStatus.setText(orderStaus);
			}

			// Cancel shows only for "已预约" and return request only for "已取车". Both visibilities are
			// set in every branch so a recycled row never keeps stale buttons.
			if (orderStaus.equals("已预约")) {
				holder.cancleOrder.setVisibility(View.VISIBLE);
				holder.applyReturnCar.setVisibility(View.GONE);
			} else if (orderStaus.equals("已取车")) {
				holder.cancleOrder.setVisibility(View.GONE);
				holder.applyReturnCar.setVisibility(View.VISIBLE);
			} else {
				holder.cancleOrder.setVisibility(View.GONE);
				holder.applyReturnCar.setVisibility(View.GONE);
			}

			// "已预约" or "已取消" shows the scheduled pickup, and other statuses show the actual one.
			// Each time must hold a date and a time separated by a space, so "D T" splits into "D"
			// for the date field and "T" for the time field. With no space, index 1 throws
			// ArrayIndexOutOfBoundsException.
			if (orderStaus.equals("已预约") || orderStaus.equals("已取消")) {

				holder.getCarDate.setText(data.get(position)
						.get("schemingGetTime").toString().split(" ")[0]);
				holder.getCarSiteName.setText((String) data.get(position).get(
						"schemingGetSiteName"));
				holder.getCarTime.setText(data.get(position)
						.get("schemingGetTime").toString().split(" ")[1]);

			} else {

				holder.getCarDate.setText(data.get(position)
						.get("realityGetTime").toString().split(" ")[0]);
				holder.getCarSiteName.setText((String) data.get(position).get(
						"relityGetSiteName"));
				holder.getCarTime.setText(data.get(position).get("realityGetTime")
						.toString().split(" ")[1]);
			}

			// Return fields are hidden while the order is reserved, picked up or cancelled, and
			// shown otherwise with values from realityReturnTime.
			if (orderStaus.equals("已预约") || orderStaus.equals("已取车")
					|| orderStaus.equals("已取消")) {
				holder.returnCarDate.setVisibility(View.GONE);
				holder.returnCarSiteName.setVisibility(View.GONE);
				holder.returnCarTime.setVisibility(View.GONE);
			} else {
				// While returnCarConfirm is "等待审查" the site text is set to empty rather than read,
				// which clears any site a recycled row still shows. Otherwise
				// realityReturnSiteName is shown.
				if (orderStaus.equals("已还车") && returnCarConfirm.equals("等待审查")) {

					holder.returnCarDate.setVisibility(View.VISIBLE);
					holder.returnCarSiteName.setVisibility(View.VISIBLE);
					holder.returnCarTime.setVisibility(View.VISIBLE);

					holder.returnCarDate.setText(data.get(position)
							.get("realityReturnTime").toString().split(" ")[0]);
					holder.returnCarSiteName.setText("");
					holder.returnCarTime.setText(data.get(position)
							.get("realityReturnTime").toString().split(" ")[1]);

				} else {
					holder.returnCarDate.setVisibility(View.VISIBLE);
					holder.returnCarSiteName.setVisibility(View.VISIBLE);
					holder.returnCarTime.setVisibility(View.VISIBLE);

					holder.returnCarDate.setText(data.get(position)
							.get("realityReturnTime").toString().split(" ")[0]);
					holder.returnCarSiteName.setText((String) data.get(position)
							.get("realityReturnSiteName"));
					holder.returnCarTime.setText(data.get(position)
							.get("realityReturnTime").toString().split(" ")[1]);
				}
			}

			// String concatenation turns a null totalCost into "null元" rather than throwing.
			holder.totalCost.setText((String) data.get(position).get("totalCost")
					+ "元");

			imageLoader.displayImage(data.get(position).get("littleIcon")
					.toString(), holder.carPic, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

		}

		// Both handlers are set only when a listener exists at bind time. They are replaced on
		// each bind so the captured position follows the recycled row.
		if (null != listener) {
			holder.cancleOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCancle(position);
				}
			});

			holder.applyReturnCar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onApply(position);
				}
			});
		}
		return convertView;

	}

	/**
	 * Holds one row's child views, looked up once per inflated row.
	 */
	class ViewHolder {
		TextView carNumber;
		TextView carType;
		ImageView carPic;
		Button cancleOrder;
		Button applyReturnCar;
		TextView priceName;
		TextView orderStatus;
		TextView getCarSiteName;
		TextView getCarDate;
		TextView getCarTime;
		TextView returnCarSiteName;
		TextView returnCarDate;
		TextView returnCarTime;
		TextView totalCost;
	}

	public void setOnCancleListener(OnCancleListener listener) {
		this.listener = listener;
	}

	/**
	 * onCancle fires from the cancel button and onApply from the return-request button, each with
	 * the tapped row's index into data.
	 */
	public interface OnCancleListener {
		public void onCancle(int position);

		public void onApply(int position);
	}
}
