/*
 * Signs a user in with an account name and a password. onClick dispatches taps. A tap on the
 * background hides the keyboard. The register link asks for confirmation before opening
 * UserRegister. The login button validates both fields, shows a progress dialog and calls Login,
 * which delegates to DeviceUtil.login. The callback dismisses the dialog and routes on status: 0
 * opens the main tab screen, -20 opens LoginVerify, and any other status shows the server message.
 * onDestroy dismisses the dialog if it is still up.
 */
package com.dalrerio.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ApplicationConfig;

import com.dalrerio.R;
import com.dalrerio.base.BaseActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.Util;

import org.json.JSONObject;

/**
 * 用户名登录
 */
public class LoginByName extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Shown just before Login runs and dismissed in both callbacks and in onDestroy.
	 */
	private ProgressDialog loginProgress;
	/**
	 * Trimmed input captured when login is tapped. The callback reads it later to fill the extras
	 * for LoginVerify.
	 */
	private String userName;
	private String pwd;
    private EditText etUserAccount;
    private EditText etUserPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_by_name);
		init();
	}

	private void init() {
		loginProgress = new ProgressDialog(this);
        loginProgress.setMessage("正在登陆。。。");

        RelativeLayout rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        rlLogin.setOnClickListener(this);

        etUserAccount = (EditText) findViewById(R.id.et_user_account);
        etUserAccount.setOnFocusChangeListener(this);
        etUserPwd = (EditText) findViewById(R.id.et_user_pwd);
        etUserPwd.setOnFocusChangeListener(this);

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        TextView tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tvForgetPwd.setOnClickListener(this);

        TextView tvLoginByTel = (TextView) findViewById(R.id.tv_login_by_tel);
        tvLoginByTel.setOnClickListener(this);

        LinearLayout llRegister = (LinearLayout) findViewById(R.id.ll_register);
        llRegister.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the root layout hides the soft keyboard.
		case R.id.rl_login:
			Util.hideInputBox(v);
			break;
            // The negative button only closes the dialog and leaves the user on this screen. The
            // positive button opens registration and finishes this activity.
            case R.id.ll_register:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("若已在网吧注册过万家，请直接登陆，请勿重复注册。")
                        .setNegativeButton("立即登陆", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setPositiveButton("手机注册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                startActivity(new Intent(LoginByName.this, UserRegister.class));
                                LoginByName.this.finish();
                            }
                        }).create().show();
                break;
		case R.id.btn_login:
			// Both values are trimmed, so leading and trailing spaces never reach the login
			// request.
			userName = etUserAccount.getText().toString().trim();// 用户名
			pwd = etUserPwd.getText().toString().trim();// 密码
			if (!Util.checkUserName(userName)) {
				Toast.makeText(ApplicationConfig.getInstance(), "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Util.checkUserPwd(pwd)){
				Toast.makeText(ApplicationConfig.getInstance(), "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Shown before Login starts, so the dialog covers the whole request.
			loginProgress.show();
			Login();
			break;
		// Phone login opens without finishing this screen, so Back returns here; the
		// forgot-password path below finishes it.
		case R.id.tv_login_by_tel:
			startActivity(new Intent(this,LoginByTel.class));
			break;
		case R.id.tv_forget_pwd:// 忘记密码
			startActivity(new Intent(this, ForgetPassword.class));
			finish();
			break;
		default:
			break;
		}
	}

    /**
     * 登录
     */
    private void Login(){
        DeviceUtil.login(this,userName, pwd, null, false, new DeviceUtil.UserLoginInterface() {
            @Override
            public void onSuccess(int status, JSONObject response) {
                if (loginProgress != null) {
                    loginProgress.dismiss();
                }

                String message = response.optString("message");
                switch (status){
                    // Status 0 means signed in: open the main tab screen and close this one.
                    case 0:
                    {
                        startActivity(new Intent(LoginByName.this, MainTabActivity.class));
                        LoginByName.this.finish();
                    }
                    break;
                    // Forwards the typed name, the password and the tel from the response as
                    // extras named username, password and tel, then finishes this screen.
                    case -20: {
                            //设备重复登录验证
                            Intent intent = new Intent();
                            intent.setClass(LoginByName.this,LoginVerify.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("username",userName);
                            mBundle.putString("password",pwd);
                            mBundle.putString("tel",response.optString("tel"));
                            intent.putExtras(mBundle);
                            startActivity(intent);
                            finish();
                    }
                        break;
                    // Any other status shows the server's message, or an empty string if it sent
                    // none.
                    default:
                        Toast.makeText(ApplicationConfig.getInstance(),message,Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(String msg) {
                if (loginProgress != null) {
                    loginProgress.dismiss();
                }
                // An empty failure message is replaced with a generic retry prompt.
                if (msg.equals("") || msg.length() == 0) {
                    msg = "登录失败,请重新登录";
                }
                Toast.makeText(LoginByName.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field passes its own current hint and its focus state to Util.inputHint.
		switch (v.getId()) {
		case R.id.et_user_account:
			Util.inputHint(hasFocus, etUserAccount.getHint().toString(), etUserAccount);
			break;
		case R.id.et_user_pwd:
			Util.inputHint(hasFocus, etUserPwd.getHint().toString(), etUserPwd);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it is not left showing after the activity is destroyed.
		if (loginProgress != null) {
			loginProgress.dismiss();
		}
	}

}
