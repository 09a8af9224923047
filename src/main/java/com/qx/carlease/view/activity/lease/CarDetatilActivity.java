/*
 * Shows one car's picture and its booked periods over three days, and lets the user pick a pickup
 * time, a return time and a price plan, then book the car. onCreate reads the car and site fields
 * from the launching Intent. initData loads the image and asks LeaseManager for bookings from now
 * to two days ahead, and addDateViewTimeArea gives the parsed periods to the three day views.
 * Editing the pickup time moves those three days to start there and fetches the bookings again.
 * checkOrder validates the input before submitOrder sends the order, and a successful reply
 * reloads the bookings.
 */
package com.qx.carlease.view.activity.lease;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.qx.carlease.util.MessageType;
import com.qx.carlease.view.activity.BaseActivity;
import com.qx.carlease.widget.MyDateView;
import com.qx.carlease.widget.wheel.ScreenInfo;
import com.qx.carlease.widget.wheel.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarDetatilActivity extends BaseActivity implements View.OnClickListener, TextWatcher
{
	/**
	 * Request code for PriceTypeActivity, and onActivityResult acts only on results that carry it.
	 */
	public static final int PRICE_TUYPE_RESULT = 0X1;
	private String icon;
	private String carId;
	private SimpleDateFormat formate;
	private MyDateView myDateView;
	private MyDateView myDateView1;
	private MyDateView myDateView2;
	/**
	 * startDate, startDate1 and startDate2 are the three days shown, one day apart, and startDate
	 * to startDate2 is also the range sent to getCarTimeList.
	 */
	private Date startDate;
	private Date startDate1;
	private Date startDate2;
	private WheelMain wheelMain;
	private EditText startTime;
	private SimpleDateFormat tempFormat;
	private Calendar startCalendar;
	private TextView carTimeStatus;
	private TextView priceTime;
	private EditText endTime;
	private LeaseManager leaseManager;
	private Button submitOrder;
	/**
	 * These three fields are sent with the order. checkOrder still refuses to submit until
	 * onActivityResult has overwritten them with a plan returned from PriceTypeActivity.
	 */
	private String priceTypeId = "8";
	private String priceTypeTableName = "hours_price_type";
	private String priceTypeName = "分时套餐B";
	private Button priceTypeList;
	private String siteId;
	/**
	 * Set only in onActivityResult, and checkOrder blocks submission while it is false.
	 */
	private boolean isSelectedPrice = false;
	private String merchantId;
	private String manufacturerName;
	private String carTypeName;
	private String carNumber;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_details);
		Intent it = getIntent();
		carId = it.getStringExtra("carId");
		icon = it.getStringExtra("icon");
		Log.e("specter", icon);
		siteId = it.getStringExtra("siteId");
		manufacturerName = it.getStringExtra("manufacturerName");
		carTypeName = it.getStringExtra("carTypeName");
		carNumber = it.getStringExtra("carNumber");
		merchantId = it.getStringExtra("merchantId");
		// carImg is looked up here, not in initView, and it must exist before initData loads the
		// image into it.
		carImg=(ImageView) findViewById(R.id.imageView2);
		initView();
		initData();
	}
	private void initView()
	{
		carTimeStatus = (TextView) findViewById(R.id.TextView02);
		myDateView = (MyDateView) findViewById(R.id.myDateView1);
		myDateView1 = (MyDateView) findViewById(R.id.MyDateView02);
		myDateView2 = (MyDateView) findViewById(R.id.MyDateView01);
		startTime = (EditText) findViewById(R.id.startTime);
		startTime.setOnClickListener(this);
		startTime.addTextChangedListener(this);
		endTime = (EditText) findViewById(R.id.endTime);
		endTime.setOnClickListener(this);
		submitOrder = (Button) findViewById(R.id.Button01);
		submitOrder.setOnClickListener(this);
		priceTypeList = (Button) findViewById(R.id.button3);
		priceTypeList.setOnClickListener(this);
	}
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageView carImg;
	private void initData()
	{
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
	     options = new DisplayImageOptions.Builder()
	         .showImageOnLoading(R.drawable.icon_big_car_default)             //设置图片在下载期间显示的图片
	         .showImageForEmptyUri(R.drawable.icon_big_car_default)         //设置图片Uri为空或是错误的时候显示的图片
	         .showImageOnFail(R.drawable.icon_big_car_default)                         //设置图片加载/解码过程中错误时候显示的图片
	         .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
	         .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
	         .considerExifParams(true)                  //是否考虑JPEG图像EXIF参数（旋转，翻转）
	         .bitmapConfig(Bitmap.Config.RGB_565)        //设置图片的解码类型
	         .build();                                   //构建完成
	    
	     //得到ImageLoader的实例(使用的单例模式)
	     ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
		    .threadPriority(Thread.NORM_PRIORITY - 2)
		    .denyCacheImageMultipleSizesInMemory()
		    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
		    .tasksProcessingOrder(QueueProcessingType.LIFO)
		    .writeDebugLogs()
		    .build();
	    // The shared ImageLoader has to be initialized before displayImage is called. This
	    // configuration serves the most recent requests first (LIFO).
	    ImageLoader.getInstance().init(configuration);
	    imageLoader=ImageLoader.getInstance();
	    // The listener callbacks are empty, and the placeholder drawables set in options cover
	    // loading, an empty URI and a failed load.
	    imageLoader.displayImage(icon, carImg, options, new ImageLoadingListener() {
			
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
		// If now is day D, startDate1 is D+1 and startDate2 is D+2 at the same clock time, and the
		// status line shows only the date part from D to D+2.
		startDate = new Date();
		startCalendar = Calendar.getInstance();
		startCalendar.setTime(startDate);
		startCalendar.add(Calendar.DATE, 1);
		startDate1 = startCalendar.getTime();
		startCalendar.add(Calendar.DATE, 1);
		startDate2 = startCalendar.getTime();
		// formate is the full timestamp used for server requests and for parsing, while tempFormat
		// keeps only the date for the status text.
		formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tempFormat = new SimpleDateFormat("yyyy-MM-dd");
		carTimeStatus.setText("租赁状态  " + tempFormat.format(startDate) + " 到 " + tempFormat.format(startDate2));
		leaseManager = new LeaseManager(handler);
		// The progress dialog opened here is closed in handlerMessage when the reply arrives.
		openDialog();
		leaseManager.getCarTimeList(carId, formate.format(startDate), formate.format(startDate2),
				app.userData.userId, app.userData.userToken);
	}
	private void inflate(JSONObject json)
	{
		try
		{
			// carInfo is read only as a check. A reply without it throws, and the price text is
			// then skipped.
			json.getJSONObject("carInfo");
			String temp = "";
			JSONArray temparray = json.getJSONArray("list");
			// Each remark is followed by two spaces, so remarks A and B give "A  B  ".
			for (int i = 0; i < temparray.length(); i++)
			{
				temp += temparray.getJSONObject(i).getString("remark");
				temp += "  ";
			}
			// priceTime is never looked up from the layout.
			priceTime.setText("价格  " + temp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void handlerMessage(Message msg)
	{
		super.handlerMessage(msg);
		switch (msg.what)
		{
		// Each success type closes the progress dialog and then goes to its own parser. Any other
		// type is left to the base class call above.
		case MessageType.PROCESS_SUCCEED_THREE:
			closeDialog();
			inflate((JSONObject) msg.obj);
			break;
		case MessageType.PROCESS_SUCCEED_EIGHT:
			closeDialog();
			addDateViewTimeArea((JSONObject) msg.obj);
			break;
		case MessageType.PROCESS_SUCCEED_FOUR:
			closeDialog();
			orderResult((JSONObject) msg.obj);
			break;
		}
	}
	private void refreshDateArea()
	{
		openDialog();
		leaseManager.getCarTimeList(carId, formate.format(startDate), formate.format(startDate2),
				app.userData.userId, app.userData.userToken);
	}

	private void addDateViewTimeArea(JSONObject json)
	{
		// Each booking becomes a start/end map. On a JSON or parse error the loop stops, and the
		// day views get only the periods read up to that point.
		ArrayList<HashMap<String, Date>> list = new ArrayList<HashMap<String, Date>>();
		try
		{
			JSONArray array = json.getJSONArray("timeList");
			for (int i = 0; i < array.length(); i++)
			{
				HashMap<String, Date> dateArea = new HashMap<String, Date>();
				dateArea.put("start", formate.parse(array.getJSONObject(i).getString("schemingGetTime")));
				dateArea.put("end", formate.parse(array.getJSONObject(i).getString("schemingReturnTime")));
				list.add(dateArea);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// All three views get the same full list, and each one has its own day to draw.
		myDateView.setDateList(list, startDate);
		myDateView1.setDateList(list, startDate1);
		myDateView2.setDateList(list, startDate2);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.startTime:
			showDatePicker(true, "选择取车时间");
			break;
		case R.id.endTime:
			showDatePicker(false, "选择还车时间");
			break;
		case R.id.Button01:
			checkOrder();
			break;
		case R.id.button3:
			Intent it = new Intent(CarDetatilActivity.this, PriceTypeActivity.class);
			it.putExtra("carId", carId);
			startActivityForResult(it, PRICE_TUYPE_RESULT);
			break;
		}
	}
	/**
	 * Checks run in this order: both fields set, pickup strictly before return, at least one hour
	 * between them, then a plan chosen. Each failure shows a toast and returns without submitting.
	 */
	private void checkOrder()
	{
		String startDate = startTime.getEditableText().toString();
		if (startDate.equals(""))
		{
			Toast.makeText(this, "取车时间不能为空.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String endDate = endTime.getEditableText().toString();
			if (endDate.equals(""))
			{
				Toast.makeText(this, "还车时间不能为空.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The field text has no seconds, so ":00" is added to match formate's yyyy-MM-dd
				// HH:mm:ss pattern.
				startDate += ":00";
				endDate += ":00";
				try
				{
					Date sDate = formate.parse(startDate);
					Date eDate = formate.parse(endDate);
					if (sDate.after(eDate) || sDate.compareTo(eDate) == 0)
					{
						Toast.makeText(this, "取车时间必须早于还车时间.", Toast.LENGTH_SHORT).show();
						return;
					}
					Calendar minEndCalendar = Calendar.getInstance();
					minEndCalendar.setTime(sDate);
					// Pickup plus one hour must not be after the return time. A pickup at 10:00 is
					// refused with a return at 10:59 and accepted with a return at 11:00.
					minEndCalendar.add(Calendar.HOUR, 1);
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.setTime(eDate);
					if (minEndCalendar.after(endCalendar))
					{
						Toast.makeText(this, "目前最小租赁时间是1小时.", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!isSelectedPrice)
					{
						Toast.makeText(this, "请选择合适的套餐.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
					return;
				}
				// The order sends the strings with ":00" added, not the parsed Date objects.
				submitOrder(startDate, endDate);
			}
		}

	}
	private void submitOrder(String startDate1, String endDate)
	{
		openDialog();
		// The same siteId fills both site arguments.
		leaseManager.submitOrder(manufacturerName, carTypeName, carNumber,
				carId, priceTypeId, priceTypeTableName, priceTypeName,
				siteId, siteId, startDate1, endDate, merchantId,
				app.userData.userId, app.userData.userToken);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result with a null Intent leaves the current plan and isSelectedPrice unchanged.
		if (requestCode == PRICE_TUYPE_RESULT&&data!=null)
		{
			isSelectedPrice = true;
			priceTypeId = data.getStringExtra("priceTypeId");
			priceTypeName = data.getStringExtra("priceTypeName");
			priceTypeTableName = data.getStringExtra("priceTypeTableName");
			priceTypeList.setText(priceTypeName);
		}
	}
	private void orderResult(JSONObject json)
	{
		try
		{
			// The msg object is read only as a success check. If it is missing, the call throws
			// and both the toast and the refresh are skipped.
			json.getJSONObject("msg");
			Toast.makeText(this, "预约成功.", Toast.LENGTH_SHORT).show();
			// Reloading the bookings makes the new booking appear in the day views.
			refreshDateArea();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds a new WheelMain on each call and seeds it from the field's current value. For the
	 * return picker, an empty return field falls back to the pickup time, and otherwise the
	 * current time is used.
	 */
	private void showDatePicker(final boolean isStart, String title)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		if (isStart)
		{
			if (!startTime.getText().toString().equals(""))
			{
				try
				{
					// If parsing fails, the calendar keeps the current time.
					calendar.setTime(formate.parse(startTime.getText()
							.toString() + ":00"));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			if (!endTime.getText().toString().equals(""))
			{
				try
				{
					calendar.setTime(formate.parse(endTime.getText()
							.toString() + ":00"));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			else if (!startTime.getText().toString().equals(""))
			{
				try
				{
					calendar.setTime(formate.parse(startTime.getText()
							.toString() + ":00"));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is passed to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		
		wheelMain.initDateTimePicker(year, month, day,hour, min);
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Setting startTime's text fires afterTextChanged, which moves the three
						// day views to the new pickup time.
						if (isStart)
						{
							startTime.setText(wheelMain.getTime());
						}
						else
						{
							endTime.setText(wheelMain.getTime());
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	/**
	 * Runs on every edit of startTime, including text set by the picker. Text that does not parse,
	 * such as an empty field, throws and leaves the days unchanged.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		try
		{
			// A pickup at 14:00 on day D makes the three days D, D+1 and D+2 at 14:00, and
			// bookings are then fetched for that range.
			startDate = formate.parse(startTime.getText().toString()+":00");
			startCalendar.setTime(startDate);
			startCalendar.add(Calendar.DATE, 1);
			startDate1 = startCalendar.getTime();
			startCalendar.add(Calendar.DATE, 1);
			startDate2 = startCalendar.getTime();
			carTimeStatus.setText("车辆租赁状态  " + tempFormat.format(startDate) + " 到 "
					+ tempFormat.format(startDate2));
			refreshDateArea();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}
}
