/*
 * Lets the user set a new payment password after proving phone ownership with an SMS code. Tapping
 * the code label checks the phone, posts a code request and starts a 60-second countdown thread;
 * each tick goes to `handler`, which updates the label on the main thread and re-enables it at
 * zero. A content observer on the SMS provider is registered in onCreate and removed in onDestroy,
 * and it is handed the code field. Submitting checks the password, then the code, then posts
 * phone, code, new password, a device-derived UUID and the session id. If the server returns
 * success 0, the screen closes.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.main.GetSmsContent;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSafeForgetPayPwd extends Activity implements OnClickListener, OnFocusChangeListener {
	private EditText etTelPhone;
	private EditText etVerification;
	private EditText etNewPayPwd;
	private TextView tvVerification;
	/**
	 * Seconds left in the resend countdown. The countdown thread decrements it, and getCode's
	 * failure callback overwrites it with 10.
	 */
	private int index;
	private static final int WAIT_TIME = 60;
	GetSmsContent content;
	/**
	 * The default constructor binds to the looper of the thread that builds the Activity, the main
	 * thread, so label changes sent from the countdown thread run there. A nonzero arg1 shows the
	 * remaining seconds. A zero arg1 restores the label's text, color, background and
	 * clickability.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				tvVerification.setText(index + "秒后重发");
			} else {
				tvVerification.setText("获取验证码");
				tvVerification.setTextColor(Color.WHITE);
				tvVerification.setBackgroundResource(R.drawable.btn_verification);
				tvVerification.setClickable(true);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_safe_forget_pay_pwd);
		initView();
		// Registered with notifyForDescendants true, so changes under any SMS URI reach the
		// observer. Unregistered in onDestroy.
		content = new GetSmsContent(PersonSafeForgetPayPwd.this, new Handler(), etVerification);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

	}

	private void initView() {
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		etTelPhone = (EditText) findViewById(R.id.et_user_tel);
		etTelPhone.setOnFocusChangeListener(this);
		etVerification = (EditText) findViewById(R.id.et_verification);
		etVerification.setOnFocusChangeListener(this);
		etNewPayPwd = (EditText) findViewById(R.id.et_new_pwd);
		etNewPayPwd.setOnFocusChangeListener(this);
		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(this);
		CompoundButton cb1 = (CompoundButton) findViewById(R.id.sb_1);
		cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etNewPayPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Changing the transformation method can move the cursor, so it is put back at
					// the end of the text in both branches.
					etNewPayPwd.setSelection(etNewPayPwd.getText().toString().length());
				} else {
					etNewPayPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					etNewPayPwd.setSelection(etNewPayPwd.getText().toString().length());
				}
			}
		});
		tvVerification = (TextView) findViewById(R.id.tv_verification);
		tvVerification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
			break;
			case R.id.tv_verification:
				final String tel;
				String getCodeURL = "https://api.shop.example/index.php/Sms/Verification";
				tel = etTelPhone.getText().toString();
				// The countdown starts as soon as the request is sent, without waiting for the
				// reply. An invalid phone only shows checkPhone's toast.
				if (checkPhone(tel)) {
					getCode(getCodeURL, tel);
					setVerificationState();
				}
			break;
			case R.id.btn_commit:
				final String verification = etVerification.getText().toString();
				final String userTel = etTelPhone.getText().toString();
				final String password = etNewPayPwd.getText().toString();
				String setPwdUrl = "https://api.shop.example/index.php/User/setPayPWD";
				// The password is checked before the code, so a bad password's toast takes
				// precedence. The break below leaves the switch without sending anything. The
				// phone field is sent as typed, without checkPhone.
				if (checkPassword(password)) {
					if ((verification.length() == 0) || (verification.equals(""))) {
						Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
						break;
					}
					resetPayPwd(setPwdUrl, userTel, verification, password);
				}
			break;
		}
	}

	// 检查密码是否符合要求
	private boolean checkPassword(String password) {
		// Checks run in order and the first failure gives its toast. For example, "12345" passes
		// the empty and space checks but fails on length (5 < 6). A 6–20 character password equal
		// to the phone field's text is also refused.
		boolean valid = false;
		if (((password == null) || "".equals(password)) || "".equals(password.trim())) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (password.contains(" ")) {
			Toast.makeText(getApplicationContext(), "密码不能包含空格", Toast.LENGTH_SHORT).show();
		} else if ((password.length() < 6) || (password.length() > 20)) {
			Toast.makeText(getApplicationContext(), "密码长度为6-20字符", Toast.LENGTH_SHORT).show();
		} else if (etTelPhone.getText().toString().equals(password.trim())) {
			Toast.makeText(getApplicationContext(), "密码不能跟手机号一致,请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Only the length (11) and the leading "1" are checked. Emptiness is tested first so an empty
	 * field gets its own message.
	 */
	private Boolean checkPhone(String tel) {
		if (((tel.length() == 0) || "".equals(tel)) || "".equals(tel.trim())) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if ((tel.length() == 11) && (tel.startsWith("1"))) {
				return true;
			} else {
				Toast.makeText(getApplicationContext(), "手机号码格式不对", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	/**
	 * Sends phone, session id and a fixed action tag as a UTF-8 JSON body. The server's message is
	 * shown as a toast.
	 */
	public void getCode(String url, String tel) {
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
		JSONObject json = new JSONObject();
		try {
			json.put("phone", tel);
			json.put("session_id", DeviceUtil.getSessionId());
			json.put("action", "forgetpaypw");
			HttpEntity httpEntity;
			try {
				httpEntity = new StringEntity(json.toString(), "UTF-8");
				try {
					client.post(this, url, httpEntity, "application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (statusCode == 200) {
								String message = response.optString("message");
								// When the message equals this gateway error text, the response's
								// "reason" field is shown instead.
								if (message.equals("短信网关错误.")) {
									message = response.optString("reason");
								}
								Toast.makeText(PersonSafeForgetPayPwd.this, message, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PersonSafeForgetPayPwd.this, "服务器MM和程序员GG私奔去了，万家感觉萌萌哒", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Toast.makeText(PersonSafeForgetPayPwd.this, "请检查网络状态", Toast.LENGTH_SHORT).show();
							// The running countdown picks up this value, so after a network
							// failure the label unlocks about ten seconds later instead of at the
							// end of the full minute.
							index = 10;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setVerificationState() {
		// `index` is set before the thread starts, so the loop's first check sees 60. Each second
		// the thread decrements it and posts the new value, and the loop stops once it reads 0.
		index = WAIT_TIME;
		tvVerification.setBackgroundResource(R.drawable.btn_verification_pre);
		tvVerification.setClickable(false);
		tvVerification.setTextColor(0xffc5e6fc);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (index != 0) {
					try {
						Thread.sleep(1000);
						index--;
						// arg1 carries the count after the decrement. The last message carries 0,
						// which triggers the handler's reset branch.
						Message message = new Message();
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
	 * Posts the reset request. A success of 0 shows the server message and finishes the Activity;
	 * any other value only shows the message.
	 */
	public void resetPayPwd(String url, String tel, String verification, String password) {
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
		JSONObject json = new JSONObject();
		try {
			json.put("tel", tel);
			json.put("pay_password", password);
			json.put("dev", getMyUUID());
			json.put("code", verification);
			json.put("session_id", DeviceUtil.getSessionId());
			HttpEntity httpEntity;
			try {
				httpEntity = new StringEntity(json.toString(), "UTF-8");

				try {
					client.post(this, url, httpEntity, "application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (statusCode == 200) {
								try {
									// getInt and getString throw when a key is missing. The catch
									// below swallows that, so such a reply shows nothing.
									int success = response.getInt("success");
									String message = response.getString("message");
									if (success == 0) {
										Toast.makeText(PersonSafeForgetPayPwd.this, message, Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(PersonSafeForgetPayPwd.this, message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(PersonSafeForgetPayPwd.this, "服务器MM和程序员GG私奔去了，万家感觉萌萌哒" + statusCode, Toast.LENGTH_SHORT).show();

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the observer registered in onCreate.
		getContentResolver().unregisterContentObserver(content);
	}

	// 获取设备UUID
	private String getMyUUID() {
		// Builds a UUID from hashes of three device values. The ANDROID_ID hash fills the most
		// significant 64 bits; the device id hash, shifted left by 32, is OR-ed with the SIM
		// serial hash for the least significant bits. Prefixing with "" turns a null value into
		// "null", so hashCode is never called on null.
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		Log.d("debug", "uuid=" + uniqueId);
		return uniqueId;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus, a field's hint is saved in its tag and cleared. On losing focus, the
		// hint is read back from the tag, which relies on the earlier focus gain having set it.
		String hintAccount;
		switch (v.getId()) {
			case R.id.et_user_tel:
				if (hasFocus) {
					hintAccount = etTelPhone.getHint().toString();
					etTelPhone.setTag(hintAccount);
					etTelPhone.setHint("");
				} else {
					hintAccount = etTelPhone.getTag().toString();
					etTelPhone.setHint(hintAccount);
				}
			break;

			case R.id.et_new_pwd:
				if (hasFocus) {
					hintAccount = etNewPayPwd.getHint().toString();
					etNewPayPwd.setTag(hintAccount);
					etNewPayPwd.setHint("");
				} else {
					hintAccount = etNewPayPwd.getTag().toString();
					etNewPayPwd.setHint(hintAccount);
				}
			break;
			case R.id.et_verification:
				if (hasFocus) {
					hintAccount = etVerification.getHint().toString();
					etVerification.setTag(hintAccount);
					etVerification.setHint("");
				} else {
					hintAccount = etVerification.getTag().toString();
					etVerification.setHint(hintAccount);
				}
			break;
		}
	}
}
