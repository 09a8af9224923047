/*
 * Shows one car's hourly lease prices and usage rules and lets the user book it for a chosen
 * pickup time. Car details arrive as intent extras in onCreate, and initData then asks
 * LeaseManager for the price type and starts loading the car image. Replies come back through
 * handlerMessage. The price reply fills the price views and stores the price type id and name,
 * which submitOrder later sends with the car fields, so a booking relies on that reply having
 * arrived first. Tapping the time field opens a wheel date-time dialog, and the submit button
 * checks that time before showing a progress dialog and sending the order.
 */
package com.qx.carlease.view.activity.lease;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qx.carlease.R;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.util.DateUtil;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.widget.wheel.ScreenInfo;
import com.qx.carlease.widget.wheel.WheelMain;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆详情
 */
public class WHCarDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in initData with the activity's handler, so its replies arrive in handlerMessage.
	 */
	private LeaseManager leaseManager;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ImageView carImage;
	private TextView priceForFirstHours;// 一小时价格
	private TextView priceForSecondHours;// 两小时价格
	private TextView priceForThirdHours;// 三小时价格
	private TextView priceForFourthHours;// 四小时价格
	private TextView priceForFifthHours;// 五小时价格
	private TextView priceForAllNight;// 夜间价格
	private TextView maxPriceFor24Hours;// 24小时封顶价

	private TextView infoForDay;
	private TextView infoForNight;
	private TextView infoForWorktime;
	private TextView infoForNightCost;

	private EditText getCarDateTime;
	private Button submitOrder;

	private String carId;
	private String icon;
	private String siteId;
	private String manufacturerName;
	private String carTypeName;
	private String carNumber;
	private String merchantId;

	/**
	 * Fixed table name, sent both in the price query and in the order.
	 */
	private String whPriceTypeTableName = "wh_hours_price_type";
	/**
	 * Set from the first entry of the price reply and null until that reply has been parsed;
	 * submitOrder sends it together with whPriceTypeName.
	 */
	private String whPriceTypeId;
	private String whPriceTypeName;
	/**
	 * Recreated on every showDatePicker call, and the dialog's OK listener reads whichever
	 * instance is current.
	 */
	private WheelMain wheelMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wh_car_detail);
		// Each extra is read as a String, and a missing extra leaves its field null. That null is
		// then passed unchanged to the price query, the image load and the order.
		Intent it = getIntent();
		carId = it.getStringExtra("carId");
		icon = it.getStringExtra("icon");
		siteId = it.getStringExtra("siteId");
		manufacturerName = it.getStringExtra("manufacturerName");
		carTypeName = it.getStringExtra("carTypeName");
		carNumber = it.getStringExtra("carNumber");
		merchantId = it.getStringExtra("merchantId");
		// Views are bound before initData, so they already exist when the price reply is written
		// into them.
		initView();
		initData();
	}

	private void initView() {
		carImage = (ImageView) findViewById(R.id.imageView2);
		priceForFirstHours = (TextView) findViewById(R.id.TextView15);
		priceForSecondHours = (TextView) findViewById(R.id.TextView11);
		priceForThirdHours = (TextView) findViewById(R.id.TextView09);
		priceForFourthHours = (TextView) findViewById(R.id.TextView07);
		priceForFifthHours = (TextView) findViewById(R.id.TextView05);
		priceForAllNight = (TextView) findViewById(R.id.TextView03);
		maxPriceFor24Hours = (TextView) findViewById(R.id.TextView14);
		infoForDay = (TextView) findViewById(R.id.textView2);
		infoForNight = (TextView) findViewById(R.id.textView5);
		infoForWorktime = (TextView) findViewById(R.id.textView6);
		infoForNightCost = (TextView) findViewById(R.id.textView7);

		getCarDateTime = (EditText) findViewById(R.id.startTime);

		// The field opens the picker dialog when clicked, and the picked value is written back
		// into it.
		getCarDateTime.setOnClickListener(this);

		submitOrder = (Button) findViewById(R.id.Button01);
		submitOrder.setOnClickListener(this);
	}

	private void initData() {
		leaseManager = new LeaseManager(handler);
		// Runs asynchronously, and the result comes back as PROCESS_SUCCEED_TWELEVE in
		// handlerMessage.
		leaseManager.queryWHPriceType(app.userData.userId, carId,
				whPriceTypeTableName, app.userData.userToken);
		loadImage();
	}

	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_TWELEVE:// 获得计费方式
			addDataToView((JSONObject) msg.obj);
			break;

		case MessageType.PROCESS_SUCCEED_FOUR:// 预约成功;
			// Dismisses the progress dialog opened in submitOrder.
			closeDialog();
			Toast.makeText(WHCarDetailActivity.this, "预约成功", Toast.LENGTH_SHORT)
					.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads only the first element of the reply's list array. Any JSONException, such as an empty
	 * list or a missing key, stops at that key: views filled before it keep their new text and the
	 * others keep their layout text.
	 */
	private void addDataToView(JSONObject json) {
		try {
			JSONObject jsonObject = (JSONObject) json.getJSONArray("list")
					.get(0);
			// These two values are not shown; they are kept for submitOrder.
			whPriceTypeId = jsonObject.getString("id");
			whPriceTypeName = jsonObject.getString("typeName");
			priceForFirstHours.setText(jsonObject.getString("oneHoursCost")
					+ "元/时");
			priceForSecondHours
					.setText(jsonObject.getString("twoHoursCost") + "元/时");
			priceForThirdHours.setText(jsonObject.getString("threeHoursCost")
					+ "元/时");
			priceForFourthHours
					.setText(jsonObject.getString("fourHoursCost") + "元/时");
			priceForFifthHours
					.setText(jsonObject.getString("fiveHoursCost") + "元/时");

			priceForAllNight.setText(jsonObject.getString("nightCost") + "元");
			maxPriceFor24Hours.setText(jsonObject.getString("maxCostForDay")
					+ "元");

			// The same perKmsPrice is quoted for day and night overage.
			infoForDay.setText("1.白天每小时最多行驶"
					+ jsonObject.getString("perHoursKmsForDay") + "公里,超出1公里加收"
					+ jsonObject.getString("perKmsPrice") + "元");
			infoForNight.setText("2.夜间最多行驶"
					+ jsonObject.getString("maxKmsForNight") + "公里,超出1公里加收"
					+ jsonObject.getString("perKmsPrice") + "元");
			infoForWorktime.setText("3.用户取还车时间:"
					+ jsonObject.getString("startTimeForDay") + "--"
					+ jsonObject.getString("endTimeForDay"));
			// endTimeForDay is shown both as the end of pickup and return hours and as the start
			// of night billing.
			infoForNightCost.setText("4.如果在"
					+ jsonObject.getString("endTimeForDay") + "之前未还车,则进入夜间计费");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载img
	 */
	public void loadImage() {
		// All three placeholders use the same default car drawable, so an empty or failing icon
		// URL looks the same as an image still loading.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_big_car_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_big_car_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_big_car_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		// Sets up the shared ImageLoader singleton with lower thread priority, one cached size per
		// image in memory, MD5-named disk cache files capped at 50 MB, and newest request
		// processed first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		// The listener callbacks are empty, so placeholder and failure images come only from
		// options.
		imageLoader.displayImage(icon, carImage, options,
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

	@Override
	public void onClick(View v) {
		// The time field and the submit button share this listener and are told apart by view id.
		if (v.getId() == R.id.startTime) {
			showDatePicker("选择取车时间");
		} else if (v.getId() == R.id.Button01) {
			checkOrder();
		}
	}

	/**
	 * 日期选择器
	 * 
	 * @param title
	 */
	private void showDatePicker(String title) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// Prefills the wheels from the field's current text. That text has no seconds, so ":00" is
		// appended before parsing, and if parsing fails the calendar keeps the current time.
		if (!getCarDateTime.getText().toString().equals("")) {
			try {
				calendar.setTime(DateUtil.parseStr(getCarDateTime.getText()
						.toString() + ":00"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (March is 2) and is passed to the wheel as read.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		// 添加小时的支持
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		wheelMain.initDateTimePicker(year, month, day, h, min);
		new AlertDialog.Builder(this).setTitle(title).setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK writes the picked time; Cancel leaves the field as it was.
						getCarDateTime.setText(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * 检查订单
	 */
	private void checkOrder() {
		String getCarTime = getCarDateTime.getEditableText().toString();
		// An empty field shows a toast and sends nothing. Otherwise a zero seconds part is
		// appended, so a value ending in minutes like 09:30 becomes 09:30:00 before submitOrder.
		if (getCarTime.equals("")) {
			Toast.makeText(WHCarDetailActivity.this, "取车时间不能为空.",
					Toast.LENGTH_SHORT).show();
		} else {
			getCarTime = getCarTime + ":00";
			submitOrder(getCarTime);
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder(String getCarTime) {
		// The dialog is closed in handlerMessage when PROCESS_SUCCEED_FOUR arrives.
		openDialog();
		// siteId and getCarTime each fill two argument slots. The price type id and name come from
		// the earlier price reply.
		leaseManager.submitOrder(manufacturerName, carTypeName, carNumber,
				carId, whPriceTypeId, whPriceTypeTableName, whPriceTypeName,
				siteId, siteId, getCarTime, getCarTime, merchantId,
				app.userData.userId, app.userData.userToken);
	}
}
