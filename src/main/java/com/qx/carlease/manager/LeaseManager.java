/*
 * Wraps the rental backend calls for sites, cars, price packages, orders, pickup and return as
 * asynchronous requests. Each public method submits an anonymous Runnable to the inherited
 * executorService and returns at once. The task fills its own new HashMap of string parameters and
 * sends it with NetRequestUtil.publicSend to one of the URL constants, along with the caller's
 * token. It then hands the resulting JSONObject to the inherited sendMessage with a MessageType
 * code, which is the only tag on the reply. Several methods share a code, so two such requests
 * outstanding at once give replies the code alone cannot tell apart.
 */
package com.qx.carlease.manager;

import com.qx.carlease.util.MessageType;
import com.qx.carlease.util.NetRequestUtil;
import com.qx.carlease.view.activity.BaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeaseManager extends BaseManager {
	
	// 租车
	private static final String LEASE_POTIN_CITY_LIST = "https://api.carrental.example/api/MiteSite/findAllCity.htm";// 获取可租车点城市列表
	/**
	 * Holds the same URL as ALL_LEARSE_POINT below, and the request methods reference
	 * ALL_LEARSE_POINT, so an endpoint change has to be made in both constants to keep them equal.
	 */
	private static final String LEASE_POINT_LIST_FOR_CITY = "https://api.carrental.example/api/MiteSite/findMiteSite.htm";// 获取某个城市下的网点列表
	/**
	 * Package endpoint used by findCarTaoCanList and queryWHPriceType; CAR_TAO_CAN_LIST holds the
	 * identical URL, so the two constants must change together.
	 */
	private static final String WH_LEASE_PRICE_TPYPE = "https://api.carrental.example/api/carInfo/findTaocan.htm";   //获取该车辆所属该网点下的套餐信息
	
	private static final String ALL_LEARSE_POINT = "https://api.carrental.example/api/MiteSite/findMiteSite.htm";                 //所有网点
	private static final String ALL_LEASE_POINT_CAR = "https://api.carrental.example/api/MiteSite/findCarBySiteCode.htm";         //查询网点下所有车	
	
	private static final String CAR_KEYS_LIST = "https://api.carrental.example/api/carInfo/getCarKeysList.htm";                //获取车辆钥匙列表
	
	private static final String CAR_DETAIL = "https://api.carrental.example/api/carInfo/queryCarInformationById.htm";
	private static final String RETURN_CAR = "https://api.carrental.example/api/Handle/userReturnCar.htm";
	private static final String GET_CAR = "https://api.carrental.example/api/Handle/userGetCar.htm";
	private static final String SUBMIT_ORDER = "https://api.carrental.example/api/UserOrder/addUserOrder.htm";
	private static final String CAR_TIME_LIST = "https://api.carrental.example/api/carInfo/findTimeArea.htm";
	
	private static final String CAR_TAO_CAN_LIST = "https://api.carrental.example/api/carInfo/findTaocan.htm";
	private static final String RETURN_CAR_LIST = "https://api.carrental.example/api/carInfo/returnCarNow.htm";
	private static final String GET_CAR_LIST = "https://api.carrental.example/api/carInfo/getCarNow.htm";
	private static final String CAR_COMPOMENT_STATUS_LIST = "https://api.carrental.example/api/carInfo/findCarDetails.htm";
	private static final String CAR_INFO_VERIFY = "https://api.carrental.example/api/UserOrder/verifyCarDetails.htm";
	private static final String CAR_INFO_REFUSE = "https://api.carrental.example/api/UserOrder/refuseGetCarDetails.htm";
	private static final String CAR_INFO_STATUS_CHECK = "https://api.carrental.example/api/UserOrder/checkCarDetails.htm";
	private static final String CAR_INFO_STATUS_CHANGE = "https://api.carrental.example/api/UserOrder/scanCarDetails.htm";
	
	
	/**
	 * Sent to by findAllChargePointCity, which builds the same request as findAllLeasePointCity
	 * and differs only in this URL.
	 */
	private static final String CHARGE_POTIN_CITY_LIST = "https://api.carrental.example/api/charge/getAllChargeCity.htm";//获取充电城市列表

	/**
	 * The handler is passed on to BaseManager; results of the requests below are never returned,
	 * only handed to the inherited sendMessage.
	 */
	public LeaseManager(BaseHandler handler) {
		super(handler);
	}
	
	public void findAllLeasePoint(final String customerId,final String cityName,final String userToken){
		// The network call runs on the executor, not the calling thread, so the method can be
		// called without waiting for the response.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerId", customerId);
				// A null cityName is stored as a null value, which HashMap allows, and reaches
				// publicSend as is.
				param.put("city", cityName);
				JSONObject json = NetRequestUtil.publicSend(ALL_LEARSE_POINT, param,userToken);
				// PROCESS_SUCCEED_ONE is also the reply code of findAllLeasePointCity,
				// findAllChargePointCity, findAllLeasePoints, findCarTaoCanList and verifyCarInfo,
				// so a handler for ONE cannot tell these replies apart by code.
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	public void findAllLeasePointCity(final String customerId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", customerId);
				// No filter beyond the customer id is sent with this request.
				JSONObject json = NetRequestUtil.publicSend(LEASE_POTIN_CITY_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	public void findAllChargePointCity(final String customerId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", customerId);
				JSONObject json = NetRequestUtil.publicSend(CHARGE_POTIN_CITY_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}

	/**网点列表-有搜索*/
	public void findAllLeasePoints(final int pageNum,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				// The page number is sent as decimal text, e.g. pageNum 3 gives currentPage=3; no
				// city is sent, though findAllLeasePoint targets the same URL.
				param.put("currentPage", String.valueOf(pageNum));
				JSONObject json = NetRequestUtil.publicSend(ALL_LEARSE_POINT, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**套餐*/
	public void findCarTaoCanList(final String carId,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("carid", carId);
				// The table name is fixed to hours_price_type; queryWHPriceType reaches the same
				// endpoint with a caller-chosen table name and replies with
				// PROCESS_SUCCEED_TWELEVE instead of ONE.
				param.put("priceTypeTableName", "hours_price_type");
				JSONObject json = NetRequestUtil.publicSend(WH_LEASE_PRICE_TPYPE, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**网点下所有车列表*/
	public void findLeasePointCars(final int pageNum,final String siteId,final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				// The site travels under the plain key id.
				param.put("id", siteId);
				param.put("customerid", userId);
				param.put("currentPage", String.valueOf(pageNum));
				
				JSONObject json = NetRequestUtil.publicSend(ALL_LEASE_POINT_CAR, param,userToken);
				// PROCESS_SUCCEED_TWO is shared with refuseCarInfo and aggareReturnCarStatus.
				sendMessage(json, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
	
	/**获取车辆详情*/
	public void findCarDetail(final String carId){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("carid", carId);
				// Passes null for the token and sends no customer id, making this the only request
				// in the class without a user token; what happens to a null token is decided
				// inside NetRequestUtil.
				JSONObject json = NetRequestUtil.publicSend(CAR_DETAIL, param,null);
				sendMessage(json, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}
	
	/**提交订单*/
	public void submitOrder(final String manufacturerName,final String carTypeName,final String carNumber,final String carId,final String priceTypeId,
			final String priceTypeTableName, final String priceTypeName, final String schemingGetSiteId,final String schemingReturnSiteId,
			final String schemingGetTime,final String schemingReturnTime,final String merchantId,
			final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Thirteen parameters are copied from the arguments; only userId is sent under a
				// different key, customerid, and every other key equals its argument name.
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("manufacturerName", manufacturerName);
				param.put("carTypeName", carTypeName);
				param.put("carNumber", carNumber);
				param.put("carId", carId);
				param.put("priceTypeId", priceTypeId);
				param.put("priceTypeTableName", priceTypeTableName);
				param.put("priceTypeName", priceTypeName);
				param.put("schemingGetSiteId", schemingGetSiteId);
				param.put("schemingReturnSiteId", schemingReturnSiteId);
				// Pickup and return times are passed as the caller formatted them; nothing here
				// parses them or checks that return comes after pickup.
				param.put("schemingGetTime", schemingGetTime);
				param.put("schemingReturnTime", schemingReturnTime);
				param.put("merchantId", merchantId);
				
				
				JSONObject json = NetRequestUtil.publicSend(SUBMIT_ORDER, param,userToken);
				// PROCESS_SUCCEED_FOUR is used only by this method within the class.
				sendMessage(json, MessageType.PROCESS_SUCCEED_FOUR);
			}
		});
	}
	
	/**获取待提车车辆信息*/
	public void getCarList(final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(GET_CAR_LIST, param,userToken);
				// PROCESS_SUCCEED_SEVEN appears only here within the class.
				sendMessage(json, MessageType.PROCESS_SUCCEED_SEVEN);
			}
		});
	}
	
	/**获取可还车车辆信息*/
	public void getReturnCarList(final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(RETURN_CAR_LIST, param,userToken);
				// Shares PROCESS_SUCCEED_EIGHT with getCarTimeList, so if both are outstanding at
				// once the replies cannot be sorted by code.
				sendMessage(json, MessageType.PROCESS_SUCCEED_EIGHT);
			}
		});
	}
	
	/**获取可还车车辆信息*/
	public void getReturnCarList2(final String userId,final String userToken){
		// Same URL and parameters as getReturnCarList; only the reply code differs, ELEVEN instead
		// of EIGHT, so the same data can reach a handler under another code.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(RETURN_CAR_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ELEVEN);
			}
		});
	}
	
	/**获取车辆钥匙列表-还车车辆数目*/
	public void getCarKeysList(final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				JSONObject json = NetRequestUtil.publicSend(CAR_KEYS_LIST, param,userToken);
				// PROCESS_SUCCEED_ELEVEN is also used by getReturnCarList2 and
				// queryCarCompomentStatusList.
				sendMessage(json, MessageType.PROCESS_SUCCEED_ELEVEN);
			}
		});
	}
	
	
	/**查询车辆某个时间段的可用情况*/
	public void getCarTimeList(final String carId,final String startDate,final String endDate,
			final String  userId,final String  userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("carid", carId);
				// Both dates go as the caller's strings under beginTime and endTime; their format
				// and order are not checked here.
				param.put("beginTime", startDate);
				param.put("endTime", endDate);
				JSONObject json = NetRequestUtil.publicSend(CAR_TIME_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_EIGHT);
			}
		});
	}
	
	/**提车*/
	public void getCar(final String carId,final String orderId,final String id,
			final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("carid", carId);
				// Two car ids are sent, carId under carid and id under car_id, so the two keys
				// carry separate arguments.
				param.put("car_id", id);
				param.put("orderid", orderId);
				JSONObject json = NetRequestUtil.publicSend(GET_CAR, param,userToken);
				// Pickup replies use PROCESS_SUCCEED_NINE and returns use TEN, each used by just
				// one method in the class.
				sendMessage(json, MessageType.PROCESS_SUCCEED_NINE);
			}
		});
	}
	
	/**还车*/
	public void returnCar(final String orderId,final String id,
			final String userId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				// Unlike getCar, no carid is sent; only car_id and orderid identify the car and
				// order.
				param.put("car_id", id);
				param.put("orderid", orderId);
				JSONObject json = NetRequestUtil.publicSend(RETURN_CAR, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_TEN);
			}
		});
	}
	
	/**获取车辆型号组件状态列表*/
	public void queryCarCompomentStatusList(final String userId,final String carId
			,final String orderId, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				// The keys here are spelled carId and orderId, not the carid and orderid that
				// getCar and returnCar send.
				param.put("carId", carId);
				param.put("orderId", orderId);
				JSONObject json = NetRequestUtil.publicSend(CAR_COMPOMENT_STATUS_LIST, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ELEVEN);
			}
		});
	}
	
	/**获取网点租金套餐类型信息*/
	public void queryWHPriceType(final String userId,final String carId, 
			final String priceTypeTableName, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("carid", carId);
				param.put("priceTypeTableName", priceTypeTableName);
				JSONObject json = NetRequestUtil.publicSend(WH_LEASE_PRICE_TPYPE, param,userToken);
				// TWELEVE is the spelling of the MessageType constant and is used only here.
				sendMessage(json, MessageType.PROCESS_SUCCEED_TWELEVE);
			}
		});
	}
	
	/**扫描条形码/二维码-改变车辆信息状态*/
	public void changeCarInfoStatus(final String userId,final String orderId,final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				// No car id is sent; the order id is the only identifier besides the customer.
				param.put("orderId", orderId);
				JSONObject json = NetRequestUtil.publicSend(CAR_INFO_STATUS_CHANGE, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_THIRTEEN);
			}
		});
	}
	
	/**验证车辆信息-同意*/
	public void verifyCarInfo(final String userId,final String carId,
			final String orderId, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("orderId", orderId);
				param.put("carId", carId);
				// verifyCarInfo and refuseCarInfo send identical parameters to different URLs and
				// reply with ONE and TWO respectively.
				JSONObject json = NetRequestUtil.publicSend(CAR_INFO_VERIFY, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_ONE);
			}
		});
	}
	
	/**验证车辆信息-拒绝*/
	public void refuseCarInfo(final String userId,final String carId,
			final String orderId, final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("orderId", orderId);
				param.put("carId", carId);
				JSONObject json = NetRequestUtil.publicSend(CAR_INFO_REFUSE, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
	
	/**验证还车状态-同意*/
	public void aggareReturnCarStatus(final String userId,final String orderId,
			 final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("orderId", orderId);
				// The confirmation is the fixed literal 客户同意; refuseReturnCarStatus sends 客户拒绝 to
				// the same URL, so this value is what tells the server the two apart, while reply
				// codes TWO and THREE tell them apart on the client.
				param.put("returnCarConfirm", "客户同意");
				JSONObject json = NetRequestUtil.publicSend(CAR_INFO_STATUS_CHECK, param,userToken);
				sendMessage(json, MessageType.PROCESS_SUCCEED_TWO);
			}
		});
	}
	
	/**验证还车状态-拒绝*/
	public void refuseReturnCarStatus(final String userId,final String orderId,
			 final String userToken){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("customerid", userId);
				param.put("orderId", orderId);
				param.put("returnCarConfirm", "客户拒绝");
				JSONObject json = NetRequestUtil.publicSend(CAR_INFO_STATUS_CHECK, param,userToken);
				// PROCESS_SUCCEED_THREE is also the reply code of findCarDetail.
				sendMessage(json, MessageType.PROCESS_SUCCEED_THREE);
			}
		});
	}

}
