/*
 * Binds a list of charging orders, each a string-keyed map, to rows inflated from
 * item_charge_order_list. Each row gets text fields, a station image and up to three action
 * buttons. The constructor builds image display options and configures the shared ImageLoader
 * singleton before getView requests any image. getView reuses recycled rows through a ViewHolder
 * tag and picks the visible buttons from the order and operate statuses. Button taps go to the
 * OnChargeOrderListener with the row position, so the listener must be set before rows are bound.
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

public class ChargeOrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so the caller's list backs getCount and getItem. Each map
	 * needs non-null values for every key read in getView, because toString is called on them.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private OnChargeOrderListener listener;

	public ChargeOrderListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		// Empty or failing URIs show stake_default_img. Bitmaps are cached in memory and on disk,
		// decoded as RGB_565 and faded in over 500 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.stake_default_img)
				.showImageOnFail(R.drawable.stake_default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();

		// Loader threads run two steps below normal priority. The disk cache is capped at 50 *
		// 1024 * 1024 = 52,428,800 bytes with MD5-hashed file names, and LIFO serves the most
		// recently queued request first.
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
		// With nothing to recycle, a row is inflated and each child is looked up once into a
		// ViewHolder stored as the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_charge_order_list,
					null);

			holder.chargeName = (TextView) convertView
					.findViewById(R.id.textView12);
			holder.chargeType = (TextView) convertView
					.findViewById(R.id.textView3);
			holder.orderStaus = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.orderDate = (TextView) convertView
					.findViewById(R.id.textView5);
			holder.chargePrice = (TextView) convertView
					.findViewById(R.id.textView7);
			holder.chargeQuantity = (TextView) convertView
					.findViewById(R.id.textView9);
			holder.orderCost = (TextView) convertView
					.findViewById(R.id.textView11);
			holder.chargePic = (ImageView) convertView
					.findViewById(R.id.imageView1);

			holder.cancle = (Button) convertView.findViewById(R.id.button3);
			holder.startCharge = (Button) convertView.findViewById(R.id.button1);
			holder.stopCharge = (Button) convertView.findViewById(R.id.button2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data.size() > 0) {
			holder.chargeName.setText(data.get(position).get("orderCode")
					.toString());
			holder.chargeType.setText(data.get(position).get("chargePort")
					.toString());

			String operateStatus = data.get(position).get("operateStatus")
					.toString();
			String orderStatus = data.get(position).get("status").toString();

			holder.orderStaus.setText(orderStatus);
			holder.orderDate.setText(data.get(position).get("date").toString());

			String chargePrice = data.get(position).get("chargePrice")
					.toString();
			// A price of exactly "0" shows "活动期间免费". Any other value, e.g. "1.2", shows
			// "1.2元/千瓦时".
			if (chargePrice.equals("0")) {
				holder.chargePrice.setText("活动期间免费");
			} else {
				holder.chargePrice.setText(chargePrice + "元/千瓦时");
			}
			holder.chargeQuantity.setText(data.get(position).get("eq")
					.toString() + "千瓦时");
			holder.orderCost
					.setText(data.get(position).get("cost").toString() + "元");

			// Every branch sets all three buttons because a recycled row keeps the previous
			// order's visibility. "未结算" with "充电中" shows only stop, "已付费" shows none and "预约中"
			// shows cancel and start. Any other combination, including "未结算" while not charging,
			// shows none.
			if (orderStatus.equals("未结算") && operateStatus.equals("充电中")) {
				holder.cancle.setVisibility(View.GONE);
				holder.startCharge.setVisibility(View.GONE);
				holder.stopCharge.setVisibility(View.VISIBLE);
			} else if (orderStatus.equals("已付费")) {
				holder.cancle.setVisibility(View.GONE);
				holder.startCharge.setVisibility(View.GONE);
				holder.stopCharge.setVisibility(View.GONE);
			} else if (orderStatus.equals("预约中")) {
				holder.cancle.setVisibility(View.VISIBLE);
				holder.startCharge.setVisibility(View.VISIBLE);
				holder.stopCharge.setVisibility(View.GONE);
			} else {
				holder.cancle.setVisibility(View.GONE);
				holder.startCharge.setVisibility(View.GONE);
				holder.stopCharge.setVisibility(View.GONE);
			}

			imageLoader.displayImage(data.get(position).get("imgUrl")
					.toString(), holder.chargePic, options,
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

		// Handlers are reattached on each bind so the captured position matches the row the
		// recycled view now shows. With no listener at bind time, a button keeps whatever handler
		// an earlier bind gave it, or none.
		if (null != listener) {
			holder.cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCancle(position);
				}
			});
		}

		if (null != listener) {
			holder.startCharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onStart(position);
				}
			});
		}

		if (null != listener) {
			holder.stopCharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onStop(position);
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so getView looks them up only when a row is inflated.
	 */
	class ViewHolder {
		TextView chargeName;
		TextView chargeType;
		ImageView chargePic;
		TextView orderStaus;
		TextView chargePrice;
		TextView chargeQuantity;
		TextView orderCost;
		TextView orderDate;

		Button cancle;
		Button startCharge;
		Button stopCharge;
	}

	/**
	 * Rows already bound see the new listener only after getView runs for them again.
	 */
	public void setOnChargeOrderLstener(OnChargeOrderListener listener) {
		this.listener = listener;
	}

	/**
	 * Each callback receives the tapped row's index into the adapter's data list.
	 */
	public interface OnChargeOrderListener {
		public void onCancle(int position);

		public void onStart(int position);

		public void onStop(int position);
	}

}
