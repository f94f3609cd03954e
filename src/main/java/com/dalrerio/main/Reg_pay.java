/*
 * Lets the signed-in user set a first payment password or change an existing one. onCreate reads
 * from the user info whether a payment password already exists. That flag picks the screen layout
 * in InitUI and later decides whether the old password goes into the request. Submit runs
 * checkPassword, which applies local rules and then checkSamePwd. Only if both pass does setPayPwd
 * post the JSON body and close the screen on a success reply. An SMS content observer is
 * registered in onCreate and released in onDestroy.
 */
package com.dalrerio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg_pay extends Activity implements View.OnClickListener,View.OnFocusChangeListener{
	protected Context mContext;
	private EditText edit_user,edit_pwd,edit_yzm, etConfirmPwd, etOldPayPwd;
	private Button btn_getYzm,register_commit, btShowConfirmPwd,show_password, btShowOldPwd;
	private View layout_yzm, layout_oldpassword;
	private Button mForgotPwd;
	private LinearLayout llback;
	private LinearLayout ll;
	/**
	 * Kept as a field so onDestroy can unregister the same observer instance that onCreate
	 * registered.
	 */
	GetSmsContent content;
	private boolean isHasPayPwd;
	/**
	 * Each show flag means that the next tap on its button reveals the field's text and sets the
	 * hide label; false means the next tap masks it again and sets the show label.
	 */
	private boolean showPassword =true;
	private boolean showConfirmPwd =true;
	private boolean showOldPwd =true;
	private LinearLayout llConfrimPwd;
	private TextView tvNotice;
	private TextView tvPayPwdTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_pay);
		// Must be read before InitUI, because InitUI branches on this flag to pick the layout.
		isHasPayPwd  = DeviceUtil.getUserInfo().isHasPayPwd();
		InitUI();
		// Created after InitUI because it receives edit_yzm, which is still null until InitUI
		// looks it up.
		content=new GetSmsContent(this,new Handler(),edit_yzm);
		// With notifyForDescendants set to true, changes under any sub-URI of the SMS provider
		// also reach the observer.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	};

	private void InitUI() {
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setOnClickListener(this);
		tvNotice= (TextView) findViewById(R.id.tv_toast);
		edit_pwd=(EditText)findViewById(R.id.pay_phone_pwd);
		edit_pwd.setOnFocusChangeListener(this);
		edit_yzm=(EditText)findViewById(R.id.edit_pay_phone_yzm);
		btn_getYzm=(Button)findViewById(R.id.btn_pay_getphone_yzm);
		show_password=(Button)findViewById(R.id.btn_pay_show_password);
		etConfirmPwd= (EditText) findViewById(R.id.et_pay_confirm_pwd);
		btShowConfirmPwd= (Button) findViewById(R.id.btn_pay_show_confirm_pwd);
		etOldPayPwd= (EditText) findViewById(R.id.pay_phone_oldpwd);
		etOldPayPwd.setOnFocusChangeListener(this);
		llback=(LinearLayout)findViewById(R.id.ll_back);
		llback.setOnClickListener(this);
		register_commit=(Button)findViewById(R.id.pay_phone);
		layout_yzm=(View) findViewById(R.id.layout_yzm);
		layout_oldpassword=(View) findViewById(R.id.layout_oldpassword);
		mForgotPwd= (Button) findViewById(R.id.pay_rechange);
		llConfrimPwd= (LinearLayout) findViewById(R.id.layout_confirm_pwd);
		tvPayPwdTitle= (TextView) findViewById(R.id.tv_pay_pwd_title);
		btShowOldPwd= (Button) findViewById(R.id.btn_pay_show_oldpassword);
		// Change mode: the old-password row keeps its layout visibility, the verification-code row
		// is hidden, and only in this mode does the forgot-password button get a click listener.
		if(isHasPayPwd){
			tvPayPwdTitle.setText("修改支付密码");
			layout_yzm.setVisibility(View.GONE);
			llConfrimPwd.setVisibility(View.VISIBLE);
			mForgotPwd.setOnClickListener(this);

		}
		else{
			// Set mode hides the old-password row and the forgot button and shows the notice text,
			// so the user enters only the new password and its confirmation.
			tvPayPwdTitle.setText("设置支付密码");
			layout_yzm.setEnabled(false);
			layout_oldpassword.setEnabled(false);
			layout_yzm.setVisibility(View.GONE);
			llConfrimPwd.setVisibility(View.VISIBLE);
			layout_oldpassword.setVisibility(View.GONE);
			mForgotPwd.setVisibility(View.GONE);
			tvNotice.setVisibility(View.VISIBLE);
		}

		// These listeners are wired in both modes, including the old-password toggle whose row is
		// hidden in set mode.
		register_commit.setOnClickListener(this);
		btn_getYzm.setOnClickListener(this);
		btShowConfirmPwd.setOnClickListener(this);
		btShowOldPwd.setOnClickListener(this);
		show_password.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// Tapping the background layout hides the soft keyboard.
		case R.id.ll:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			break;
		case R.id.btn_pay_show_oldpassword:
			// Every toggle follows the same pattern: flip the flag, swap the label, change the
			// transformation method, and then move the cursor back to the end of the text.
			if(showOldPwd){
				showOldPwd = !showOldPwd;
				btShowOldPwd.setText("隐藏");
				etOldPayPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				etOldPayPwd.setSelection(etOldPayPwd.getText().toString().length());
			}else{
				showOldPwd = !showOldPwd;
				btShowOldPwd.setText("显示");
				etOldPayPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				etOldPayPwd.setSelection(etOldPayPwd.getText().toString().length());
			}
			break;
		case R.id.btn_pay_show_password:
			if(showPassword){
				showPassword = !showPassword;
				show_password.setText("隐藏");
				edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edit_pwd.setSelection(edit_pwd.getText().toString().length());
			}else{
				showPassword = !showPassword;
				show_password.setText("显示");
				edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edit_pwd.setSelection(edit_pwd.getText().toString().length());
			}
			break;
		case R.id.btn_pay_show_confirm_pwd:
			if(showConfirmPwd){
				showConfirmPwd = !showConfirmPwd;
				btShowConfirmPwd.setText("隐藏");
				etConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				etConfirmPwd.setSelection(etConfirmPwd.getText().toString().length());
			}else{
				showConfirmPwd = !showConfirmPwd;
				btShowConfirmPwd.setText("显示");
				etConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				etConfirmPwd.setSelection(etConfirmPwd.getText().toString().length());
			}
			break;
		// Only the new-password field goes through the rules. The confirm field is compared only
		// for equality, and the old password is not checked locally.
		case R.id.pay_phone:
			boolean checkPwdResult =checkPassword(edit_pwd);
			if(checkPwdResult)
				setPayPwd();
			break;
		case R.id.pay_rechange:
			// Finishing after starting ForgetPayPw means that going back from that screen does not
			// return here.
			Intent phone=new Intent(Reg_pay.this, ForgetPayPw.class);
			startActivity(phone);
			finish();
			break;
		default:
			break;
		}
	}

	/**密码校验**/
	private boolean checkPassword(TextView textView) {
		// The rules are checked in order, and only the first one that fails shows a toast. For
		// example, "abc 123" gets the no-spaces message, "abc12" gets the length message, and a
		// password that passes all rules still fails if the confirm field differs.
		boolean isCorrect = false;
		String realPassword = textView.getText().toString();
		// Input made only of spaces, such as "   ", fails the trim test and gets the
		// enter-password toast, not the no-spaces toast.
		if(realPassword != null && !"".equals(realPassword) && !"".equals(realPassword.trim())){
			if(realPassword.contains(" "))
				Toast.makeText(this, "密码不能包含空格", Toast.LENGTH_SHORT).show();
			else if(realPassword.length() < 6 || realPassword.length() >20)
				Toast.makeText(this, "密码长度为6-20字符", Toast.LENGTH_SHORT).show();
			else if(!DateUtils.isPassword(realPassword)){
				Toast.makeText(this, "密码大于6位，并仅允许字母及数字组合！", Toast.LENGTH_SHORT).show();
			}else
				isCorrect= checkSamePwd();
		}else{
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}

		return isCorrect;
	}

	/**
	 * The match is exact and case-sensitive, and neither field is trimmed, so "abc123" and "abc123
	 * " do not match.
	 */
	private boolean checkSamePwd() {
		String pwd1= edit_pwd.getText().toString();
		String pwd2= etConfirmPwd.getText().toString();
		boolean isCorrect= false;
		if(pwd1.equals(pwd2))
			isCorrect= true;
		else
		{
			Toast.makeText(this, "输入密码不相同，请检查密码", Toast.LENGTH_SHORT).show();
		}
		return isCorrect;
	}

	/** 设置支付密码 */
	public void setPayPwd() {
		// Builds a JSON body with pay_password and session_id, plus old_password in change mode.
		// It posts the body as UTF-8 application/json, and the reply is handled later on the
		// handler callbacks.
		String pwd = edit_pwd.getText().toString();
		AsyncHttpClient httpClient=HttpUtil.getAsyncHttpClient();
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("pay_password", pwd);
			jsonParams.put("session_id", DeviceUtil.getSessionId());
			if(isHasPayPwd)
				jsonParams.put("old_password", etOldPayPwd.getText().toString());
			HttpEntity entity = new StringEntity(jsonParams.toString(),"UTF-8");
			httpClient.post(this, "https://app.shop.example/index.php/User/setPayPWD", entity, "application/json", new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					super.onSuccess(statusCode, headers, json);
					if(statusCode == 200){
						// A success field of 0 counts as success; optInt also returns 0 when the
						// key is missing.
						boolean success = json.optInt("success") == 0;
						String msgStr = json.optString("message");
						if(msgStr == null)
							msgStr = "";
						if(success){

							Toast.makeText(Reg_pay.this, msgStr, Toast.LENGTH_LONG).show();
							// The screen closes only on success; on failure it stays open so the
							// user can edit and resubmit.
							Reg_pay.this.finish();
						}else{
							Toast.makeText(Reg_pay.this, "密码修改失败"+msgStr, Toast.LENGTH_LONG).show();
						}
					}else {
						// A status other than 200 that still reaches onSuccess shows a toast that
						// includes the code.
						Toast.makeText(Reg_pay.this, "服务器MM和程序员GG私奔去了，万家感觉萌萌哒"+statusCode, Toast.LENGTH_LONG).show();
					}

				}

				// Failure only calls the superclass, so no message is shown to the user here.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back closes the screen at once and returns true to consume the key.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(content);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus, the field's hint is saved in its tag and then cleared. On losing focus, the
		// hint is put back from that tag, which relies on the field having gained focus first.
		switch (v.getId()) {
		case R.id.pay_phone_pwd:
			if (hasFocus) {
				String hintAccount=edit_pwd.getHint().toString();
				edit_pwd.setTag(hintAccount);
				edit_pwd.setHint("");
			} else {
				String hintAccount=edit_pwd.getTag().toString();
				edit_pwd.setHint(hintAccount);
			}
			break;
		case R.id.pay_phone_oldpwd:
			if (hasFocus) {
				String hintAccount=etOldPayPwd.getHint().toString();
				etOldPayPwd.setTag(hintAccount);
				etOldPayPwd.setHint("");
			} else {
				String hintAccount=etOldPayPwd.getTag().toString();
				etOldPayPwd.setHint(hintAccount);
			}
			break;

		default:
			break;
		}
		
	}
}
