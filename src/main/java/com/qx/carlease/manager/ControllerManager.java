/*
 * Sends remote commands for vehicles and charging or parking stations as background tasks on the
 * executorService inherited from BaseManager, then passes each JSON reply to sendMessage with a
 * MessageType code. The first seven methods put DeviceNo, Order and CheckOut into a map and call
 * NetRequestUtil.controllerSend against CONTROL_URL. The station methods instead fill a fixed set
 * of flags plus a CtrlOrderType and a concatenated ControlKey, then call parkSend or parkSend2
 * against CHARGE_CONTROL_URL. The class keeps no state of its own between calls, and it enforces
 * no order between commands.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.AppHelper;
import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every public method returns as soon as its task is submitted, so callers learn the outcome only
 * from a later sendMessage. They must tell replies apart by the MessageType code, and several
 * methods share one code.
 */
public class ControllerManager extends BaseManager {
	public ControllerManager(BaseHandler handler)
	{
		super(handler);
	}
	
	
	/**
	 * Unlike the fire, whistle and open/close commands, this one puts BookID into params and
	 * passes getSiteId in the first of controllerSend's two site slots. It leaves the second slot
	 * null, which is the one closeDoor fills.
	 */
	public void openDoor(final String deviceID,final String order,final String checkOut,final String ID,final String carID,final String bookId,
			final String getSiteId,final String merchantId,final String userId,final String userToken)
	{
		// The network call runs off the caller's thread, so a slow or failed request never blocks
		// it. The handler receives whatever controllerSend returns.
		executorService.submit(new Runnable() {
			@Override
			public void run() {


				HashMap<String,String> params =new HashMap<String, String>();
				params.put("DeviceNo", deviceID);
				params.put("Order", order);
				params.put("CheckOut", checkOut);
				params.put("BookID", bookId);
				
				JSONObject obj =NetRequestUtil.controllerSend(AppHelper.CONTROL_URL, params,
						ID,carID,bookId,userId,userToken,getSiteId,null,merchantId);
				// Code ONE is used by no other method in this class, so the handler can pair this
				// reply with the door-open request.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_ONE);
				
				
			}
		});
	}
	
	/**
	 * Both site slots of controllerSend get null here, so bookId reaches the request only as a
	 * separate argument and not in params.
	 */
	public void openFire(final String deviceID,final String order,final String checkOut,final String ID,final String carID,final String bookId,
			final String siteId,final String merchantId,final String userId,final String userToken)
	{
		executorService.submit(new Runnable() {
			@Override
			public void run() {

				HashMap<String,String> params =new HashMap<String, String>();
				params.put("DeviceNo", deviceID);
				params.put("Order", order);
				params.put("CheckOut", checkOut);
				
				JSONObject obj =NetRequestUtil.controllerSend(AppHelper.CONTROL_URL, params,
						ID,carID,bookId,userId,userToken,null,null,merchantId);
				// Reply code TWO is what tells the handler this answer came from openFire and not
				// from closeFire.
				sendMessage(obj, MessageType.PROCESS_SUCCEED_TWO);
				
				
			}
		});
	}

	
	/**
	 * Same request shape as openFire; only the order value and the reply code THREE differ.
	 */
	public void closeFire(final String deviceID,final String order,final String checkOut,final String ID,final String carID,final String bookId
			,final String siteId,final String merchantId,final String userId,final String userToken)
	{
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("DeviceNo", deviceID);
				params.put("Order", order);
				params.put("CheckOut", checkOut);
			
				JSONObject obj =NetRequestUtil.controllerSend(AppHelper.CONTROL_URL, params,
						ID,carID,bookId,userId,userToken,null,null,merchantId);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_THREE);
				
			}
		});
	}
	/**
	 * Mirrors openDoor with the slots swapped: BookID is in params, the first site slot is null
	 * and returnSiteId goes into the second.
	 */
	public void closeDoor(final String deviceID,final String order,final String checkOut,final String ID,final String carID,final String bookId,
			final String returnSiteId,final String merchantId,final String userId,final String userToken)
	{
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				

				HashMap<String,String> params =new HashMap<String, String>();
				params.put("DeviceNo", deviceID);
				params.put("Order", order);
				params.put("CheckOut", checkOut);
				params.put("BookID", bookId);
				
				JSONObject obj =NetRequestUtil.controllerSend(AppHelper.CONTROL_URL, params,
						ID,carID,bookId,userId,userToken,null,returnSiteId,merchantId);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FOUR);
				
			}
		});
	}
	/**
	 * The reply code FIVE is shared with the four station charge and park methods below, so a
	 * handler cannot tell a whistle reply from those by code alone.
	 */
	public void whistle(final String deviceID,final String order,final String checkOut,final String ID,final String carID,final String bookId,
			final String siteId,final String merchantId,final String userId,final String userToken)
	{
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("DeviceNo", deviceID);
				params.put("Order", order);
				params.put("CheckOut", checkOut);
				JSONObject obj =NetRequestUtil.controllerSend(AppHelper.CONTROL_URL, params,
						ID,carID,bookId,userId,userToken,null,null,merchantId);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FIVE);
				
			}
		});
	}
	/**
	 * open and close build identical requests and differ only in the reply code, TWELEVE here and
	 * THIRTEEN below; the order argument decides what the device does.
	 */
	public void open(final String deviceID,final String order,final String checkOut,final String ID,final String carID,final String bookId,
			final String siteId,final String merchantId,final String userId,final String userToken)
	{
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("DeviceNo", deviceID);
				params.put("Order", order);
				params.put("CheckOut", checkOut);
				JSONObject obj =NetRequestUtil.controllerSend(AppHelper.CONTROL_URL, params,
						ID,carID,bookId,userId,userToken,null,null,merchantId);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_TWELEVE);
				
			}
		});
	}
	public void close(final String deviceID,final String order,final String checkOut,final String ID,final String carID,final String bookId,
			final String siteId,final String merchantId,final String userId,final String userToken)
	{
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("DeviceNo", deviceID);
				params.put("Order", order);
				params.put("CheckOut", checkOut);
				JSONObject obj =NetRequestUtil.controllerSend(AppHelper.CONTROL_URL, params,
						ID,carID,bookId,userId,userToken,null,null,merchantId);
				sendMessage(obj, MessageType.PROCESS_SUCCEED_THIRTEEN);
				
			}
		});
	}
	
	/**
	 * Maps a slot label to a side and a groove number before sending a station request with
	 * CtrlOrderType "0". It then uses parkSend2, which also carries the car number and car table
	 * name.
	 */
	public void nowChargeing(final String cartableName,final String carNumber,final String stationCode,final String deviceNo,final String position,
			final String factoryNo,final String groupNo,final String userId,final String userToken)
	{
		
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				// position is a slot label such as "左1"; its first character gives the side
				String parkPosition;
				// Any label whose first character is not "左" counts as right. An empty or null
				// position throws here, so the task ends before any message is sent.
				if(position.substring(0, 1).equals("左"))
				{
					parkPosition="left";
				}else {
					parkPosition="right";
				}
				// slot label -> groove number 0..3
				String grooveNo =null;
				if(position.equals("左1"))
				{
					grooveNo ="0";
				}else if(position.equals("右1"))
				{
					grooveNo ="1";
				}else if(position.equals("左2"))
				{
					grooveNo ="2";
				}else if (position.equals("右2")) {
					grooveNo="3";
				}
				HashMap<String,String> params =new HashMap<String, String>();
				// These flag values are the same in all six station methods; only CtrlOrderType
				// varies between them.
				params.put("IsNotification", "false");
				params.put("IsHeart", "false");
				params.put("StationCode", stationCode);
				params.put("BookingNo", "0");
				params.put("FactoryNo", factoryNo);
				params.put("IsOverComputCost", "true");
				params.put("CtrlOrderType", "0");
				params.put("IsCancelBooking", "true");
				params.put("GrooveNo", grooveNo);
				params.put("GroupNo", groupNo);
				// For example, groupNo "G1", stationCode "S2", deviceNo "D3", position "右2" and
				// userId "U" give parkPosition "right", grooveNo "3" and ControlKey
				// "G1S2D3right3U".
				params.put("ControlKey", groupNo+stationCode+deviceNo+parkPosition+grooveNo+userId);
			
				JSONObject obj =NetRequestUtil.parkSend2(AppHelper.CHARGE_CONTROL_URL, params,
						userId,"true",deviceNo,parkPosition,carNumber,cartableName);
				
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FIVE);
				
			}
		});
	}
	
	/**
	 * Uses the same label-to-side and label-to-groove mapping as nowChargeing, but sends
	 * CtrlOrderType "2" through parkSend, which takes no car number or table name.
	 */
	public void stopChargeing(final String stationCode,final String deviceNo,final String position,
			final String factoryNo,final String groupNo,final String userId,final String userToken)
	{
		
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
				
				String parkPosition;
				if(position.substring(0, 1).equals("左"))
				{
					parkPosition="left";
				}else {
					parkPosition="right";
				}
				String grooveNo =null;
				if(position.equals("左1"))
				{
					grooveNo ="0";
				}else if(position.equals("右1"))
				{
					grooveNo ="1";
				}else if(position.equals("左2"))
				{
					grooveNo ="2";
				}else if (position.equals("右2")) {
					grooveNo="3";
				}
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("IsNotification", "false");
				params.put("IsHeart", "false");
				params.put("StationCode", stationCode);
				params.put("BookingNo", "0");
				params.put("FactoryNo", factoryNo);
				params.put("IsOverComputCost", "true");
				params.put("CtrlOrderType", "2");
				params.put("IsCancelBooking", "true");
				params.put("GrooveNo", grooveNo);
				params.put("GroupNo", groupNo);
				params.put("ControlKey", groupNo+stationCode+deviceNo+parkPosition+grooveNo+userId);
			
				JSONObject obj =NetRequestUtil.parkSend(AppHelper.CHARGE_CONTROL_URL, params,
						userId,"true",deviceNo,parkPosition);
				
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FIVE);
				
			}
		});
	}
	/**
	 * Here position is already a side word, not a slot label, so the groove is only ever "0" or
	 * "1". It sends CtrlOrderType "3" through parkSend2 together with the car fields.
	 */
	public void nowPark(final String carTableName,final String carNumber,final String stationCode,final String deviceNo,final String position,
			final String factoryNo,final String groupNo,final String userId,final String userToken)
	{
		
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
				String grooveNo;
				
				// Only the exact string "left" gives groove 0; any other value, including "Left",
				// gives 1, and a null position throws before anything is sent.
				if(position.equals("left"))
				{
					grooveNo ="0";
				}
				else {grooveNo ="1";}
				
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("IsNotification", "false");
				params.put("IsHeart", "false");
				params.put("StationCode", stationCode);
				params.put("BookingNo", "0");
				params.put("FactoryNo", factoryNo);
				params.put("IsOverComputCost", "true");
				params.put("CtrlOrderType", "3");
				params.put("IsCancelBooking", "true");
				params.put("GrooveNo", grooveNo);
				params.put("GroupNo", groupNo);
				// The raw position text goes into the key and the request, e.g. groupNo "G1",
				// stationCode "S2", deviceNo "D3", position "right", userId "U" gives
				// "G1S2D3right1U".
				params.put("ControlKey", groupNo+stationCode+deviceNo+position+grooveNo+userId);
			
				JSONObject obj =NetRequestUtil.parkSend2(AppHelper.CHARGE_CONTROL_URL, params,
						userId,"true",deviceNo,position,carNumber,carTableName);
				
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FIVE);
				
			}
		});
	}
	/**
	 * This sends CtrlOrderType "4" through parkSend.
	 */
	public void stopPark(final String stationCode,final String deviceNo,final String position,
			final String factoryNo,final String groupNo,final String userId,final String userToken)
	{
		
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
				
				
				// Same side-to-groove rule as nowPark: exactly "left" gives "0", anything else
				// gives "1".
				String grooveNo;
				
				if(position.equals("left"))
				{
					grooveNo ="0";
				}
				else {grooveNo ="1";}
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("IsNotification", "false");
				params.put("IsHeart", "false");
				params.put("StationCode", stationCode);
				params.put("BookingNo", "0");
				params.put("FactoryNo", factoryNo);
				params.put("IsOverComputCost", "true");
				params.put("CtrlOrderType", "4");
				params.put("IsCancelBooking", "true");
				params.put("GrooveNo", grooveNo);
				params.put("GroupNo", groupNo);
				params.put("ControlKey", groupNo+stationCode+deviceNo+position+grooveNo+userId);
			
				JSONObject obj =NetRequestUtil.parkSend(AppHelper.CHARGE_CONTROL_URL, params,
						userId,"true",deviceNo,position);
				
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FIVE);
				
			}
		});
	}
        
        /**
         * The caller supplies both grooveNo and position, so no mapping happens and both values
         * reach params and ControlKey unchanged. Otherwise this matches nowChargeing's
         * CtrlOrderType "0" request, but replies with code FIFTEEN.
         */
        public void nowChargeingForScan(final String cartableName,final String carNumber,final String stationCode,final String deviceNo,final String position,
			final String factoryNo,final String grooveNo,final String groupNo,final String userId,final String userToken)
	{
		
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("IsNotification", "false");
				params.put("IsHeart", "false");
				params.put("StationCode", stationCode);
				params.put("BookingNo", "0");
				params.put("FactoryNo", factoryNo);
				params.put("IsOverComputCost", "true");
				params.put("CtrlOrderType", "0");
				params.put("IsCancelBooking", "true");
				params.put("GrooveNo", grooveNo);
				params.put("GroupNo", groupNo);
				params.put("ControlKey", groupNo+stationCode+deviceNo+position+grooveNo+userId);
			
				JSONObject obj =NetRequestUtil.parkSend2(AppHelper.CHARGE_CONTROL_URL, params,
						userId,"true",deviceNo,position,carNumber,cartableName);
				
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FIFTEEN);
				
			}
		});
	}
        
        /**
         * Identical to nowPark in mapping, CtrlOrderType "3" and parkSend2 call; only the reply
         * code FIFTEEN differs, and nowChargeingForScan shares that code.
         */
        public void nowParkForScan(final String cartableName,final String carNumber,final String stationCode,final String deviceNo,final String position,
			final String factoryNo,final String groupNo,final String userId,final String userToken)
	{
		
		executorService.submit(new Runnable() {
			
				
				
			@Override
			public void run() {
				
		
				String grooveNo;
				
				if(position.equals("left"))
				{
					grooveNo ="0";
				}
				else {
                                    grooveNo ="1";
                                    }
				
				HashMap<String,String> params =new HashMap<String, String>();
				params.put("IsNotification", "false");
				params.put("IsHeart", "false");
				params.put("StationCode", stationCode);
				params.put("BookingNo", "0");
				params.put("FactoryNo", factoryNo);
				params.put("IsOverComputCost", "true");
				params.put("CtrlOrderType", "3");
				params.put("IsCancelBooking", "true");
				params.put("GrooveNo", grooveNo);
				params.put("GroupNo", groupNo);
				params.put("ControlKey", groupNo+stationCode+deviceNo+position+grooveNo+userId);
			
				JSONObject obj =NetRequestUtil.parkSend2(AppHelper.CHARGE_CONTROL_URL, params,
						userId,"true",deviceNo,position,carNumber,cartableName);
				
				sendMessage(obj, MessageType.PROCESS_SUCCEED_FIFTEEN);
				
			}
		});
	}
}
