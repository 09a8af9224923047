/*
 * Serves as the main menu screen: it binds every menu tile to either a plain screen switch or a
 * server request, and routes each asynchronous reply, keyed by MessageType, through
 * handlerMessage. The car commands work in two steps: a tile click stores an operation code in
 * controllerFlag and asks LeaseManager for the user's cars. The reply fills parallel id arrays and
 * opens a picker, and the confirm button sends the command through ControllerManager for the row
 * held in whichCar. A QR scan fetches a charge point's ports and opens ChargePointListFragment,
 * whose park and charge callbacks send commands using station fields saved from that reply. On
 * create it also starts the Baidu navigation engine and a version check.
 */
package com.qx.carlease.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.qx.carlease.R;
import com.qx.carlease.fragment.ChargePointListFragment;
import com.qx.carlease.manager.ChargeManager;
import com.qx.carlease.manager.ControllerManager;
import com.qx.carlease.manager.LeaseManager;
import com.qx.carlease.manager.MessageManager;
import com.qx.carlease.manager.VersionManager;
import com.qx.carlease.util.AppHelper;
import com.qx.carlease.util.L;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.T;
import com.qx.carlease.util.UserDataUtil;
import com.qx.carlease.util.Version;
import com.qx.carlease.view.activity.account.AccountActivity;
import com.qx.carlease.view.activity.charge.ChargeMapActivity;
import com.qx.carlease.view.activity.help.HotLineListActivity;
import com.qx.carlease.view.activity.lease.GetCarCheckActivity;
import com.qx.carlease.view.activity.lease.LeaseMapActivity;
import com.qx.carlease.view.activity.lease.LeasePointListActivity;
import com.qx.carlease.view.activity.message.MessageListAvtivity;
import com.qx.carlease.view.activity.more.SettingActivity;
import com.qx.carlease.view.activity.mycar.MyCarListActivity;
import com.qx.carlease.view.activity.order.OrderContainer;
import com.qx.carlease.view.activity.parking.ParkingListActivity;
import com.qx.carlease.view.activity.tools.MipcaActivityCapture;
import com.qx.carlease.view.service.AppUpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		ChargePointListFragment.OnScanCodeOperat {

	private Button setting;
	private TextView title;
	private ImageView qrCode;

	private LinearLayout learseCar;

	private LinearLayout whistle;

	private LinearLayout openLock;

	private LinearLayout openFire;

	private LinearLayout closeFire;

	private LinearLayout closeLock;

	private LinearLayout learsePoint;

	private LinearLayout chargeStation;

	private LinearLayout userAccount;

	private LinearLayout userOrder;

	private LinearLayout message;

	private LinearLayout resuce;

	private LinearLayout carInfo;

	private LinearLayout more;
	
	private LinearLayout myCar;
	
	private LinearLayout park;

	private RelativeLayout messageBackground;

	/**
	 * Created in initData with the activity handler, so every command result comes back through
	 * handlerMessage.
	 */
	private ControllerManager carControllerManager;

	/**
	 * carIds, ids, wgNOs, orderIds, siteIds and merchantIds are parallel arrays rebuilt from each
	 * car list reply; index i in each describes the same car, and whichCar picks the row.
	 */
	private String[] carIds;

	private String[] ids;

	private String[] orderIds;

	private String[] wgNOs;
	
	private String[] siteIds;
	
	private String[] merchantIds;

	private MessageManager messageManager;

	private LeaseManager leaseManager;

	private ChargeManager chargePointManager;

	/**
	 * Static, so the chosen operation code (1 to 5) is shared by all instances and outlives a
	 * recreated activity; the dialog callbacks read it after the request returns.
	 */
	private static int controllerFlag = 0;

	/**
	 * Index of the car picked in the latest picker; reset to 0 whenever arrays are rebuilt, to
	 * match the picker's preselected first row.
	 */
	private static int whichCar = 0;

	private VersionManager versionManager;

	private String qrCodeStr;

	private ChargePointListFragment fragment;

	/**
	 * groupNo, deviceNo, factoryNo and stationCode are filled from the charge point reply and
	 * later read by onStop and onCharge.
	 */
	private String groupNo;

	private String deviceNo;

	private String factoryNo;

	private String stationCode;

	// 扫描二维码返回值
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private static final String APP_FOLDER_NAME = "eakay";
	private String mSDCardPath = null;
	private String authinfo = null;
	/**
	 * Registered in initGlobalData and released in onDestroy; the two must stay paired.
	 */
	private SDKReceiver mReceiver;
	private boolean isCheckUpdate = false;

	/**
	 * Order matters: initView must run before initData, which writes to the title view, and
	 * initData must create messageManager before onResume uses it. The navigation engine starts
	 * before the views are bound, and the login and register screens are closed once this screen
	 * is registered under "main".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initGlobalData();
		initNaviData();
		app.addActivity("main", this);
		app.finishActivity("login");
		app.finishActivity("register");
		initView();
		initData();
	}

	/**
	 * Listens for the two action strings that SDKReceiver compares against; a new action needs to
	 * be added both here and in onReceive.
	 */
	private void initGlobalData() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initNaviData() {
		if (initDirs()) {
			initNavi();
		}
	}

	/**
	 * Returns false when external storage is not mounted or when creating the app folder throws;
	 * otherwise true, so navigation starts only with a usable storage root.
	 */
	private boolean initDirs() {
		boolean ok = false;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return ok;
				}
			}
			ok = true;
		}
		return ok;
	}

	/**
	 * The SDK native library path and data folder both sit under the storage root found by
	 * initDirs, so this runs only after mSDCardPath is set.
	 */
	private void initNavi() {
		BaiduNaviManager.getInstance().setNativeLibraryPath(
				mSDCardPath + "/BaiduNaviSDK_SO");

		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// A status of 0 is treated as a passed key check; any other status keeps
						// the SDK's message in authinfo.
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						L.d(authinfo);
					}

					@Override
					public void initSuccess() {
						L.d("百度地图导航引擎初始化成功.");
					}

					@Override
					public void initStart() {
						L.d("百度导航引擎初始化开始");
					}

					@Override
					public void initFailed() {
						L.d("百度导航引擎初始化失败");
					}
				}, null);
	}

	/**
	 * Returns null when storage is not in the mounted state, which initDirs treats as "skip
	 * navigation".
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Each layout id is bound to a tile and sent to onClick; messageBackground takes no clicks and
	 * only shows the unread marker.
	 */
	private void initView() {
		setting = (Button) findViewById(R.id.button1);
		setting.setOnClickListener(this);

		title = (TextView) findViewById(R.id.textView1);

		qrCode = (ImageView) findViewById(R.id.qr_code);
		qrCode.setOnClickListener(this);

		learseCar = (LinearLayout) findViewById(R.id.lease_car);
		learseCar.setOnClickListener(this);

		whistle = (LinearLayout) findViewById(R.id.get_car);
		whistle.setOnClickListener(this);

		openLock = (LinearLayout) findViewById(R.id.return_car);
		openLock.setOnClickListener(this);

		openFire = (LinearLayout) findViewById(R.id.LinearLayout03);
		openFire.setOnClickListener(this);

		closeFire = (LinearLayout) findViewById(R.id.LinearLayout02);
		closeFire.setOnClickListener(this);

		closeLock = (LinearLayout) findViewById(R.id.LinearLayout01);
		closeLock.setOnClickListener(this);

		learsePoint = (LinearLayout) findViewById(R.id.lease_station);
		learsePoint.setOnClickListener(this);

		chargeStation = (LinearLayout) findViewById(R.id.charge_station);
		chargeStation.setOnClickListener(this);

		userAccount = (LinearLayout) findViewById(R.id.user_account);
		userAccount.setOnClickListener(this);

		userOrder = (LinearLayout) findViewById(R.id.user_order);
		userOrder.setOnClickListener(this);

		resuce = (LinearLayout) findViewById(R.id.rescue);
		resuce.setOnClickListener(this);

		carInfo = (LinearLayout) findViewById(R.id.car_info);
		carInfo.setOnClickListener(this);

		message = (LinearLayout) findViewById(R.id.message);
		message.setOnClickListener(this);

		more = (LinearLayout) findViewById(R.id.more);
		more.setOnClickListener(this);
		
		park = (LinearLayout) findViewById(R.id.LinearLayout04);
		park.setOnClickListener(this);
		
		myCar = (LinearLayout) findViewById(R.id.mycar);
		myCar.setOnClickListener(this);

		messageBackground = (RelativeLayout) findViewById(R.id.message_tip);
	}

	/**
	 * Refreshes the unread count each time the screen returns. The progress dialog opened here is
	 * closed by the PROCESS_SUCCEED_SIX case when the reply arrives.
	 */
	protected void onResume() {
		super.onResume();
		openDialog();
		messageManager.findNewMessageCount(app.userData.userId,
				app.userData.userToken);
	};

	/**
	 * The version check is the only request started here without openDialog, which is why its
	 * reply case does not call closeDialog.
	 */
	private void initData() {
		title.setText("易开租车");
		carControllerManager = new ControllerManager(handler);
		messageManager = new MessageManager(handler);
		leaseManager = new LeaseManager(handler);
		chargePointManager = new ChargeManager(handler);
		versionManager = new VersionManager(handler);

		if (!isCheckUpdate) {
			versionManager.checkVersion(Version.getVersionName(this),
					app.userData.userId, app.userData.userToken);
		}
	}

	/**
	 * Five tiles set an operation code and fetch cars: get_car gives 5 and return_car gives 1,
	 * both using getCarList. LinearLayout01 gives 2, LinearLayout03 gives 3 and LinearLayout02
	 * gives 4, all using getReturnCarList. The code decides what the picker's confirm button
	 * sends, so it must be set before the request returns. car_info fetches the key list for the
	 * lock and unlock picker, and the remaining tiles just open screens.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.get_car) {
			controllerFlag = 5;
			openDialog();
			leaseManager.getCarList(app.userData.userId, app.userData.userToken);
		}

		else if (v.getId() == R.id.return_car) {
			controllerFlag = 1;
			openDialog();
			leaseManager.getCarList(app.userData.userId, app.userData.userToken);
		}

		else if (v.getId() == R.id.LinearLayout01) {
			controllerFlag = 2;
			openDialog();
			leaseManager.getReturnCarList(app.userData.userId,
					app.userData.userToken);
		}

		else if (v.getId() == R.id.LinearLayout03) {
			controllerFlag = 3;
			openDialog();
			leaseManager.getReturnCarList(app.userData.userId,
					app.userData.userToken);
		}

		else if (v.getId() == R.id.LinearLayout02) {
			controllerFlag = 4;
			openDialog();
			leaseManager.getReturnCarList(app.userData.userId,
					app.userData.userToken);
		}

		else if (v.getId() == R.id.lease_car) {
			Intent it = new Intent(this, LeasePointListActivity.class);
			startActivity(it);
		}

		else if (v.getId() == R.id.qr_code) {

			// CLEAR_TOP plus a request code so the scanner's result comes back to
			// onActivityResult.
			Intent it = new Intent(this, MipcaActivityCapture.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(it, SCANNIN_GREQUEST_CODE);

		}

		else if (v.getId() == R.id.lease_station) {
			Intent it = new Intent(this, LeaseMapActivity.class);
			startActivity(it);
		}

		else if (v.getId() == R.id.charge_station) {
			Intent it = new Intent(this, ChargeMapActivity.class);
			startActivity(it);
		}
		
		else if (v.getId() == R.id.LinearLayout04) {
			Intent it = new Intent(this, ParkingListActivity.class);
			startActivity(it);
		}

		else if (v.getId() == R.id.user_order) {
			Intent it = new Intent(this, OrderContainer.class);
			startActivity(it);
		}

		else if (v.getId() == R.id.message) {
			Intent it = new Intent(this, MessageListAvtivity.class);
			startActivity(it);
		}

		else if (v.getId() == R.id.user_account) {
			Intent it = new Intent(this, AccountActivity.class);
			startActivity(it);
		}

		else if (v.getId() == R.id.car_info) {

			openDialog();
			leaseManager.getCarKeysList(app.userData.userId,
					app.userData.userToken);
		}

		else if (v.getId() == R.id.rescue) {
			Intent it = new Intent(this, HotLineListActivity.class);
			startActivity(it);
		}

		else if (v.getId() == R.id.more) {
			Intent it = new Intent(this, SettingActivity.class);
			startActivity(it);
		}
		
		else if (v.getId() == R.id.mycar) {
			Intent it = new Intent(this, MyCarListActivity.class);
			startActivity(it);
		}
	}

	/**
	 * Each reply closes the progress dialog opened before its request. The SEVEN and EIGHT replies
	 * both open the car picker, and only SEVEN also reads merchant ids. ONE reads ids and orderIds
	 * at whichCar, so it relies on the arrays and the selection from the latest picker.
	 */
	@Override
	public void handlerMessage(Message msg) {
		super.handlerMessage(msg);
		switch (msg.what) {
		case MessageType.PROCESS_SUCCEED_ONE:
			closeDialog();
			Toast.makeText(this, "取车成功.", Toast.LENGTH_SHORT).show();
			jumpIntoCarCompomentStatusCheckActivity(ids[whichCar],
					orderIds[whichCar]);
			break;

		case MessageType.PROCESS_SUCCEED_TWO:
			closeDialog();
			Toast.makeText(this, "点火成功.", Toast.LENGTH_SHORT).show();
			break;

		case MessageType.PROCESS_SUCCEED_THREE:
			Toast.makeText(this, "熄火成功.", Toast.LENGTH_SHORT).show();
			closeDialog();
			break;

		case MessageType.PROCESS_SUCCEED_FOUR:
			closeDialog();
			Toast.makeText(this, "还车成功.", Toast.LENGTH_SHORT).show();
			break;

		case MessageType.PROCESS_SUCCEED_FIVE:
			closeDialog();
			Toast.makeText(this, "鸣笛成功.", Toast.LENGTH_SHORT).show();
			break;

		case MessageType.PROCESS_SUCCEED_SIX:
			closeDialog();
			changeMessageBackground(((JSONObject) msg.obj));
			break;

		case MessageType.PROCESS_SUCCEED_SEVEN:
			closeDialog();
			showOrderDialog(((JSONObject) msg.obj), true);
			break;

		case MessageType.PROCESS_SUCCEED_EIGHT:
			closeDialog();
			showOrderDialog(((JSONObject) msg.obj), false);
			break;

		case MessageType.PROCESS_SUCCEED_NINE:
			closeDialog();
			Toast.makeText(this, "取车成功!", Toast.LENGTH_SHORT).show();
			break;

		case MessageType.PROCESS_SUCCEED_TEN:
			closeDialog();
			Toast.makeText(this, "还车成功!", Toast.LENGTH_SHORT).show();
			break;

		case MessageType.PROCESS_SUCCEED_ELEVEN:
			closeDialog();
			showOPenClosedDialog(((JSONObject) msg.obj));
			break;

		case MessageType.PROCESS_SUCCEED_TWELEVE:
			closeDialog();
			Toast.makeText(this, "车门已开.", Toast.LENGTH_SHORT).show();
			break;

		case MessageType.PROCESS_SUCCEED_THIRTEEN:
			closeDialog();
			Toast.makeText(this, "车门已关.", Toast.LENGTH_SHORT).show();
			break;
			
		case MessageType.PROCESS_SUCCEED_FOURTEEN:
			closeDialog();
			inflatGroupNO((JSONObject)msg.obj);
			break;
			
		case MessageType.PROCESS_SUCCEED_FIFTEEN:
			closeDialog();
			T.showShort(this, "执行成功");
			break;
			
		// No closeDialog here, matching initData, which starts the version check without opening
		// one.
		case MessageType.PROCESS_SUCCEED_SIXTEEN:
			showDownAppDoalog((JSONObject)msg.obj);
			break;

		default:
			break;
		}
	}
	

	/**
	 * Offers an update only when the server version string differs from the local version name,
	 * with any difference counting. The dialog cannot be dismissed by back or an outside tap. With
	 * isFocused == 1 the choices are to update and close this screen, or to exit. Any other value
	 * lets the user update or cancel and keep going. A missing map, version or address key throws
	 * JSONException, and then no dialog is shown.
	 */
	private void showDownAppDoalog(JSONObject json) {
		try {
			JSONObject obj = json.getJSONObject("map");
			final int isFocused = obj.getInt("isFocused");
			final String downAddress = obj.getString("downAddress");
			final String version = obj.getString("version");
			
			if (!version.equals(Version.getVersionName(this))) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setCancelable(false);
				dialog.setMessage("最新版本"+"V"+version+"已发布."); 
				dialog.setNegativeButton("更新", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isFocused == 1) {
							downApp(downAddress);
							finish();
						} else {
							dialog.dismiss();
							downApp(downAddress);
						}
					}
				});
				
				if (isFocused == 1) {
					dialog.setNeutralButton("退出", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					dialog.show();
				} else {
					dialog.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	    /**
	     * 下载最新版本的应用程序
	     */
		private final void downApp(String downUrl) {
			// Hands the download to AppUpdateService; the extra keys "titleId", "appname" and
			// "downurl" must match what that service reads.
			Intent updateIntent = new Intent(this, AppUpdateService.class);
			updateIntent.putExtra("titleId", "car");
			updateIntent.putExtra("appname", "易开租车");
			updateIntent.putExtra("downurl", downUrl);
			startService(updateIntent);
		}

	/**
	 * Opens the component check screen for the car whose pickup just succeeded, passing its car id
	 * and order id.
	 */
	private void jumpIntoCarCompomentStatusCheckActivity(String carId,
			String orderId) {
		Intent it = new Intent(this, GetCarCheckActivity.class);
		it.putExtra("carId", carId);
		it.putExtra("orderId", orderId);
		startActivity(it);
	}

	/**
	 * Handles the unread-count reply, which also carries global settings. The help phone array is
	 * replaced, not appended: a phoneList of 2 entries gives a new array of length 2.
	 * messageCounts above 0 shows the red point, and 0 or less shows the neutral background. The
	 * two server paths stored in AppHelper are read after the earlier keys, so a missing phoneList
	 * or count skips them.
	 */
	private void changeMessageBackground(JSONObject jsonObject) {
		try {
			JSONArray phones = jsonObject.getJSONArray("phoneList");
			AppHelper.HELP_PHONE = new String[phones.length()];
			for (int i = 0; i < phones.length(); i++) {
				AppHelper.HELP_PHONE[i] = phones.getJSONObject(i).getString(
						"value");
			}

			int count = jsonObject.getInt("messageCounts");
			if (count > 0) {
				messageBackground.setBackgroundResource(R.drawable.red_point);
			} else {
				messageBackground.setBackgroundResource(R.drawable.f_d_no_color);
			}
			
			AppHelper.CONTROL_URL = jsonObject.getString("carServerPath");
			AppHelper.CHARGE_CONTROL_URL = jsonObject.getString("chargeServerPath");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back triggers exitApplication. Every key returns false, so the event is not marked as
	 * consumed and the system's default handling still runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApplication(this);
		}
		return false;
	}

	/**
	 * Rebuilds all six arrays at the list's length and resets whichCar before showing a picker of
	 * plate numbers. merchantIds is sized for every reply but filled only when hasMerchantId is
	 * true, otherwise its entries stay null. The confirm button sends the command chosen by
	 * controllerFlag. Flag 1 passes merchantIds[whichCar], while flags 2 to 5 pass the literal "0"
	 * in that place. Each flag sends its own pair of code strings. An empty list shows a
	 * flag-specific toast instead of a dialog.
	 */
	private void showOrderDialog(JSONObject jsonObject,
			boolean hasMerchantId) {
		try {
			JSONArray obj = jsonObject.getJSONArray("list");
			carIds = new String[obj.length()];
			ids = new String[obj.length()];
			wgNOs = new String[obj.length()];
			orderIds = new String[obj.length()];
			siteIds = new String[obj.length()];
			merchantIds = new String[obj.length()];

			whichCar = 0;
			if (obj.length() != 0) {
				for (int i = 0; i < obj.length(); i++) {
					carIds[i] = obj.getJSONObject(i).getString("carNumber");
					ids[i] = obj.getJSONObject(i).getString("carid");
					wgNOs[i] = obj.getJSONObject(i).getString("deviceNO");
					orderIds[i] = obj.getJSONObject(i).getString("orderId");
					siteIds[i] = obj.getJSONObject(i).getString("schemingGetSiteId");
					
					if (hasMerchantId) {
						merchantIds[i] = obj.getJSONObject(i).getString("merchantId");
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择车牌号");
				// Preselects row 0, matching whichCar = 0, so confirming without tapping a row
				// acts on the first car.
				builder.setSingleChoiceItems(carIds, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								whichCar = which;
							}
						});

				builder.setPositiveButton(getDialogBtnStr(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (controllerFlag == 1) {
									openDialog();
									carControllerManager.openDoor(
											wgNOs[whichCar], "8", "8",
											ids[whichCar], carIds[whichCar],
											orderIds[whichCar], siteIds[whichCar],
											merchantIds[whichCar], app.userData.userId,
											app.userData.userToken);
								}

								else if (controllerFlag == 2) {
									openDialog();
									carControllerManager.closeDoor(
											wgNOs[whichCar], "9", "9",
											ids[whichCar], carIds[whichCar],
											orderIds[whichCar], siteIds[whichCar], "0",
											app.userData.userId,
											app.userData.userToken);
								}

								else if (controllerFlag == 3) {
									openDialog();
									carControllerManager.openFire(
											wgNOs[whichCar], "3", "3",
											ids[whichCar], carIds[whichCar],
											orderIds[whichCar], siteIds[whichCar], "0",
											app.userData.userId,
											app.userData.userToken);
								}

								else if (controllerFlag == 4) {
									openDialog();
									carControllerManager.closeFire(
											wgNOs[whichCar], "4", "4",
											ids[whichCar], carIds[whichCar],
											orderIds[whichCar], siteIds[whichCar], "0",
											app.userData.userId,
											app.userData.userToken);
								}

								else if (controllerFlag == 5) {
									openDialog();
									carControllerManager.whistle(
											wgNOs[whichCar], "5", "5",
											ids[whichCar], carIds[whichCar],
											orderIds[whichCar], siteIds[whichCar], "0",
											app.userData.userId,
											app.userData.userToken);
								}
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			} else {
				// Flag values outside 1 to 5 match no case, and then an empty list shows nothing.
				switch (controllerFlag) {
				case 1:
					Toast.makeText(this, "当前时间您没有可取车辆!", Toast.LENGTH_LONG)
							.show();
					break;

				case 2:
					Toast.makeText(this, "当前您没有可还车辆!", Toast.LENGTH_LONG)
							.show();
					break;

				case 3:
					Toast.makeText(this, "当前您还没有取车,无法点火!", Toast.LENGTH_LONG)
							.show();
					break;

				case 4:
					Toast.makeText(this, "当前您没有可熄火的车辆!", Toast.LENGTH_LONG)
							.show();
					break;

				case 5:
					Toast.makeText(this, "当前时间您没有可鸣笛的车辆!", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the operation code to the confirm button label, for example controllerFlag 3 gives "点火"
	 * (ignition on); any value outside 1 to 5 gives an empty label.
	 */
	private String getDialogBtnStr() {
		return controllerFlag == 1 ? "取车" : controllerFlag == 2 ? "还车"
				: controllerFlag == 3 ? "点火" : controllerFlag == 4 ? "熄火"
						: controllerFlag == 5 ? "鸣笛" : "";
	}

	/**
	 * Builds the lock and unlock picker from a key list. Only five arrays are rebuilt here,
	 * because merchantIds is not used. An empty list shows a toast and returns before any dialog
	 * is built. Lock calls close with codes "7", unlock calls open with codes "6", and both pass
	 * "0" in the merchant position and use the row in whichCar.
	 */
	private void showOPenClosedDialog(JSONObject jsonObject) {
		try {
			JSONArray obj = jsonObject.getJSONArray("list");
			carIds = new String[obj.length()];
			ids = new String[obj.length()];
			wgNOs = new String[obj.length()];
			orderIds = new String[obj.length()];
			siteIds = new String[obj.length()];

			whichCar = 0;
			if (obj.length() == 0) {
				Toast.makeText(this, "您还没有取车.", Toast.LENGTH_SHORT).show();
				return;
			}

			for (int i = 0; i < obj.length(); i++) {
				carIds[i] = obj.getJSONObject(i).getString("carNumber");
				ids[i] = obj.getJSONObject(i).getString("carid");
				wgNOs[i] = obj.getJSONObject(i).getString("deviceNO");
				orderIds[i] = obj.getJSONObject(i).getString("orderId");
				siteIds[i] = obj.getJSONObject(i).getString("schemingGetSiteId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择要操作的车辆");
		builder.setSingleChoiceItems(carIds, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						whichCar = which;
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setNeutralButton("锁车门", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openDialog();
				carControllerManager.close(wgNOs[whichCar], "7", "7",
						ids[whichCar], carIds[whichCar], orderIds[whichCar], siteIds[whichCar], "0",
						app.userData.userId, app.userData.userToken);
			}
		});

		builder.setPositiveButton("开车门", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openDialog();
				carControllerManager.open(wgNOs[whichCar], "6", "6",
						ids[whichCar], carIds[whichCar], orderIds[whichCar], siteIds[whichCar], "0",
						app.userData.userId, app.userData.userToken);
			}
		});
		builder.show();
	}

	/**
	 * Only a RESULT_OK scan is handled; the scanner puts its decoded text in the "result" extra,
	 * which is kept in qrCodeStr for requestChargeGroupNO.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Log.d("qrCode", "进入扫码结果处理.");
				Bundle bundle = data.getExtras();
				qrCodeStr = bundle.getString("result");
				requestChargeGroupNO();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The scanned text must be a JSON object with a factoryNo key; otherwise a format error toast
	 * is shown and no request or progress dialog starts. The local factoryNo shadows the field,
	 * which is set only later from the server reply.
	 */
	private void requestChargeGroupNO() {
		try {
			JSONObject obj = new JSONObject(qrCodeStr);
			String factoryNo = obj.getString("factoryNo");
			openDialog();
			chargePointManager.queryChageGroupNO(factoryNo, app.userData.userId, app.userData.userToken);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "二维码格式错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void inflatGroupNO(JSONObject json) {
		showParkOrChargingSelectDialog(json);
	}
	
	
	/**
	 * Saves the station fields that onStop and onCharge later send, then turns each port into a
	 * row map. Each map holds the current, name, memo, parking status, position ("pos") and slot
	 * number, and starts unselected. On a JSON error the fragment still opens with the rows parsed
	 * so far. The fragment field is replaced on every scan, and its callbacks come back to this
	 * activity through OnScanCodeOperat.
	 */
	private void showParkOrChargingSelectDialog(JSONObject json){
		L.d(json.toString());
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject obj= json.getJSONObject("map");
			factoryNo = obj.getString("factoryNo");
			deviceNo = obj.getString("deviceNo");
			stationCode = obj.getString("site_code");
			groupNo = obj.getString("groupNo");
			JSONArray ports = obj.getJSONArray("portList");
		
			for (int i = 0; i < ports.length(); i++) {
				JSONObject port = ports.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("currents", port.getString("currents"));
				map.put("name", port.getString("name"));
				map.put("memo", port.getString("memo"));
				map.put("status", port.getString("parkingStatus"));
				map.put("pos", port.getString("pos"));
				map.put("grooveNo", port.getString("grooveNo"));
				map.put("isSelected", false);
				items.add(map);
			}
		} catch (JSONException e) {	
			e.printStackTrace();
		}
		
		fragment = new ChargePointListFragment();
		fragment.init(this, items, null);
		fragment.openDialog(this.getSupportFragmentManager());
		fragment.setOnScanCodeOperatListener(this);
	}
	
	/**
	 * Reacts only to the two actions registered in initGlobalData and just writes a diagnostic
	 * line; any other action is ignored.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				L.d("key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s.equals("network error")) {
				L.d("网络出错");
			}
		}
	}

	/**
	 * Park callback from the fragment: closes its dialog, shows progress, and sends a park command
	 * with the station fields saved from the last charge point reply. A pos of "左" becomes "left"
	 * and any other value "right". The car number "其他车辆" (other vehicle) is sent as an empty
	 * string. grooveNo is not sent for parking.
	 */
	@Override
	public void onStop(String pos, String grooveNo, String carNumber, String carTableName) {
		fragment.closeDialog();
		openDialog();
		String side = pos.equals("左") ? "left" : "right";
		carNumber = carNumber.equals("其他车辆") ? "" : carNumber;
		carControllerManager.nowParkForScan(carTableName, carNumber, stationCode, deviceNo, side, factoryNo, groupNo, app.userData.userId, app.userData.userToken);
	}

	/**
	 * Same conversions as onStop, but starts charging and also sends the port's grooveNo. Both
	 * callbacks dereference fragment and the saved fields, so they rely on
	 * showParkOrChargingSelectDialog having run first.
	 */
	@Override
	public void onCharge(String pos, String grooveNo, String carNumber, String carTableName) {
		fragment.closeDialog();
		openDialog();
		String side = pos.equals("左") ? "left" : "right";
		carNumber = carNumber.equals("其他车辆") ? "" : carNumber;
		carControllerManager.nowChargeingForScan(carTableName, carNumber, stationCode, deviceNo, side, factoryNo, grooveNo, groupNo, app.userData.userId, app.userData.userToken);
	}
}
