/*
 * Runs a screen for resetting the payment password by phone. The user enters the bound phone
 * number, requests an SMS code, then submits that code with a new password. onCreate builds the
 * views and registers an SMS content observer that is given the code field; onDestroy unregisters
 * it. Both buttons go through onClick, which runs checkPhone (and checkPassword on submit) before
 * getCode or setPayPwd posts JSON carrying the session_id saved in the "db" preferences. getCode
 * also runs a one-second countdown on the shared timer that keeps the code button disabled.
 */
package com.dalrerio.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPayPw extends Activity implements View.OnClickListener{
	private static final int BACK_PRESSED_INTERVAL = 2000;
	private long currentBackPressedTime = 0;
	private Button btn_getYzm;
	private TextView register_txt_treaty,register_phone_login,newpass;
	private Button register_commit;
	private ImageView back;
	private Button show_password;
	private TextView kefu;
	/**
	 * True while the next tap on show_password should reveal the password; each tap flips it.
	 */
	private boolean showPassword = true;
	private EditText user;
	public EditText edit_user;
	protected Context mContext;

	String yzm=null;
	/**
	 * Seconds left in the code countdown. Each getCode resets it to 60, and each timer tick
	 * decrements it on the UI thread.
	 */
	private int time = 60;
	/**
	 * One Timer shared by every countdown; each getCode schedules a new TimerTask on it.
	 */
	private Timer timer = new Timer();
	/**
	 * The current countdown task; its own run method cancels it through this field once time
	 * reaches zero.
	 */
	TimerTask task;
	private EditText edit_pwd;
	private EditText edit_yzm;
	private CheckBox chek_xianyi;
	private String getcodeURL="https://app.mall.example/index.php/Sms/Verification";
	private String setPayPwdUrl="https://app.mall.example/index.php/User/setPayPWD";
	private View username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_forget);
		InitUI();
		content = new GetSmsContent(ForgetPayPw.this, new Handler(), edit_yzm);
		ForgetPayPw.this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}
	private void InitUI() {
		edit_user=(EditText) findViewById(R.id.edit_phone_user);
		user=(EditText)findViewById(R.id.edit_user);
		edit_pwd=(EditText) findViewById(R.id.edit_phone_pwd);
		edit_yzm=(EditText) findViewById(R.id.edit_reister_phone_yzm);
		btn_getYzm=(Button) findViewById(R.id.btn_reister_getphone_yzm);
		show_password = (Button)findViewById(R.id.btn_reister_show_password);
		register_commit=(Button)findViewById(R.id.register_phone);
		register_commit.setText("提交");
		kefu=(TextView)findViewById(R.id.kefu);
		kefu.setVisibility(View.GONE);
		username=(View)findViewById(R.id.username);
		username.setVisibility(View.GONE);
		// Clears the hint while the phone field has focus and restores the bound-phone prompt when
		// focus leaves.
		edit_user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edit_user.setHint(null);
				} else {
					edit_user.setHint("请输入您绑定的手机号码");
				}
			}
		});
		// Starts the call only when CALL_PHONE is already granted; otherwise the tap does nothing
		// and no permission is requested.
		kefu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:01234567890"));
				if (ActivityCompat.checkSelfPermission(ForgetPayPw.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(intent);
				}
			}
		});
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		register_phone_login=(TextView) findViewById(R.id.register_phone_login);
		register_phone_login.setText("重置支付密码");
		newpass=(TextView) findViewById(R.id.newpass);
		newpass.setText("设置新的支付密码");
		register_commit.setOnClickListener(this);
		btn_getYzm.setOnClickListener(this);
		// Swaps between plain and masked display, then moves the caret after the last character so
		// it stays at the end of the text.
		show_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (showPassword) {
					// Always yields false here, since this branch runs only when showPassword is
					// true.
					showPassword = showPassword ? false : true;
					show_password.setText("隐藏");
					edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edit_pwd.setSelection(edit_pwd.getText().toString().length());
				} else {
					showPassword = showPassword ? false : true;
					show_password.setText("显示");
					edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edit_pwd.setSelection(edit_pwd.getText().toString().length());
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The code button and the submit button share this listener. Submit checks the code field
		// first, then the phone, then the password. Each check returns on its first failed rule,
		// so only one toast appears at a time.
		switch (v.getId()) {
		case R.id.btn_reister_getphone_yzm:
			if (checkPhone()) {
				getCode(getcodeURL);
			}
			break;
		case R.id.register_phone:
			if (edit_yzm.getText().toString().trim().isEmpty()) {
				Toast.makeText(mContext, "验证码为空", Toast.LENGTH_LONG).show();
			} else if (checkPhone() && checkPassword()) {
				setPayPwd(setPayPwdUrl);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 手机号码验证
	 */
	private Boolean checkPhone() {
		// Only the length and the first character are checked: "13800000000" passes, while a
		// 10-digit number fails the length test. Other characters are not validated.
		Boolean result = true;
		String phone = edit_user.getText().toString();
		// A phone field holding only whitespace counts as empty.
		if (phone == null || "".equals(phone) || "".equals(phone.trim())) {
			result = false;
			Toast.makeText(getApplicationContext(), "请输入手机号码",
                    Toast.LENGTH_LONG).show();
		} else if (phone.length() != 11 || !phone.startsWith("1")) {
			result = false;
			Toast.makeText(getApplicationContext(), "手机号码格式不对",
                    Toast.LENGTH_LONG).show();
		}
		return result;
	}
	/**
	 * 密码验证
	 */
	private boolean checkPassword() {
		// Rules apply in this order: not blank, no spaces, 6 to 20 characters, not equal to the
		// phone. For example "abc 123" fails on the space before its length is checked.
		boolean result = true;
		String password = edit_pwd.getText().toString();
		if (password == null || "".equals(password) || "".equals(password.trim())) {
			result = false;
			Toast.makeText(getApplicationContext(), "请输入密码",Toast.LENGTH_LONG).show();
		} else if (password.contains(" ")) {
			result = false;
			Toast.makeText(getApplicationContext(), "密码不能包含空格",
                    Toast.LENGTH_LONG).show();
		} else if (password.length() < 6 || password.length() > 20) {
			result = false;
			Toast.makeText(getApplicationContext(), "密码长度为6-20字符",
                    Toast.LENGTH_LONG).show();
		}else if (edit_user.getText().toString().equals(password.trim())) {
			result = false;
			Toast.makeText(getApplicationContext(), "密码不能跟手号一致,请重新输入",
                    Toast.LENGTH_LONG).show();
		}
		return result;
	}
	public void getCode(String url) {
		String phone = edit_user.getText().toString();
		// The button is disabled and the countdown starts before the request is sent, so repeated
		// taps cannot send more requests while the countdown runs.
		btn_getYzm.setEnabled(false);
		btn_getYzm.setBackgroundResource(R.drawable.daojishi);
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With time at 60, the first tick at delay 0 shows 60. Later ticks show 59
						// down to 1. The 61st tick, about 60 seconds later, sees 0, restores the
						// button and cancels the task.
						if (time <= 0) {
							btn_getYzm.setEnabled(true);
							btn_getYzm.setBackgroundResource(R.drawable.btn_yangzhengma_selector);
							btn_getYzm.setTextColor(Color.parseColor("#454545"));
							btn_getYzm.setText("获取验证码");
							// Cancels only this task; the shared timer stays usable for later
							// countdowns.
							task.cancel();
						} else {
							btn_getYzm.setText(time+"秒后重试");
							btn_getYzm.setTextColor(Color.rgb(125, 125, 125));
							
						}
						// Runs after both branches, so time ends at -1 once the countdown
						// finishes.
						time--;
					}
				});
			}
		};
		// Reset before scheduling, so a new countdown always starts from 60 even after an earlier
		// one left time at -1.
		time=60;
		timer.schedule(task, 0, 1000);		
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
		JSONObject json = new JSONObject();
		try {
			SharedPreferences spfs = getSharedPreferences("db",
                    MODE_PRIVATE);
            // Falls back to an empty string when no session has been saved.
            String session_id = spfs.getString("session_id", "");
			json.put("phone", phone);
			json.put("session_id", session_id);
			// Tags the SMS request with this reset flow.
			json.put("action", "forgetpaypw");
			try {
				HttpEntity httpEntity = new StringEntity(json.toString(),"UTF-8");
				try {
					client.post(this,url,httpEntity,"application/json",new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {	
							super.onSuccess(statusCode, headers, response);
							// This endpoint reports success as the string "true"; the setPayPwd
							// endpoint uses the integer 0 instead.
							if (statusCode==200) {
								try {
									String success = response.getString("success");
									String message = response.getString("message");
									if (success.equals("true")) {
										Toast.makeText(ForgetPayPw.this,"验证码正在获取中，请注意查收", Toast.LENGTH_LONG).show();
									} else {
										// Only re-enables the button; the countdown keeps running
										// and keeps rewriting its text and colour until it ends.
										btn_getYzm.setEnabled(true);
										Toast.makeText(ForgetPayPw.this,message,Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(mContext,"服务器MM和程序员GG私奔去了，万家感觉萌萌哒"+statusCode, Toast.LENGTH_LONG).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								java.lang.Throwable throwable,
								org.json.JSONObject errorResponse){
							// Both failure overloads only defer to the base handler, so a failed
							// request shows no message and the button stays disabled until the
							// countdown ends.
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString,
								java.lang.Throwable throwable){
							super.onFailure(statusCode, headers, responseString, throwable);
						}
					});
				} catch (Exception e) {
						
				}
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setPayPwd(String url) {
		String phone = edit_user.getText().toString();
		String password = edit_pwd.getText().toString();
		String yzm = edit_yzm.getText().toString();
		edit_user.getText().toString();
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
		JSONObject json = new JSONObject();
		try {
			SharedPreferences spfs = getSharedPreferences("db",
                    MODE_PRIVATE);
			String session_id = spfs.getString("session_id", "");
			json.put("tel", phone);
			json.put("pay_password", password);
			// Sends the device UUID built by getMyUUID as "dev".
			json.put("dev", getMyUUID());
			json.put("code", yzm);
			json.put("session_id", session_id);
			try {
				HttpEntity httpEntity = new StringEntity(json.toString(),"UTF-8");
				try {
					client.post(this,url,httpEntity,"application/json",new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {	
							super.onSuccess(statusCode, headers, response);
							if (statusCode==200) {
								try {
									// getInt throws if "success" is missing or not numeric; the
									// catch below only prints the trace.
									int success = response.getInt("success");
									String message = response.getString("message");
									// A status of 0 means the password was set. The code opens the
									// main tab screen and finishes this activity so that Back does
									// not return here.
									if (success == 0) {
										Toast.makeText(ForgetPayPw.this,message, Toast.LENGTH_LONG).show();
										Intent intent = new Intent(ForgetPayPw.this,MainTabActivity.class);
										startActivity(intent);
										Toast.makeText(ForgetPayPw.this,message, Toast.LENGTH_LONG).show();
										finish();
									} else {
										Toast.makeText(ForgetPayPw.this,message, Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(ForgetPayPw.this,"服务器MM和程序员GG私奔去了，万家感觉萌萌哒"+statusCode, Toast.LENGTH_LONG).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString,
								java.lang.Throwable throwable){
							super.onFailure(statusCode, headers, responseString, throwable);
						}
					});
				} catch (Exception e) {
						
				}
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 /**
	  * Set in onCreate and read in onDestroy for unregistering.
	  */
	 GetSmsContent content;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer registered in onCreate, so it stops receiving SMS changes once
		// the activity is destroyed.
		ForgetPayPw.this.getContentResolver().unregisterContentObserver(content );
	}
	/**
	 * Builds a UUID from three identifiers. The ANDROID_ID hash fills the most-significant half.
	 * In the least-significant half, the device ID hash is shifted left 32 bits and ORed with the
	 * SIM serial hash. Prefixing "" turns a null value into the text "null", so hashCode always
	 * has a string to work on.
	 */
	private String getMyUUID(){
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new java.util.UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		Log.d("debug", "uuid="+deviceId);
		return deviceId;
	}
	
}
