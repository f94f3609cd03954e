/*
 * HttpUtil gathers the server endpoint strings, two shared static HTTP clients and the routing of
 * ad links. Each client getter reapplies timeout, retry, logging and proxy settings to its single
 * static instance before returning it, so callers always get the current system proxy.
 * getDowloadFile turns a name into a file under the APK download directory. jumpAd chooses a
 * target from the ad path text. Store links go through getStorInfo, which posts an id
 * asynchronously and opens NavMapActivity only after a usable reply arrives.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Proxy;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.dalrerio.info.StoreInfo;
import com.dalrerio.main.SplashActivity;
import com.dalrerio.map.NavMapActivity;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.lifetab.LifeGamePoint;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * One client instance serves every caller, so settings applied by the getter persist between
	 * calls.
	 */
	private static final SyncHttpClient syncHttpClient = new SyncHttpClient();
	private static final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/** 图片服务器地址 */
	public final static String IMG_URL = "https://img.shop.example";
	/** 网络服务器地址 */
	public final static String BASE_URL = "https://api.shop.example:1061/api/";
	/** wifi认证地址 */
	public final static String WIFI_IDENTIFY = "https://wifi.shop.example:1061/api/user.auth";
	/** 登录验证 */
	public static final String LOGIN_URL = BASE_URL + "user.login";
	/** 获取用户个人所有信息 */
	public static final String USERINFO_ALL_URL = BASE_URL + "user.all";
	/** 修改个人信息 */
	public static final String USER_PROFILE_URL = BASE_URL + "user.info.profile";
	/** 发送验证码 */
	public static final String SMS_URL = "https://app.shop.example/index.php/Sms/Verification";
	/** 设置支付密码 */
	public static final String SET_PAY_PWD_URL = "https://app.shop.example/index.php/User/setPayPWD";
	/** 验证 用户输入的验证码 */
	public static final String GET_VERIFY_SMS_URL = "https://app.shop.example/index.php/Sms/Verification";
	/** 推荐用户名 */
	public static final String RECOMMEND_USER = "https://app.shop.example/index.php/Reg/?superuser=";
	/** 实名认证 */
	public static final String REAL_NAME_CHECK_URL = "https://app.shop.example/index.php/UserAudit/Valid";
	/** 查验证件是否已被使用 */
	public static final String CHECK_ID = "https://app.shop.example/index.php/UserAudit/iduse";
	/** 查询最近的二维码 */
	public static final String CHECK_LAST_QR_URL = BASE_URL + "user.lastqrcode";
	/** 二维码支付方式 扫码支付 */
	public static final String SCAN_PAY = BASE_URL + "user.buy";
	/** 二维码支付方式 支付结果 */
	public static final String PAY_RESULT_URL = BASE_URL + "user.brprepay";
	/** 消息列表地址 */
	public static final String MESSAGE_LIST_URL = "https://app.shop.example/index.php/Msg/appList";
	/** 商家列表地址 */
	public static final String MERCHANT_LIST_URL = "https://app.shop.example/index.php/Merchant/appList";
	/** 商家地址导航信息 */
	public static final String GET_STOREINFO_URL = "https://app.shop.example/index.php/Merchant/read";
	/** 每日签到 */
	public static final String SIGN_IN = "https://app.shop.example/index.php/User/signin";
	/** 等级信息 */
	public static final String LEVEL_INFO = "https://app.shop.example/index.php/User/levelInfo";
	/** 绑定手机 */
	public static final String BIND_TEL = "https://app.shop.example/index.php/User/bindTel";

	/** 应用更新配置地址 */
	public static final String APP_UPDATE_SERVER_URL = "https://update.shop.example/data/update.json";

	/** APK 保存路径 */
	public static final String APK_STORE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/mopodown/";
	/** 获取apk file */
	public static File getDowloadFile(String name) {
		// URL_SAFE with NO_WRAP gives a single path segment with no '/', '+' or line break;
		// padding is kept, so "ab" encodes to "YWI=". getBytes uses the platform default charset.
		String fileName = Base64.encodeToString(name.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
		return new File(APK_STORE_PATH, fileName);
	}

	/** APK下载地址前缀 */
	public static final String GET_APK_DOWNLOAD_URL = "https://market.shop.example/index.php/welcome/readapk?id=";

	/** 统计游戏下载次数 */
	public static final String COUNT_GAME_DOWNLOAD_TIMES = "https://game.shop.example/index.php/Index/inc/id/";
	/** 游戏下载->游戏首页推荐栏 */
	public static final String GET_DOWNLOAD_GAME_COMMEND_URL = "https://game.shop.example/index.php?m=Game&c=Index&a=main";
	/** 游戏下载->游戏分类类别 */
	public static final String GET_GAME_TYPE_INFO = "https://game.shop.example/index.php?m=Game&c=Index&a=category";
	/** 通过catid 获取分类游戏的地址前半部分 */
	public static final String GET_GAME_CLASSIFICATION = "https://game.shop.example/index.php?m=Game&c=Index&a=items&catid=";
	/** 热门游戏 排行榜 */
	public static final String GET_GAME_POPULAR_RANKING = "https://game.shop.example/index.php?m=Game&c=Index&a=items&flag=hot";
	/** 游戏搜索功能,此处作为前缀 */
	public static final String GET_GAME_SEARCH_RESULT = "https://game.shop.example/index.php?m=Game&c=Index&a=items&key=";

	/** 1、获取附近商家的信息 */
	public static final String INTERNET_GET = "https://app.shop.example/index.php/Netbar/getNearMerchantList";
	/** 2、获取该商户的商品列表 */
	public static final String INTERNET_GET_GOODS = "https://app.shop.example/index.php/Netbar/getgoodsinfo";
	/** 3、购买商品,将商品信息返给服务器 */
	public static final String INTERNET_PAY = "https://app.shop.example/index.php/Cart/submitGoodsInfo";

	/** 网站地址 */
	public static final String WEB_URL = "https://app.shop.example";
	/** 广告地址 */
	public static final String WEB_AD = "https://app.shop.example/index.php/AInf";
	/** 欢迎页 */
	public static final String WELCOME_PAGE = "https://app.shop.example/index.php/AInf";
	public static final String CLOSE_ORDER = "https://app.shop.example/index.php/Order/close";
	/** 订单列表 */
	public static final String ORDER_LIST_URL = "https://app.shop.example/index.php/Order/appList";

	public static AsyncHttpClient getAsyncHttpClient() {
		// Connect and socket timeout of 9 * 1000 ms, that is 9 seconds.
		asyncHttpClient.setTimeout(9 * 1000);
		// Zero retries: a failed request reaches the failure callback after one attempt.
		asyncHttpClient.setMaxRetriesAndTimeout(0, 0);
		asyncHttpClient.setLoggingLevel(Log.ERROR);
		// A proxy is used only when the system host is non-blank and the port is positive.
		if (Proxy.getDefaultHost() != null && Proxy.getDefaultHost().trim().length() > 0 && Proxy.getDefaultPort() > 0) {
			asyncHttpClient.setProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
		} else {
			// Removing the default-proxy parameter clears a proxy that an earlier call left on
			// this shared client, for example after the device leaves a proxied network.
			asyncHttpClient.getHttpClient().getParams().removeParameter("http.route.default-proxy");
		}
		return asyncHttpClient;
	}

	/**
	 * Same setup as getAsyncHttpClient, applied to the blocking client.
	 */
	public static SyncHttpClient getSyncHttpClient() {
		syncHttpClient.setTimeout(9 * 1000);
		syncHttpClient.setMaxRetriesAndTimeout(0, 0);
		syncHttpClient.setLoggingLevel(Log.ERROR);
		if (Proxy.getDefaultHost() != null && Proxy.getDefaultHost().trim().length() > 0 && Proxy.getDefaultPort() > 0) {
			syncHttpClient.setProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
		} else {
			syncHttpClient.getHttpClient().getParams().removeParameter("http.route.default-proxy");
		}
		return syncHttpClient;
	}

	public static void jumpAd(final Activity context, String strAdPath) {
		// A null or empty path does nothing.
		if (strAdPath == null || strAdPath.length() <= 0) {
			return;
		}
		// The checks run in order, so any path containing "http" anywhere opens BActivity, even if
		// it also names NavMapActivity or LifeGamePoint.
		if (strAdPath.contains("http")) {
			Intent intent = new Intent(context, BActivity.class);
			intent.putExtra("url", strAdPath);
			intent.putExtra("type", 2);
			context.startActivity(intent);
			// When the ad is launched from the splash screen, the splash screen is closed so that
			// Back does not return to it.
			if (context instanceof SplashActivity) {
				context.finish();
			}
		} else if (strAdPath.contains("NavMapActivity")) {
			// If the path has no '?', indexOf gives -1 and start + 1 is 0, so the whole path is
			// parsed as the query.
			int start = strAdPath.indexOf("?");
			String query = strAdPath.substring(start + 1, strAdPath.length());
			String[] split = query.split("&");
			Map<String, String> map = new HashMap<String, String>();
			for (String s : split) {
				// The limit of 2 keeps any '=' inside a value, so "mid=5&x=a=b" yields mid→5 and
				// x→a=b. A repeated key keeps its last value.
				String[] temp = s.split("=", 2);
				map.put(temp[0], temp[1]);
			}
			// When the query has no "mid", null is passed on as the id.
			getStorInfo(context, map.get("mid"));
		} else if (strAdPath.contains("LifeGamePoint")) {
			Intent intent = new Intent(context, LifeGamePoint.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Posts {"id": id} as UTF-8 text/json to GET_STOREINFO_URL. The callbacks use the passed
	 * Activity to start NavMapActivity or to show a toast.
	 */
	public static void getStorInfo(final Activity context, String id) {
		AsyncHttpClient asyncHttpClient = getAsyncHttpClient();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			final HttpEntity httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			asyncHttpClient.post(context, GET_STOREINFO_URL, httpEntity, "text/json", new BaseJsonHttpResponseHandler<JSONObject>() {

				@Override
				protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					JSONObject data = null;
					if (rawJsonData != null && rawJsonData.trim().length() > 0) {
						JSONObject json = new JSONObject(rawJsonData);
						if (json.optInt("success") == 0) {
							data = json.optJSONObject("data");
						}
					}
					return data;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
					// A null here means the body was empty, "success" was nonzero or "data" was
					// absent. The raw body is then shown as a toast instead.
					if (response != null) {
						Intent intent = new Intent(context, NavMapActivity.class);
						StoreInfo info = new StoreInfo();
						info.setStoreName(response.optString("merchant_name"));
						// optDouble gives NaN for a missing or non-numeric coordinate, and the
						// StoreInfo is built regardless.
						info.setLatitude(response.optDouble("latitude"));
						info.setLongitude(response.optDouble("longitude"));
						info.setStoreLocation(response.optString("m_address"));
						info.setDesc(response.optString("desc"));
						// StoreInfo travels as a Serializable or Parcelable extra under the key
						// "storeInfo".
						intent.putExtra("storeInfo", info);
						context.startActivity(intent);
						// Closing the splash screen only after the reply arrives keeps it visible
						// while the request is pending.
						if (context instanceof SplashActivity) {
							context.finish();
						}
					} else {
						Toast.makeText(context, rawJsonResponse, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JSONObject errorResponse) {
					// The raw response text is shown to the user as it was received.
					Toast.makeText(context, rawJsonData, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
