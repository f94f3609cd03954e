/*
 * Keeps device and account state for the app. A lazily created singleton starts a location client
 * whose listener caches the last fix in the "db" preferences file, while static helpers read and
 * write the session id, login flags and notification switches in the "db" and "state" files. Login
 * posts either credentials or the stored session id, together with a device id, to the login
 * endpoint. On success it stores the session id and life time, marks the shared UserInfo as logged
 * in and chains into initUserInfo, which fills that UserInfo from the user-info endpoint and only
 * then reports success to the caller's UserLoginInterface.
 */
package com.dalrerio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.bugly.crashreport.CrashReport;
import com.testin.agent.TestinAgent;
import com.umeng.message.UmengRegistrar;
import com.dalrerio.badge.BadgeUtil;
import com.dalrerio.info.UserInfo;
import com.dalrerio.main.LoginVerify;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:获取设备信息的工具类
 */
public class DeviceUtil {
    /**
     * The single shared instance, created by the first getDeviceUtil call and never reset; every
     * later call returns it whatever context is passed.
     */
    private static DeviceUtil deviceUtil = null;    //实例

    // 账户相关key
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * Key under which the device id from getDeviceUUID is sent in both login and user-info
     * requests.
     */
    public static final String UUID = "dev";
    /**
     * Serves both as the preferences key for the stored session and as the JSON field name in
     * requests and responses.
     */
    public static final String SESSION_ID = "session_id";
    public static final String USER_NAME = "username";
    /**
     * Field read from the login response and saved under the same key in the "db" file;
     * setLifeTime also writes this key.
     */
    public static final String LIFE_TIME = "life-time";
    public static final String PWD = "password";
    /**
     * IS_AUTO_LOGIN and IS_SAVE_PWD are only read in this class, each defaulting to false when
     * unset.
     */
    public static final String IS_AUTO_LOGIN = "isAutoLogin";
    public static final String IS_SAVE_PWD = "isSavePwd";
    // 完善信息
    public static final String IDNO = "IDNO";
    public static final String REAL_NAME = "realname";
    public static final String TEL = "tel";
    // 服务器返回数据
    public static final String SUCCESS = "success";
    /**
     * Has the same value as SUCCESS, so both name one response field: 0 means success and -20
     * means a verification code is needed.
     */
    public static final String LOGIN_STATUS = "success";
    public static final String LOGIN_MESSAGE = "message";
    /**
     * Profile field copied into UserInfo as an int by initUserInfo.
     */
    public static final String  AUDIT = "audit";    //认证结果
    /**
     * Read from the top level of the user-info response, not from its profile object.
     */
    public static final String HAS_PAY_PWD = "has_pay_password"; // 是否有支付密码
    /**
     * HAS_TEL and HAS_IDNO are read as booleans from the top level of the user-info response; a
     * missing field gives false.
     */
    public static final String HAS_TEL = "has_tel"; // 是否有手机号
    public static final String HAS_IDNO = "has_idno"; // 是否有身份证


    /**
     * Context from the first getDeviceUtil call, kept for as long as the singleton lives.
     */
    private Context context;
    /**
     * The "db" preferences file, written here only by the location listener.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Location client obtained from ApplicationConfig; it is started here and by statLoc, and
     * stopped by the listener after a usable fix.
     */
    private LocationClient mLocClient;

    /**
     * Time in milliseconds of the last click that isFastClick accepted; it starts at 0, so the
     * first call returns false.
     */
    private static long lastClickTime;
    /**
     * Returns true for a call within 500 ms of the last accepted one and leaves the mark
     * unchanged, so a burst is measured from its first accepted tap. Calls at 1000, 1300 and 1600
     * ms return false, true and false, because 1600 - 1000 = 600 is not under 500. The method is
     * synchronized so two threads cannot both pass at once.
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * Registers the listener, then asks for bd09ll coordinates with a scan span of 0, which the
     * location library treats as a single request rather than periodic updates, and starts the
     * client.
     */
    private DeviceUtil(Context context) {
        this.context = context;
        // The same "db" file that the static session helpers and getUserLocation use.
        this.sharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        mLocClient = ApplicationConfig.getInstance().getmLocClient();
        // Each construction adds one listener; because the instance is cached, this runs once per
        // process unless the class is reloaded.
        mLocClient.registerLocationListener(new MyLocationListener());
        //声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 单例模式，获取实例
     * @param context
     * @return
     */
    public static DeviceUtil getDeviceUtil(Context context) {
        // Building the instance on first use also starts the first location request.
        if (deviceUtil == null) {
            deviceUtil = new DeviceUtil(context);
        }
        return deviceUtil;
    }

    /**
     * Starts the client again for one more fix; getUserLocation calls this when the cached fix is
     * missing or stale.
     */
    public void statLoc() {
        mLocClient.start();
    }

    /**
     * 定位监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Ignores null results and the criteria-exception type. Any other fix is saved as
            // latitude and longitude strings plus the current time in locaTime, and the client is
            // stopped, so each start stores at most one fix.
            if (bdLocation!=null && bdLocation.getLocType()!=BDLocation.TypeCriteriaException) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("latitude", String.valueOf(bdLocation.getLatitude()));
                editor.putString("longitude", String.valueOf(bdLocation.getLongitude()));
                editor.putLong("locaTime", System.currentTimeMillis());
                editor.apply();
                mLocClient.stop();
            }
        }
    }

    /**
     * 设置保存用户信息的监听类
     */
    public interface UserLoginInterface{
        /**
         * initUserInfo calls this with the response's success code, which is 0, and the full
         * user-info response once a non-empty profile has been loaded.
         */
        void onSuccess(int code, JSONObject response);
        /**
         * Receives either the server's message or a fixed local text; a single request may trigger
         * it more than once, because each retry also reports a failure.
         */
        void onFailure(String msg);
    }

    /**
     * @return 返回设备的UUID
     */
    public static String getDeviceUUID(Context context) {
        // Derives a stable id from three device values. The ANDROID_ID hash fills the high 64
        // bits. The device id hash is shifted into the upper 32 bits of the low half and ORed with
        // the SIM serial hash.
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null value into the text "null" instead of throwing, so
        // hashCode always has a string to work on.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        Log.d("debug", "uuid=" + uniqueId);
        return uniqueId;
    }

    /**
     * @param context
     * @return sessionID
     */
    public static String getSessionId(Context context) {
        // Reads the stored session from the "db" file and returns an empty string when none is
        // saved; the no-argument getSessionId reads the in-memory UserInfo instead.
        SharedPreferences sharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        return sharedPreferences.getString(SESSION_ID,"");
    }

    /**
     * 获取当前版本号
     * @param context
     * @return
     */
    public static String getCurrentVersion(Context context) {
        String versionShow;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionShow = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to a fixed label when the package manager can't find this app's own
            // package.
            versionShow = "版本号未知";
        }
        return versionShow;
    }


    /**
     * @param context
     * @return 返回经纬度
     */
    public static Map<String, String> getUserLocation(Context context) {
        Map<String, String> locations = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        // Starts a new location request when no fix time is stored or the last fix is over
        // 1,200,000 ms (20 minutes) old. The request runs in the background, so this call still
        // returns the cached values. For example, a fix saved 25 minutes ago is returned as is and
        // also triggers a refresh.
        if (sharedPreferences.getLong("locaTime", 0) == 0 || System.currentTimeMillis() - sharedPreferences.getLong("locaTime", 0) > 1200000) {
            DeviceUtil deviceUtil = DeviceUtil.getDeviceUtil(context);
            deviceUtil.statLoc();
        }
        // Until a fix has ever been stored, or after loginOut clears the file, fixed default
        // coordinates are returned.
        locations.put("latitude", sharedPreferences.getString("latitude","29.37154"));
        locations.put("longitude", sharedPreferences.getString("longitude","113.136541"));

        return locations;
    }


    /**
     *
     * @return 返回当前用户是否登录
     */
    public static boolean isLogin(){
        // Reads the flag that login sets on the shared UserInfo after the server reports success.
        return ApplicationConfig.getInstance().getUserInfo().isLoginSuccess();
    }

    /**
     * @param userInfo 设置用户信息
     */
    public static void setUserInfo(UserInfo userInfo) {
        // Replaces the shared UserInfo that isLogin, getUserInfo and the no-argument getSessionId
        // read.
        ApplicationConfig.getInstance().setUserInfo(userInfo);
    }

    /**
     * @return 返回登录的用户信息
     */
    public static UserInfo getUserInfo() {
        return ApplicationConfig.getInstance().getUserInfo();
    }

    /**
     * @return 返回登录用户的session —— id
     */
    public static String getSessionId() {
        // Returns the in-memory session, which is what initUserInfo sends, rather than the stored
        // one.
        return ApplicationConfig.getInstance().getUserInfo().getSessionId();
    }
    /**
     * 保存用户的session id
     */
    public static void setSessionId(String session_id, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION_ID, session_id);
        editor.apply();
        // Writes both the "db" file and the in-memory UserInfo, so the two getSessionId variants
        // return the same value afterwards.
        ApplicationConfig.getInstance().getUserInfo().setSessionId(session_id);
    }

    /**
     * 保存用户的 life time
     */
    public static void setLifeTime(long lifeTime, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LIFE_TIME, lifeTime);
        editor.apply();
        // Keeps the stored and in-memory life time in step, in the same way setSessionId does for
        // the session.
        ApplicationConfig.getInstance().getUserInfo().setLifeTime(lifeTime);
    }
    /**
     * @return 返回是不是保存密码
     */
    public static boolean isSavePwd(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        // Returns false when the flag has never been set.
        return sharedPreferences.getBoolean(IS_SAVE_PWD, false);
    }

    /**
     * @return 返回是不是自动登录
     */
    public static boolean isAutoLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_AUTO_LOGIN,false);
    }

    /**
     * 设置是否通知登录通知
     * @param mContext
     * @param set
     */
    public static void setNoticeLogin(Context mContext,boolean set){
        // Notification switches live in a separate "state" file that loginOut does not clear, so
        // they survive a logout.
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putBoolean("nLogin",set);
        editor.apply();
    }
    /**
     * 设置是否通知手机号
     * @param mContext
     * @param set
     */
    public static void setNoticeTel(Context mContext,boolean set){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putBoolean("nTel",set);
        editor.apply();
    }

    /**
     * 设置是否通知实名认证
     * @param mContext
     * @param set
     */
    public static void setNoticeRealName(Context mContext,boolean set){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putBoolean("nRealName",set);
        editor.apply();
    }

    /**
     * 设置是否通知后台wifi检测
     * @param mContext
     * @param set
     */
    public static void setNoticeWifi(Context mContext,boolean set){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putBoolean("nWifi",set);
        editor.apply();
    }
    /**
     * 设置是否使用后台wifi提醒服务
     * @param mContext
     * @param set
     */
    public static void setWifi(Context mContext,boolean set){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        // Uses the nWifiNotice key, which is separate from the nWifi key that setNoticeWifi
        // writes.
        editor.putBoolean("nWifiNotice",set);
        editor.apply();
    }

    /**
     * 设置是否缴费提醒
     * @param mContext
     * @param set
     */
    public static void setNoticePay(Context mContext,boolean set){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putBoolean("nPay",set);
        editor.apply();
    }

    /**
     * 获取是否手机号通知
     * @param mContext
     * @return
     */
    public static boolean getNoticeTel(Context mContext){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);

        // Every notification getter defaults to true when unset, except getWifi.
        return mySharedPreferences.getBoolean("nTel",true);
    }

    /**
     * 获取是否登录通知
     * @param mContext
     * @return
     */
    public static boolean getNoticeLogin(Context mContext){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);

        return mySharedPreferences.getBoolean("nLogin",true);
    }

    /**
     * 获取是否实名认证通知
     * @param mContext
     * @return
     */
    public static boolean getNoticeRealName(Context mContext){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);

        return mySharedPreferences.getBoolean("nRealName",true);
    }

    /**
     * 获取是否wifi通知
     * @param mContext
     * @return
     */
    public static boolean getNoticeWifi(Context mContext){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);

        return mySharedPreferences.getBoolean("nWifi",true);
    }

    /**
     * 获取是否开启后台wifi检测
     * @param mContext
     * @return
     */
    public static boolean getWifi(Context mContext){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);

        // Defaults to false, unlike the other switches, so background detection stays off until
        // setWifi turns it on.
        return mySharedPreferences.getBoolean("nWifiNotice",false);
    }
    /**
     * 获取是否缴费提醒
     * @param mContext
     * @return
     */
    public static boolean getNoticePay(Context mContext){
        SharedPreferences mySharedPreferences= mContext.getSharedPreferences("state",Context.MODE_PRIVATE);
        return mySharedPreferences.getBoolean("nPay",true);
    }

    /**
     * 登出并关闭当前界面
     * @param context 清除公共的shareperference
     */
    public static void loginOut (Activity context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Clears the whole "db" file, including the session, life time and cached location fix.
        // The next getUserLocation therefore returns the defaults and starts a new request.
        editor.clear().apply();
        // Replaces the shared UserInfo with a new one, dropping everything login and initUserInfo
        // filled in.
        ApplicationConfig.getInstance().setUserInfo(new UserInfo());

        // Closes the calling screen only after the stored and in-memory state have been cleared.
        context.finish();
    }

    /**
     * @param context
     * @param name
     * @param pwd
     * @param verifyCode
     * @param isSync
     * @param userLoginInterface
     *
     * 登录
     */
    public static void login (final Context context, String name, String pwd, String verifyCode, final boolean isSync, final UserLoginInterface userLoginInterface) {
        AsyncHttpClient client;
        // isSync chooses HttpUtil's synchronous or asynchronous client; the response handlers
        // below are the same in both cases.
        if (isSync) {
            client = HttpUtil.getSyncHttpClient();
        } else {
            client = HttpUtil.getAsyncHttpClient();
        }

        // This session id comes from the "db" file, not from UserInfo.
        String sessionId = getSessionId(context);
        String uuid = getDeviceUUID(context);

        JSONObject json = new JSONObject();
        try {
            // 如果session id为空,且用户名密码都为空,则返回没有登录
            if ((sessionId == null || sessionId.trim().length() == 0) && name == null && pwd == null && userLoginInterface != null) {
                userLoginInterface.onFailure("没有登录信息无法自动登录");
                return;
            }
            // The body takes one of three shapes: name and password together; the stored session
            // when both are null; or neither, when just one of them is null. The sms code is added
            // in any case when given.
            if (name!=null && pwd!=null) {
                json.put("username", name);
                json.put("password", pwd);
            }
            if (verifyCode != null) {
                json.put("sms", verifyCode);
            }
            if(name==null && pwd==null) {
                json.put(SESSION_ID, sessionId);
            }
            // The device id is sent with every login request.
            json.put(UUID, uuid);
            HttpEntity httpEntity = new StringEntity(json.toString(), "UTF-8");
            client.post(context, "https://service.example:1061/api/user.login", httpEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, JSONObject response) {
                    super.onSuccess(status, headers, response);
                    Log.d("UserInfo", "status=" + status);
                    // For status 200, a success code of 0 logs in, -20 asks for a verification
                    // code, and any other code passes the server message to onFailure.
                    if (status == 200){
                        int code = response.optInt(SUCCESS);
                        if (code == 0) {
                            String session_id = response.optString(SESSION_ID);
                            String life_time = response.optString(LIFE_TIME);
                            SharedPreferences mySharedPreferences= context.getSharedPreferences("db",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor=mySharedPreferences.edit();
                            //储存
                            editor.putString(DeviceUtil.SESSION_ID, session_id);
                            editor.putString(DeviceUtil.LIFE_TIME, life_time);
                            editor.apply();
                            UserInfo userInfo = DeviceUtil.getUserInfo();
                            userInfo.setSessionId(session_id);
                            userInfo.setLifeTime(Long.parseLong(life_time));
                            userInfo.setIsLoginSuccess(true);

                            // This branch does not call the listener; initUserInfo calls onSuccess
                            // or onFailure when the profile request finishes.
                            DeviceUtil.initUserInfo(context, isSync, userLoginInterface);
                        } else if (code == -20) { // 需要验证码时,带上用户名密码跳转到验证码界面
                            if (userLoginInterface != null) {
                                // The listener hears onFailure first. Then the name, password and
                                // the tel from the response are handed to LoginVerify, and the
                                // current screen is finished.
                                userLoginInterface.onFailure(response.optString("message"));
                            }
                            // 跳转到验证码界面
                            Intent intent = new Intent(context, LoginVerify.class);
                            intent.putExtra(DeviceUtil.USER_NAME, name);
                            intent.putExtra(DeviceUtil.PWD, pwd);
                            intent.putExtra(DeviceUtil.TEL, response.optString(DeviceUtil.TEL));
                            context.startActivity(intent);
                            // The cast requires context to be an Activity; with any other Context
                            // it throws ClassCastException.
                            Activity activity = (Activity) context;
                            activity.finish();
                        } else {
                            String message = response.optString("message");
                            if (userLoginInterface != null) {
                                userLoginInterface.onFailure(message);
                            }
                        }
                    }
                    else {
                        if (userLoginInterface != null) {
                            userLoginInterface.onFailure("网络访问异常");
                        }
                        // A success callback with a status other than 200 also shows a fixed toast
                        // on the given context.
                        Toast.makeText(context,"服务器MM和程序员GG私奔去了，万家感觉萌萌哒",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    String failMsg ="";
                    if (errorResponse != null) {
                        // The message stays empty when the error body is missing.
                        failMsg = errorResponse.optString("message","");
                    }
                    if (userLoginInterface != null) {
                        userLoginInterface.onFailure(failMsg);
                    }
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }


                @Override
                public void onRetry(int retryNo) {
                    if (userLoginInterface != null) {
                        userLoginInterface.onFailure("访问超时");
                    }
                }
            });

        } catch (JSONException e) {
            // A JSONException from building the body goes to onFailure with its message and is
            // logged.
            if (userLoginInterface != null) {
                userLoginInterface.onFailure(e.getMessage());
            }
            Log.e("DeviceUtil", e.getMessage(), e);
        }
    }


    /**
     * @param context
     * @param name
     * @param verifyCode
     * @param isSync
     * @param userLoginInterface
     *      不使用之前用户信息session id 进行登录
     */
    public static void login (final Context context, String name, String verifyCode, final boolean isSync, final UserLoginInterface userLoginInterface) {
        AsyncHttpClient client;
        if (isSync) {
            client = HttpUtil.getSyncHttpClient();
        } else {
            client = HttpUtil.getAsyncHttpClient();
        }

        String uuid = getDeviceUUID(context);

        // Unlike the other login, this sends no password and no stored session: only the name if
        // given, the sms code if given, and the device id.
        JSONObject json = new JSONObject();
        try {
            if (name != null) {
                json.put("username", name);
            }
            if (verifyCode != null) {
                json.put("sms", verifyCode);
            }
            json.put(UUID, uuid);
            HttpEntity httpEntity = new StringEntity(json.toString(), "UTF-8");
            client.post(context, "https://service.example:1061/api/user.login", httpEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, JSONObject response) {
                    super.onSuccess(status, headers, response);
                    Log.d("UserInfo", "status=" + status);
                    if (status == 200){
                        int code = response.optInt(SUCCESS);
                        if (code == 0) {
                            String session_id = response.optString(SESSION_ID);
                            String life_time = response.optString(LIFE_TIME);
                            SharedPreferences mySharedPreferences= context.getSharedPreferences("db",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor=mySharedPreferences.edit();
                            //储存
                            editor.putString(DeviceUtil.SESSION_ID, session_id);
                            editor.putString(DeviceUtil.LIFE_TIME, life_time);
                            editor.apply();
                            UserInfo userInfo = DeviceUtil.getUserInfo();
                            userInfo.setSessionId(session_id);
                            userInfo.setLifeTime(Long.parseLong(life_time));
                            userInfo.setIsLoginSuccess(true);

                            DeviceUtil.initUserInfo(context, isSync, userLoginInterface);
                        } else if (code == -20) { // 需要验证码时,带上用户名跳转到验证码界面
                            if (userLoginInterface != null) {
                                userLoginInterface.onFailure(response.optString("message"));
                            }
                            // 跳转到验证码界面
                            Intent intent = new Intent(context, LoginVerify.class);
                            intent.putExtra(DeviceUtil.USER_NAME, name);
                            intent.putExtra(DeviceUtil.TEL, response.optString(DeviceUtil.TEL));
                            context.startActivity(intent);
                            Activity activity = (Activity) context;
                            activity.finish();
                        } else {
                            String message = response.optString("message");
                            if (userLoginInterface != null) {
                                userLoginInterface.onFailure(message);
                            }
                        }
                    }
                    else {
                        if (userLoginInterface != null) {
                            userLoginInterface.onFailure("网络访问异常");
                        }
                        Toast.makeText(context,"服务器MM和程序员GG私奔去了，万家感觉萌萌哒",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    String failMsg ="";
                    if (errorResponse != null) {
                        failMsg = errorResponse.optString("message","");
                    }
                    if (userLoginInterface != null) {
                        userLoginInterface.onFailure(failMsg);
                    }
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }


                @Override
                public void onRetry(int retryNo) {
                    if (userLoginInterface != null) {
                        userLoginInterface.onFailure("访问超时");
                    }
                }
            });

        } catch (JSONException e) {
            if (userLoginInterface != null) {
                userLoginInterface.onFailure(e.getMessage());
            }
            Log.e("DeviceUtil", e.getMessage(), e);
        }
    }

    /**
     * 获取用户信息
     * @param context
     */
    public static void initUserInfo(final Context context, final boolean isSync, final UserLoginInterface userLoginInterface) {
        AsyncHttpClient client;
        if (isSync) {
            client = HttpUtil.getSyncHttpClient();
        } else {
            client = HttpUtil.getAsyncHttpClient();
        }

        String device_token = UmengRegistrar.getRegistrationId(context.getApplicationContext());
        // Uses the in-memory session set by login, so login must update UserInfo before calling
        // this.
        final String sessionId = getSessionId();
        String uuid = getDeviceUUID(context);

        JSONObject json = new JSONObject();
        try {

            json.put(SESSION_ID, sessionId);
            json.put(UUID, uuid);
            // The push library's registration id for this app is sent as device_token.
            json.put(DEVICE_TOKEN, device_token);
            HttpEntity httpEntity = new StringEntity(json.toString(), "UTF-8");
            client.post(context, "https://service.example:1061/api/user.all", httpEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, JSONObject response) {
                    super.onSuccess(status, headers, response);
                    Log.d("UserInfo", "" + response);
                    if (status == 200){
                        String message = response.optString("message");
                        int code = response.optInt(SUCCESS);
                        if (code == 0) {
                            UserInfo userInfo = DeviceUtil.getUserInfo();
                            // msg_num sets the unread count, and the launcher badge is only
                            // updated when it is positive.
                            userInfo.setNewMsg(response.optInt("msg_num"));
                            if (userInfo != null && userInfo.getNewMsg() > 0) {
                                BadgeUtil.setBadgeCount(context,userInfo.getNewMsg());
                            }
                            // 获取userInfo基本信息
                            userInfo.setHasTel(response.optBoolean(HAS_TEL)); // 是否有手机号
                            userInfo.setHasIDNum(response.optBoolean(HAS_IDNO)); // 是否有身份证号

                            JSONObject jsonObject = response.optJSONObject("profile");
                            // Profile fields are copied only when the profile object is present
                            // and non-empty. Without one, the listener gets neither onSuccess nor
                            // onFailure, though UserInfo is still stored.
                            if (jsonObject != null && jsonObject.length() > 0) {
                                userInfo.setIdNum(jsonObject.optString(DeviceUtil.IDNO));  // 用户身份证号
                                userInfo.seteMail(jsonObject.optString("email"));
                                userInfo.setUserAccount(jsonObject.optString("username"));
                                userInfo.setRealName(jsonObject.optString(DeviceUtil.REAL_NAME));
                                userInfo.setTel(jsonObject.optString(DeviceUtil.TEL));
                                userInfo.setNickName(jsonObject.optString("nickname"));
                                userInfo.setSex(jsonObject.optString("sex"));
                                userInfo.setAge(jsonObject.optInt("age"));
                                userInfo.setAvatarUrl(jsonObject.optString("avatar"));
                                userInfo.setAmount(jsonObject.optInt("amount"));
                                userInfo.setId(jsonObject.optInt("id"));
                                userInfo.setFrozenAmount(jsonObject.optInt("frozen_amount"));
                                userInfo.setCreateTime(jsonObject.optInt("createtime"));
                                userInfo.setAddress(jsonObject.optString("address"));
                                userInfo.setmId(jsonObject.optString("reg_mid"));
                                userInfo.setAudit(jsonObject.optInt(DeviceUtil.AUDIT));
                                userInfo.setPoints(jsonObject.optInt("points"));
                                userInfo.setLevel(jsonObject.optInt("level"));
                                // has_pay_password is read from the top level of the response,
                                // even though it is set inside the profile branch.
                                userInfo.setHasPayPwd(response.optBoolean(HAS_PAY_PWD)); // 用户是否有设置支付密码
                                if (userInfo != null && userInfo.getUserAccount() != null) {
                                    // The account name is handed to the testing and
                                    // crash-reporting libraries as the user id.
                                    TestinAgent.setUserInfo(userInfo.getUserAccount());
                                    CrashReport.setUserId(userInfo.getUserAccount());
                                }
                                if (userLoginInterface != null) {
                                    userLoginInterface.onSuccess(code,response);
                                }
                            }
                            // Stores the same object that getUserInfo returned, so
                            // ApplicationConfig keeps pointing at the updated instance.
                            DeviceUtil.setUserInfo(userInfo);

                        } else {
                            if (userLoginInterface != null) {
                                userLoginInterface.onFailure(response.optString("message"));
                            }
                        }
                    }
                    else {
                        if (userLoginInterface != null) {
                            userLoginInterface.onFailure("网络异常");
                        }
                        Toast.makeText(context,"服务器MM和程序员GG私奔去了，万家感觉萌萌哒",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (userLoginInterface != null) {
                        // Socket and connect timeouts get their own message; every other failure
                        // gets a generic one.
                        if (throwable != null && (throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException)) {
                            userLoginInterface.onFailure("网络访问超时");
                        } else {
                            userLoginInterface.onFailure("获取用户信息失败");

                        }
                    }
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onRetry(int retryNo) {
                    // Unlike the login handlers, this one calls super before reporting the retry
                    // as a failure.
                    super.onRetry(retryNo);
                    if (userLoginInterface != null) {
                        userLoginInterface.onFailure("访问超时");
                    }
                }
            });

        } catch (JSONException e) {
            if (userLoginInterface != null) {
                userLoginInterface.onFailure(e.getMessage());
            }
            Log.e("DeviceUtil", e.getMessage(), e);
        }
    }
}
