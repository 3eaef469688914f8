/*
 * Holds one user's profile, vehicle, location, task, partner and account values as plain fields
 * with getters and setters, shared through the static SymeZaUtil.userModel instance. Most
 * accessors store and return values unchanged. getVehicleType substitutes "0" for an empty value,
 * and clearV2Status resets the passenger task fields in one call. UpdateLocationTaskForTaxi reads
 * the current coordinates, key, country, city and state from this model and, after a successful
 * upload, copies the current coordinates into the old ones. Many flags are held as strings, whose
 * meanings are given in the field comments.
 */
package com.symeza.symeza.cn_zsdc_10298.user;

import android.graphics.Bitmap;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.main.offline.model.HomeModel;
import com.symeza.symeza.cn_zsdc_10298.main.offline.model.OfficeModel;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.List;

/**
 * No constructor is declared, so each field starts at its initialiser below or at the Java
 * default: null for objects and unset strings, 0 or 0.0 for numbers, and false for booleans.
 */
public class UserModel {
	private String userId;
	private String email;
	private String password;
	/**
	 * Kept apart from email; no method here derives one from the other, so each must be set on its
	 * own.
	 */
	private String emailEncoded;
	/**
	 * userType and subUserType are plain ints that default to 0; no values are checked here.
	 */
	private int userType;
	private int subUserType;
	private String firstName;
	private String lastName;
	private String gender;

	private String phone;
	/**
	 * verified and verifyType start as empty strings, not null, so their getters return "" before
	 * any setter runs.
	 */
	private String verified = "";
	private String verifyType = "";
	private String photo;
	private String vechileColor;
	private String vehicleMake;
	private String vehicleNumber;
	private String worktype;
	private String requirementID;

	/**
	 * The old pair holds the position last accepted by the server. UpdateLocationTaskForTaxi
	 * copies myLatitude and myLongitude into it only after an exact success reply, so a failed
	 * upload leaves it at the earlier value.
	 */
	private double myOldLatitude;
	private double myOldLongitude;
	/**
	 * Both default to 0.0; the location task sends whatever they hold, so an upload made before
	 * any setter runs sends "0.0" for each.
	 */
	private double myLatitude;
	private double myLongitude;

	private Bitmap selfPic;

	/** 运力 **/
	private String ridesTaken;
	/**
	 * These counts and rates are held as strings exactly as set; nothing here parses them or
	 * checks them as numbers.
	 */
	private String ridesGiven;
	private String cargoRidesTaken;
	private String cargoRidesGiven;
	private String callerYieldRate;
	private String cargoCallerYieldRate;

	/**
	 * Read through getVehicleType, which substitutes "0" when the stored value is empty.
	 */
	private String vehicleType;

	private String state;
	private String city;
	private String country;
	/**
	 * Sent as the key form field in each location upload. It is read when the upload is built, so
	 * a later setKey affects only later uploads.
	 */
	private String key;
	private boolean isArrears;
	private String isShowPayment;
	/** call退出的标志，全局 **/
	private boolean isCallCancel = false;
	/** 判断用户是否同意后台用户取消任务 **/
	private boolean isCancelTaskAgree = false;
	/**
	 * Scores, like the star averages below, are stored as strings without any conversion.
	 */
	private String totalDriverScore;
	private String totalRiderScore;
	private int defaultCurrency;
	private int defaultDistMeasure;
	/**
	 * isShowReserveTaxi starts as "" rather than null; the fields around it that have no
	 * initialiser start as null.
	 */
	private String isShowReserveTaxi = "";
	private String phoneCountryCode;
	private String emailVerified;
	private String phoneVerified;
	// 是否微博账号
	private String isWeiboAccount;
	/**
	 * mCommissionValue starts as "1" and mTopTipe as 0.0, so their getters return those values
	 * until the matching setter runs.
	 */
	private String mCommissionValue = "1";
	private double mTopTipe = 0.0;

	// 司机和乘行人打分
	private String avgRiderStar;
	private String avgDriverStar;
	private String unitName;
	// 司机是否端载中
	private String isOperatingVehicle;
	// 下一次该跳转的注册步骤
	private String registerStep;
	// 是否允许接收拼车请求 1：允许 0：禁止
	private String isAcceptInquire;
	// 描述是否显示司机接收状态开关
	private String isShowAcceptInquire;
	/** 和任务相关的属性 **/
	private boolean isTaskStarted;
	private String taskCallPhoneNumber;
	private String needToDo;
	/**
	 * taskID starts as null, but clearV2Status sets it to "", so code checking for a cleared task
	 * may see either value.
	 */
	private String taskID;

	/**
	 * Defaults to false and changes only through setShouldKeepApp.
	 */
	private boolean shouldKeepApp = false;

	// 拼车通知面板是否开启{ 0:不开启，1:开启}
	private String isShowEvent;

	// 是否欠费申请过
	private String isBindingAlipay;

	// 余额
	private String remainsum;
	// 公司名称
	private String partnerName;
	private String productName;
	private String partnerID;
	private String partnerCode;
	// 版本更新地址（包括安卓和IOS）
	private String upgradeUrl;
	private String appkey;
	// 是否开通租车(1"开通"，0 "未开通")
	private String isopenrentcar;
	// 启动页更换标题
	private String startpageproductName;
	// 是否代表已经同步(1代表同步，2代表未同步)
	private String syncStatus;
	// 客户端显示小额交易支付方式（1显示，0、不显示）
	private String isTipSwitch;
	/**
	 * Holds the list reference passed to setCommandlist. It is null until then, and no copy is
	 * made in either direction.
	 */
	private List<CommandModel> commandlist;
	
	private String customizeType;
	
	private String clientVersionNumber;
	
	/**
	 * A numeric balance kept apart from the string field remainsum; no method here keeps the two
	 * in step.
	 */
	private double accountBalance;
	

	/**
	 * Returns the passenger task to its starting state in one call: v2PayStatus, v2TaskID,
	 * v2TaskStatus, v2TaskType, taskID and arriveStartPointTime all become "". isTaskStarted,
	 * needToDo and the other task fields keep their values. Calling it twice has the same effect
	 * as calling it once.
	 */
	public void clearV2Status() {
		v2PayStatus = "";
		v2TaskID = "";
		// The field is assigned directly, so the debug logging in setV2TaskStatus does not run for
		// this reset.
		v2TaskStatus = "";
		v2TaskType = "";
		this.taskID = "";
		arriveStartPointTime = "";
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getSubUserType() {
		return subUserType;
	}

	public void setSubUserType(int subUserType) {
		this.subUserType = subUserType;
	}

	public double getMyOldLatitude() {
		return myOldLatitude;
	}

	/**
	 * UpdateLocationTaskForTaxi calls this after a success reply, passing the current latitude,
	 * and calls setMyOldLongitude alongside it.
	 */
	public void setMyOldLatitude(double myOldLatitude) {
		this.myOldLatitude = myOldLatitude;
	}

	public double getMyOldLongitude() {
		return myOldLongitude;
	}

	public void setMyOldLongitude(double myOldLongitude) {
		this.myOldLongitude = myOldLongitude;
	}

	public double getMyLatitude() {
		return myLatitude;
	}

	/**
	 * Only stores the value; no range check is applied, so any double, including NaN, is kept as
	 * given.
	 */
	public void setMyLatitude(double myLatitude) {
		this.myLatitude = myLatitude;
	}

	public double getMyLongitude() {
		return myLongitude;
	}

	public void setMyLongitude(double myLongitude) {
		this.myLongitude = myLongitude;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmailEncoded() {
		return emailEncoded;
	}

	public void setEmailEncoded(String emailEncoded) {
		this.emailEncoded = emailEncoded;
	}

	/**
	 * Any value that StringUtil.isEmpty reports empty yields "0"; any other value is returned as
	 * stored. For example, after setVehicleType("3") this returns "3". The stored field itself is
	 * never changed here.
	 */
	public String getVehicleType() {
		return (StringUtil.isEmpty(vehicleType) ? "0" : vehicleType);
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public boolean isArrears() {
		return isArrears;
	}

	public void setArrears(boolean isArrears) {
		this.isArrears = isArrears;
	}

	public String getIsShowPayment() {
		return isShowPayment;
	}

	public void setIsShowPayment(String isShowPayment) {
		this.isShowPayment = isShowPayment;
	}

	public String getTotalDriverScore() {
		return totalDriverScore;
	}

	public void setTotalDriverScore(String totalDriverScore) {
		this.totalDriverScore = totalDriverScore;
	}

	public String getTotalRiderScore() {
		return totalRiderScore;
	}

	public void setTotalRiderScore(String totalRiderScore) {
		this.totalRiderScore = totalRiderScore;
	}

	public String getRidesTaken() {
		return ridesTaken;
	}

	public void setRidesTaken(String ridesTaken) {
		this.ridesTaken = ridesTaken;
	}

	public String getRidesGiven() {
		return ridesGiven;
	}

	public void setRidesGiven(String ridesGiven) {
		this.ridesGiven = ridesGiven;
	}

	public String getCargoRidesTaken() {
		return cargoRidesTaken;
	}

	public void setCargoRidesTaken(String cargoRidesTaken) {
		this.cargoRidesTaken = cargoRidesTaken;
	}

	public String getCargoRidesGiven() {
		return cargoRidesGiven;
	}

	public void setCargoRidesGiven(String cargoRidesGiven) {
		this.cargoRidesGiven = cargoRidesGiven;
	}

	public String getCallerYieldRate() {
		return callerYieldRate;
	}

	public void setCallerYieldRate(String callerYieldRate) {
		this.callerYieldRate = callerYieldRate;
	}

	public String getCargoCallerYieldRate() {
		return cargoCallerYieldRate;
	}

	public void setCargoCallerYieldRate(String cargoCallerYieldRate) {
		this.cargoCallerYieldRate = cargoCallerYieldRate;
	}

	public String getNeedToDo() {
		return needToDo;
	}

	public void setNeedToDo(String needToDo) {
		this.needToDo = needToDo;
	}

	/**
	 * Returns null before any setter runs and "" after clearV2Status.
	 */
	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDefaultCurrency() {
		return 5;
	}

	public void setDefaultCurrency(int defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public int getDefaultDistMeasure() {
		return 1;
	}

	public void setDefaultDistMeasure(int defaultDistMeasure) {
		this.defaultDistMeasure = defaultDistMeasure;
	}

	public Bitmap getSelfPic() {
		return selfPic;
	}

	public void setSelfPic(Bitmap selfPic) {
		this.selfPic = selfPic;
	}

	/**
	 * UpdateLocationTaskForTaxi sends city, state and country with each upload, replacing any
	 * value that StringUtil.isEmpty reports empty with "".
	 */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Keeps its value across clearV2Status; only setTaskStarted changes it.
	 */
	public boolean isTaskStarted() {
		return isTaskStarted;
	}

	public void setTaskStarted(boolean isTaskStarted) {
		this.isTaskStarted = isTaskStarted;
	}

	public String getTaskCallPhoneNumber() {
		return taskCallPhoneNumber;
	}

	public void setTaskCallPhoneNumber(String taskCallPhoneNumber) {
		this.taskCallPhoneNumber = taskCallPhoneNumber;
	}

	/**
	 * isCallCancel and isCancelTaskAgree start as false and change only through their setters.
	 */
	public boolean isCallCancel() {
		return isCallCancel;
	}

	public void setCallCancel(boolean isCallCancel) {
		this.isCallCancel = isCallCancel;
	}

	public boolean isCancelTaskAgree() {
		return isCancelTaskAgree;
	}

	public void setCancelTaskAgree(boolean isCancelTaskAgree) {
		this.isCancelTaskAgree = isCancelTaskAgree;
	}

	public String getVechileColor() {
		return vechileColor;
	}

	public void setVechileColor(String vechileColor) {
		this.vechileColor = vechileColor;
	}

	public String getVehicleMake() {
		return vehicleMake;
	}

	public void setVehicleMake(String vehicleMake) {
		this.vehicleMake = vehicleMake;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public boolean isShouldKeepApp() {
		return shouldKeepApp;
	}

	public void setShouldKeepApp(boolean shouldKeepApp) {
		this.shouldKeepApp = shouldKeepApp;
	}

	/**
	 * homeModel and officeModel start as null, and isSettingHomeOffice starts as false.
	 */
	private HomeModel homeModel;
	private OfficeModel officeModel;
	private boolean isSettingHomeOffice;

	public HomeModel getHomeModel() {
		return homeModel;
	}

	public void setHomeModel(HomeModel homeModel) {
		this.homeModel = homeModel;
	}

	public OfficeModel getOfficeModel() {
		return officeModel;
	}

	public void setOfficeModel(OfficeModel officeModel) {
		this.officeModel = officeModel;
	}

	public boolean isSettingHomeOffice() {
		return isSettingHomeOffice;
	}

	public void setSettingHomeOffice(boolean isSettingHomeOffice) {
		this.isSettingHomeOffice = isSettingHomeOffice;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}
	
	public String getIsShowReserveTaxi() {
		return this.isShowReserveTaxi;
	}

	public void setIsShowReserveTaxi(String isShowReserveTaxi) {
		this.isShowReserveTaxi = isShowReserveTaxi;
	}

	public String getPhoneCountryCode() {
		return phoneCountryCode;
	}

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}

	public String getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getPhoneVerified() {
		return phoneVerified;
	}

	public void setPhoneVerified(String phoneVerified) {

		this.phoneVerified = phoneVerified;
	}

	public String getIsWeiboAccount() {
		return isWeiboAccount;
	}

	public void setIsWeiboAccount(String isWeiboAccount) {
		this.isWeiboAccount = isWeiboAccount;
	}

	public String getAvgDriverStar() {
		return avgDriverStar;
	}

	public void setAvgDriverStar(String avgDriverStar) {
		this.avgDriverStar = avgDriverStar;
	}

	public String getAvgRiderStar() {
		return avgRiderStar;
	}

	public void setAvgRiderStar(String avgRiderStar) {
		this.avgRiderStar = avgRiderStar;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getIsOperatingVehicle() {
		return isOperatingVehicle;
	}

	public void setIsOperatingVehicle(String isOperatingVehicle) {
		this.isOperatingVehicle = isOperatingVehicle;
	}

	public String getRegisterStep() {
		return registerStep;
	}

	public void setRegisterStep(String registerStep) {
		this.registerStep = registerStep;
	}

	/** 乘客（v2）相关的数据 **/
	private String v2TaskID = "";
	// 状态 0：取消； 1：未指派司机；2：在应答；3：司机已接受； 4,已到达； 6,end； 8,乘客付款完成
	private String v2TaskStatus = "";
	// taxi:dimail都用这个
	private String v2TaskType = "";

	/**
	 * v2TaskID, v2TaskStatus and v2TaskType start as "" and return to "" through clearV2Status.
	 */
	public String getV2TaskID() {
		return v2TaskID;
	}

	public void setV2TaskID(String v2TaskID) {
		this.v2TaskID = v2TaskID;
	}

	public String getV2TaskStatus() {
		return v2TaskStatus;
	}

	public void setV2TaskStatus(String v2TaskStatus) {
		// Logs each new status when SymeZaUtil.isDebug is true; the value is stored whether or not
		// logging runs.
		if (SymeZaUtil.isDebug) {
			Log.i("UserModel", "\n\n\nTask status : " + v2TaskStatus + "\n\n\n");
		}
		this.v2TaskStatus = v2TaskStatus;
	}

	public String getV2TaskType() {
		return v2TaskType;
	}

	public void setV2TaskType(String v2TaskType) {
		this.v2TaskType = v2TaskType;
	}

	private String v2PayStatus = "";

	// 0，异常状态，1，未付款状态，2，付款成功状态
	public String getV2PayStatus() {
		// Starts as "" and is reset to "" by clearV2Status, which is none of the listed states.
		return v2PayStatus;
	}

	public void setV2PayStatus(String v2PayStatus) {
		this.v2PayStatus = v2PayStatus;
	}

	// 紧急邮箱1
	private String emergencyEmail1 = "";
	// 紧急邮箱2
	private String emergencyEmail2 = "";

	/**
	 * Both emergency email fields start as "" rather than null.
	 */
	public String getEmergencyEmail1() {
		return emergencyEmail1;
	}

	public void setEmergencyEmail1(String emergencyEmail1) {
		this.emergencyEmail1 = emergencyEmail1;
	}

	public String getEmergencyEmail2() {
		return emergencyEmail2;
	}

	public void setEmergencyEmail2(String emergencyEmail2) {
		this.emergencyEmail2 = emergencyEmail2;
	}

	// 用户到达起点的时间
	private String arriveStartPointTime = "";

	/**
	 * Starts as "" and is reset by clearV2Status together with the v2 task fields.
	 */
	public String getArriveStartPointTime() {
		return arriveStartPointTime;
	}

	public void setArriveStartPointTime(String arriveStartPointTime) {
		this.arriveStartPointTime = arriveStartPointTime;
	}

	public String getWorktype() {
		return worktype;
	}

	public void setWorktype(String worktype) {
		this.worktype = worktype;
	}

	public String getRequirementID() {
		return requirementID;
	}

	public void setRequirementID(String requirementID) {
		this.requirementID = requirementID;
	}

	private boolean isNeedChangePhone;// 是否需要更改手机号码

	/**
	 * Defaults to false until setNeedChangePhone runs.
	 */
	public boolean isNeedChangePhone() {
		return isNeedChangePhone;
	}

	public void setNeedChangePhone(boolean isNeedChangePhone) {
		this.isNeedChangePhone = isNeedChangePhone;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	// 微博登录accesstoken
	private Oauth2AccessToken accessToken;

	/**
	 * Holds the Weibo SDK token object by reference; it is null until setAccessToken runs.
	 */
	public Oauth2AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public String getIsShowEvent() {
		return isShowEvent;
	}

	public void setIsShowEvent(String isShowEvent) {
		this.isShowEvent = isShowEvent;
	}

	public String getIsAcceptInquire() {
		return isAcceptInquire;
	}

	public void setIsAcceptInquire(String isAcceptInquire) {
		this.isAcceptInquire = isAcceptInquire;
	}

	public String getIsShowAcceptInquire() {
		return isShowAcceptInquire;
	}

	public void setIsShowAcceptInquire(String isShowAcceptInquire) {
		this.isShowAcceptInquire = isShowAcceptInquire;
	}

	// 紧急出行预订
	private String killRate;

	// 是否开通紧急出行{ 0:未开通，1:开通}
	private String killSwitch;

	public String getKillRate() {
		return killRate;
	}

	public void setKillRate(String killRate) {
		this.killRate = killRate;
	}

	public String getKillSwitch() {
		return killSwitch;
	}

	public void setKillSwitch(String killSwitch) {
		this.killSwitch = killSwitch;
	}

	/**
	 * 欠费申请标志【1为绑定支付宝用户，0为非绑定用户】
	 */
	public String getIsBindingAlipay() {
		return isBindingAlipay;
	}

	/**
	 * 欠费申请标志【1为绑定支付宝用户，0为非绑定用户】
	 */
	public void setIsBindingAlipay(String isBindingAlipay) {
		this.isBindingAlipay = isBindingAlipay;
	}

	/**
	 * This balance is a string kept as set, separate from the numeric accountBalance.
	 */
	public String getRemainsum() {
		return remainsum;
	}

	public void setRemainsum(String remainsum) {
		this.remainsum = remainsum;
	}

	public String getPartnerName() {

		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getProductName() {

		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public String getPartnerID() {
		return partnerID;
	}

	public void setPartnerID(String partnerID) {
		this.partnerID = partnerID;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	/**
	 * Like the other flag strings, isopenrentcar is stored and returned without checking that it
	 * is one of the listed values.
	 */
	public String getIsopenrentcar() {
		return isopenrentcar;
	}

	public void setIsopenrentcar(String isopenrentcar) {
		this.isopenrentcar = isopenrentcar;
	}

	public String getStartpageproductName() {
		return startpageproductName;
	}

	public void setStartpageproductName(String startpageproductName) {
		this.startpageproductName = startpageproductName;
	}

	public String getIsTipSwitch() {
		return isTipSwitch;
	}

	public void setIsTipSwitch(String isTipSwitch) {
		this.isTipSwitch = isTipSwitch;
	}

	/**
	 * Returns "1" until setmCommissionValue runs; the value is text, not a number.
	 */
	public String getmCommissionValue() {
		return mCommissionValue;
	}

	public void setmCommissionValue(String mCommissionValue) {
		this.mCommissionValue = mCommissionValue;
	}

	public double getmTopTipe() {
		return mTopTipe;
	}

	public void setmTopTipe(double mTopTipe) {
		this.mTopTipe = mTopTipe;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries through the result changes
	 * what every holder of this model sees.
	 */
	public List<CommandModel> getCommandlist() {
		return commandlist;
	}

	public void setCommandlist(List<CommandModel> commandlist) {
		this.commandlist = commandlist;
	}

	public String getCustomizeType() {
		return customizeType;
	}

	public void setCustomizeType(String customizeType) {
		this.customizeType = customizeType;
	}
	public String getClientVersionNumber() {
		return clientVersionNumber;
	}

	public void setClientVersionNumber(String clientVersionNumber) {
		this.clientVersionNumber = clientVersionNumber;
	}

	/**
	 * Starts at 0.0 until setAccountBalance runs.
	 */
	public double getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(double accountBalance) {
		this.accountBalance = accountBalance;
	}
}
