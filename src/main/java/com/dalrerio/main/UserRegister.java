/*
 * Runs a phone-number sign-up screen. The user asks for an SMS code, which locks the request
 * button for a 60-second countdown, and then submits phone, password and code as JSON to the
 * server. checkPhone and checkPassword run before the requests that depend on them, and ticking
 * the agreement checkbox enables or disables the register button. A content observer is registered
 * in onCreate, given the code field and removed in onDestroy. The countdown lives in index: a
 * worker thread lowers it, the main-thread handler reads it, and a failed code request shortens
 * it.
 */
package com.dalrerio.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.info.UserInfo;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.CommonWebView;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	
	private LinearLayout llBack;
	private CheckBox cbUserAgreement;
	private TextView tvUserAgreement, tvGetVerification;
	protected Context mContext;
	private EditText etPhoneNum, etVerification, etRegisterPwd;
	private LinearLayout llRegister;
	private Button btnRegister;
	/**
	 * Kept as a field so onDestroy can unregister the same observer instance that onCreate
	 * registered.
	 */
	GetSmsContent content;
	private ProgressDialog dialog;
	/**
	 * Countdown length in seconds; the worker thread lowers index by one each second.
	 */
	private static final int WAIT_TIME = 60;
	/**
	 * Seconds left on the countdown; volatile because the countdown thread writes it while the
	 * main thread and getCode's failure callback read or reset it.
	 */
	private volatile int index;
	private View line1,line2,line3;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.register_fragment);
		// Views are looked up first, so etVerification is already set when it is handed to the
		// observer below.
		init();
		// 注册短信变化监听
		content = new GetSmsContent(UserRegister.this,
				new Handler(),etVerification);
		// The true flag also delivers changes under any sub-URI of the sms content root to the
		// observer.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		
	}
	
	/**
	 * Looks up the views, routes clicks and focus changes to this activity, and ties the register
	 * button's colour and enabled state to the agreement checkbox.
	 */
	private void init() {
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		
		tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
		tvUserAgreement.setOnClickListener(this);
		llRegister = (LinearLayout) findViewById(R.id.ll_register);
		llRegister.setOnClickListener(this);
		cbUserAgreement = (CheckBox) findViewById(R.id.cb_user_agreement);
		etPhoneNum = (EditText) findViewById(R.id.et_tel_number);
		etPhoneNum.setOnFocusChangeListener(this);
		etVerification = (EditText) findViewById(R.id.et_verification);
		etVerification.setOnFocusChangeListener(this);
		etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);
		etRegisterPwd.setOnFocusChangeListener(this);
		tvGetVerification = (TextView) findViewById(R.id.btn_verification);
		tvGetVerification.setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		// 添加checkbox监听以控制注册button色彩
		cbUserAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 注册按钮为可用状态
					btnRegister.setBackgroundColor(0xFF3CBAFF);// 蓝色
					btnRegister.setEnabled(true);
				} else {
					// 注册按钮为不可用状态
					btnRegister.setBackgroundColor(0xFFB6B6B6);// 灰色
					btnRegister.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(final View v) {
		// One listener serves every clickable view, dispatching on the view id.
		switch (v.getId()) {
		case R.id.ll_back:
			UserRegister.this.finish();
			break;
		case R.id.btn_verification:
			// The countdown starts when the request is sent, not when the server answers, so the
			// button stays locked even if the request later fails.
			if (checkPhone()) {
				// 发送获取验证码请求
				getCode("https://app.shop.example/index.php/Sms/Verification");
				setVerificationState();//开始倒计时
			}
			break;
		case R.id.ll_register:
			Util.hideInputBox(v);
			break;
		case R.id.tv_user_agreement:
			Intent i = new Intent(this, CommonWebView.class);
			i.putExtra("userAgreement", 1);
			startActivity(i);
			break;
		case R.id.btn_register:
			// Only blankness of the code is checked locally; the server judges its value.
			if(etVerification.getText().toString().trim().length() == 0){
				Toast.makeText(this, "验证码为空", Toast.LENGTH_LONG).show();
				return;
			}
			// Short-circuit && means a bad phone number stops before checkPassword, so at most one
			// toast appears.
			if (checkPhone() && checkPassword()) {
				// A new dialog is made for each submission; register's callbacks and onDestroy
				// dismiss whichever one the field holds.
				dialog=new ProgressDialog(this);
				dialog.show();
				dialog.setCancelable(true);
				register("https://api.shop.example:1061/api/user.login");
			}
			break;
		}
	}
	
	/**
	 * Resets index to 60 and greys out and locks the code button. It then starts a thread that
	 * each second decrements index and posts the new value to handler, ending when index reaches
	 * 0; an uninterrupted run posts 59 down to 0.
	 */
	private void setVerificationState() {
		index = WAIT_TIME;
		tvGetVerification.setBackgroundResource(R.drawable.btn_verification_pre);
		tvGetVerification.setClickable(false);
		tvGetVerification.setTextColor(0xFFC5E6FC);
		//虽然TextView的setText()方法不是线程安全的，但这里我们
		//使用Handler的Message机制是可以保证我们可以利用UI主线程更新TextView的
		// 自己定义一个线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (index != 0) {
					try {
						Thread.sleep(1000);
						index--;
						// The message carries the decremented value so the handler can tell the
						// final tick (0) from the others.
						Message message=new Message();
						message.arg1 = index;
						handler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Built on the main thread with the activity, so handleMessage runs on the UI thread, where
	 * the TextView may be changed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				// The label reads index rather than msg.arg1, so it shows the current value even
				// after getCode's failure callback has reset it.
				tvGetVerification.setText(index + "秒后重发");
			} else {
				tvGetVerification.setText("获取验证码");
				tvGetVerification.setTextColor(0xFFffffff);
				tvGetVerification
						.setBackgroundResource(R.drawable.btn_verification);
				tvGetVerification.setClickable(true);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 检查手机号码格式
	 * 
	 * @return 结果
	 */
	private Boolean checkPhone() {
		// 获取EditText中输入的手机号码
		String tel = etPhoneNum.getText().toString();
		Boolean bResult = false;

		// 检测手机号码是否为空
		if (tel == null || "".equals(tel) || "".equals(tel.trim())) {
			Toast.makeText(getApplicationContext(), "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			return bResult;
		}

		// 检测手机号码格式
		if (tel.length() != 11 || !tel.startsWith("1")) {
			Toast.makeText(getApplicationContext(), "手机号码格式不对",
					Toast.LENGTH_SHORT).show();
		} else {
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 检查密码
	 *
	 * @return 结果
	 */
	private boolean checkPassword() {
		// 获取EditText中输入的密码
		String strPassword = etRegisterPwd.getText().toString();
		// Checks run in order and stop at the first failure, each with its own toast: blank,
		// contains a space, length outside 6 to 20, equal to the phone number, then
		// DateUtils.isPassword.
		boolean bResult = false;

		// 检测密码是否为空
		if (strPassword == null || "".equals(strPassword)
				|| "".equals(strPassword.trim())) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT)
					.show();
			return bResult;
		}

		// 检测密码格式，密码中不能有空格
		boolean blank = strPassword.contains(" ");
		if (blank) {
			Toast.makeText(getApplicationContext(), "密码不能包含空格",
					Toast.LENGTH_SHORT).show();
			return bResult;
		}

		// 检测密码长度
		if (strPassword.length() < 6 || strPassword.length() > 20) {
			Toast.makeText(getApplicationContext(), "密码长度为6-20字符",
					Toast.LENGTH_SHORT).show();
			return bResult;
		}

		// 检测密码不能与账号一致
		if (etPhoneNum.getText().toString().equals(strPassword.trim())) {
			Toast.makeText(getApplicationContext(), "密码不能跟账号一致,请重新输入",
					Toast.LENGTH_SHORT).show();
			return bResult;
		} else {
			bResult = true;
		}

		// 新密码必须大于6位，并仅允许字母及数字组合 且必须含一位以上字母！
		boolean bPassword = DateUtils.isPassword(strPassword);
		if (!bPassword) {
			Toast.makeText(getApplicationContext(),
					"密码大于6位，并仅允许字母及数字组合 且必须含一位以上字母！",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return bResult;
	}
	
	/**
	 * 获取短信验证码
	 *
	 * @param url 站点地址
	 */
	public void getCode(String url) {

		// 获取前端中输入的手机号码
		String tel = etPhoneNum.getText().toString();

		// AsyncHttpClient对象
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();

		// JSON对象，添加属性、行为；请求类型：注册
		JSONObject json = new JSONObject();

		// Posts phone and action "reg" as a JSON body and shows the server's reply as a toast; the
		// countdown is left to the caller.
		try {
			json.put("phone", tel);
			json.put("action", "reg");

			try {

				HttpEntity entity = new StringEntity(json.toString(), "UTF-8");

				client.post(UserRegister.this, url, entity,
						"application/json", new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {

								super.onSuccess(statusCode, headers, response);

								// 请求状态码须为200
								if (statusCode == 200) {
									// 对返回值进行提取，并显示
									String strMessage = response
											.optString("message");
									// For this one gateway error message the reason field is shown
									// instead; optString gives an empty string when the field is
									// absent.
									if (strMessage.equals("短信网关错误.")) {
										strMessage = response
												.optString("reason");
									}

									Toast.makeText(UserRegister.this,
											strMessage, Toast.LENGTH_SHORT)
											.show();

								} else {
									// 状态码非200的处理
									Toast.makeText(mContext,
											"服务器MM和程序员GG私奔去了，小店感觉萌萌哒",
											Toast.LENGTH_LONG).show();
								}
							}

							// 请求时fail的处理
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// 网络请求失败，提示用户并缩短重发倒计时
								Toast.makeText(UserRegister.this,
										"请检查网络状态", Toast.LENGTH_SHORT).show();
								// 60 / 6 = 10, so the running countdown thread finishes about 10
								// seconds later and the user can retry sooner.
								index = WAIT_TIME / 6;
							}
						});

			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 账号注册
	 *
	 * @param url 站点地址
	 */
	public void register(String url) {
		// 手机号码、密码、设备号、验证码
		final String tel = etPhoneNum.getText().toString();
		String password = etRegisterPwd.getText().toString();
		String dev =DeviceUtil.getDeviceUUID(this);
		String code = etVerification.getText().toString();

		// AsyncHttpClient对象
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();

		// JSON对象，添加属性、行为
		JSONObject json = new JSONObject();

		try {

			json.put("tel", tel);
			json.put("password", password);
			json.put("dev", dev);
			json.put("code", code);

			try {

				HttpEntity entity = new StringEntity(json.toString(), "UTF-8");

				client.post(UserRegister.this, url, entity,
						"application/json", new JsonHttpResponseHandler() {
							// 成功
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {

								super.onSuccess(statusCode, headers, response);
								// Dismissed before the body is parsed, so every success-callback
								// path, including parse errors, closes the progress dialog.
								if (dialog!=null) {
									dialog.dismiss();
								}
								// 对返回的Json进行处理
								if (statusCode == 200 && response != null 
										&& response.length() > 0) {
									try {
										// 注册结果
										int nSuccess = response.getInt("success");
										String strMessage = response.getString("message");
										
										switch (nSuccess) {
										case 0:
											// 获取session_id
											String strSessionID = response.getString("session_id");

											// 获取超时时间
											Long lifeTime = response.optLong("life-time");

											// 保存session_id与lifetime
											DeviceUtil.setSessionId(strSessionID,UserRegister.this);
											DeviceUtil.setLifeTime(lifeTime,
													UserRegister.this);
											
											// 保存用户信息
											UserInfo user = new UserInfo();
											user.setIsLoginSuccess(true);
											user.setSessionId(strSessionID);
											user.setLifeTime(lifeTime);
											user.setHasTel(true);
											user.setTel(tel);
											user.setUserAccount(tel);
											DeviceUtil.setUserInfo(user);

											// 提示注册成功
											Toast.makeText(UserRegister.this,
													"注册成功，请记住用户名与密码",
													Toast.LENGTH_LONG).show();

											Intent intent = new Intent(
													UserRegister.this,
													MainTabActivity.class);
											startActivity(intent);
											// Finishing removes this form, so pressing back from
											// the main tabs does not return to it.
											finish();

											break;
										case -8:
											// 该手机已经存在绑定过账号
											AlertDialog mDialog = new AlertDialog.Builder(
													UserRegister.this)
													.setTitle("提示")
													.setMessage(
															"该手机已经绑定过账号，请联系客服解绑。")
													.setPositiveButton("联系客服",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	if (dialog != null) {
																		dialog.dismiss();
																	}

																	Intent intent = new Intent(
																					Intent.ACTION_CALL,
																					Uri.parse("tel:01234567890"));
																	// The call starts only if CALL_PHONE is already
																	// granted; otherwise the tap just closes the dialog
																	// and no permission is requested.
																	if (ActivityCompat.checkSelfPermission(
																			UserRegister.this,
																			Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
																		startActivity(intent);
																	}

																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	if (dialog != null) {
																		dialog.dismiss();
																	}

																}
															}).create();

											mDialog.show();
											break;
										case -5://同名用户
											Toast.makeText(UserRegister.this, "同名用户已存在,请更换登录名", 
													Toast.LENGTH_LONG).show();
											break;
										case -7:
											Toast.makeText(UserRegister.this, "短信验证失败",
													Toast.LENGTH_LONG).show();
											break;
										// Any other result code shows nothing; the progress dialog
										// was already dismissed above.
										default:
											break;
										}

									} catch (Exception e) {
										Toast.makeText(UserRegister.this,
														"注册失败，原因：" + e.getMessage(),
														Toast.LENGTH_LONG)
												.show();
										e.printStackTrace();
									}
								} else {
									Toast.makeText(UserRegister.this,
											"注册失败，请重试",
											Toast.LENGTH_LONG).show();

								}

							}

							// 请求时fail的处理
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								if (dialog!=null) {
									dialog.dismiss();
								}
								Toast.makeText(UserRegister.this,
										"注册失败，请检查网络状态.", Toast.LENGTH_LONG)
										.show();
							}
						});

			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
				// No callback will run if the body could not be built, so the dialog is closed
				// here.
				if (dialog!=null) {
					dialog.dismiss();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Same as above: a JSON error means nothing was posted, so the dialog would otherwise
			// stay open.
			if (dialog!=null) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not simply pop this screen: it finishes it and opens the main tab activity
		// explicitly.
		UserRegister.this.finish();
		Intent intent =new Intent(this,MainTabActivity.class);
		startActivity(intent);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the observer would keep getting SMS
		// changes after the screen is gone.
		getContentResolver().unregisterContentObserver(content);
		// Closes a progress dialog that is still showing if the activity ends mid-request.
		if (dialog!=null) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_verification:
			if (hasFocus) {
				line2.setBackgroundResource(R.drawable.line_highlight);
			}else{
				line2.setBackgroundResource(R.drawable.line_normal);
			}
			break;
		case R.id.et_tel_number:
			if (hasFocus) {
				line1.setBackgroundResource(R.drawable.line_highlight);
			}else{
				line1.setBackgroundResource(R.drawable.line_normal);
			}
			break;
		case R.id.et_register_pwd:
			if (hasFocus) {
				line3.setBackgroundResource(R.drawable.line_highlight);
			}else{
				line3.setBackgroundResource(R.drawable.line_normal);
			}
			break;
		}
	}
}
