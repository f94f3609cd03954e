/*
 * Shows an order read from a scanned code and pays it with the payment password the user enters.
 * The "scanResult" extra is JSON text. onCreate parses it to fill the amount, order and
 * description views, and HttpTask parses it again on a background thread to build the payment
 * request. HttpTask wraps the raw server reply together with an "act" marker so that onPostExecute
 * can tell a BUY order from any other type. Leaving the screen always returns to MainTabActivity,
 * sometimes with a "tag" extra. The back key needs two presses within two seconds.
 */
package com.dalrerio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DialogUtils;
import app.util.GetNetData;

import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ScanPay extends Activity {
	private LinearLayout scanpay;
	private ImageView back;
	private TextView tv_top_title;
	private Button pay_button;
	private TextView title_txt;
	private TextView money_rmb;
	private TextView money_wj;
	private LinearLayout llBack;
	private TextView order_number_number;
	private TextView order_number_id;
	private EditText pay_input;
	/**
	 * Time of the last back-key prompt; starting at 0 means the first back press always shows the
	 * prompt.
	 */
	private long exitTime = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the main thread's StrictMode policy before the layout loads; penaltyLog only logs
		// violations and does not crash.
		closeStrictMode();
		setContentView(R.layout.scanpay);
		scanpay = (LinearLayout) findViewById(R.id.scanpay);
		back=(ImageView) findViewById(R.id.iv_back);
		tv_top_title =(TextView) findViewById(R.id.tv_top_title);
		pay_button = (Button) findViewById(R.id.pay_button);
		tv_top_title.setText("确认交易");
		title_txt = (TextView) findViewById(R.id.title_txt);
		money_rmb = (TextView) findViewById(R.id.money_rmb);
		money_wj = (TextView) findViewById(R.id.money_wj);
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		// The back arrow opens MainTabActivity without a tag extra and then closes this screen.
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanPay.this,MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		});
		order_number_number = (TextView) findViewById(R.id.order_number_number);
		order_number_id = (TextView) findViewById(R.id.order_number_id);
		pay_input = (EditText)findViewById(R.id.pay_input);
		Intent intent = getIntent();
		String scanResult = intent.getStringExtra("scanResult");
		try {
			// Any missing key throws and jumps to the catch, so views set before the failing key
			// keep their new text and the rest stay as the layout left them.
			JSONObject scanResult_obj = new JSONObject(scanResult);
			// The price shown is AMOUNT times 0.5 as a double, so AMOUNT 100 shows "¥50.0" and
			// AMOUNT 3 shows "¥1.5". The next line shows the raw AMOUNT as points.
			money_rmb.setText("¥"+(scanResult_obj.getLong("AMOUNT")*0.5));
			money_wj.setText("(万家币"+scanResult_obj.getString("AMOUNT")+"点)");
			order_number_number.setText(scanResult_obj.getString("OID"));
			order_number_id.setText(scanResult_obj.getString("CAFE"));
			title_txt.setText(scanResult_obj.getString("DESC"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		pay_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only checks that at least one character was typed; doInBackground trims the
				// password before sending it.
				if(pay_input.length() != 0){
					HttpTask httpTask = new HttpTask();
					httpTask.execute();
				}else{
					Toast.makeText(getApplicationContext(), "请输入支付密码！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Touching the root layout hides the keyboard. It returns false when nothing has focus, so
		// the touch is not consumed.
		scanpay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View focused = getCurrentFocus();
				if (focused == null) {
					return false;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(focused.getWindowToken(),0);
			}
		});
		}
	
	/**
	 * A new instance is created for each attempt, both on tap and on retry, because an AsyncTask
	 * can be executed only once.
	 */
	class HttpTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			pay_input = (EditText)findViewById(R.id.pay_input);
			Intent intent = getIntent();
			String scanResult = intent.getStringExtra("scanResult");
			String uuid = intent.getStringExtra("uuid");
			String url = "https://pay.shop.example:1061/api/user.buy";
			JSONObject pay_obj = new JSONObject();
			// The session id comes from the private "db" preferences and falls back to an empty
			// string.
			String session_id = getSharedPreferences("db",Context.MODE_PRIVATE).getString("session_id", "");
			try {
				JSONObject scanResult_obj = new JSONObject(scanResult);
					// A BUY order also sends the uuid extra; any other TYPE sends the same fields
					// without it. If TYPE is missing, get throws and the task returns null.
					if(scanResult_obj.get("TYPE").equals("BUY")){
						String password = pay_input.getText().toString().trim();
						pay_obj.put("amount", scanResult_obj.getInt("AMOUNT"));
						pay_obj.put("order_id", scanResult_obj.getString("OID"));
						pay_obj.put("pay_password", password);
						pay_obj.put("session_id", session_id);
						pay_obj.put("uuid", uuid);
						
						String result = GetNetData.doPost(pay_obj, url);
						
						// onPostExecute receives only one string, so the raw reply is stored as
						// text under "result" and "act" records which branch ran: "1" for BUY, "2"
						// otherwise.
						JSONObject result_tmp = new JSONObject();
						result_tmp.put("result", result);
						result_tmp.put("act","1");
						return result_tmp.toString();
					}else{
						String password = pay_input.getText().toString().trim();
						pay_obj.put("amount", scanResult_obj.getInt("AMOUNT"));
						pay_obj.put("order_id", scanResult_obj.getString("OID"));
						pay_obj.put("pay_password", password);
						pay_obj.put("session_id", session_id);
						String result = GetNetData.doPost(pay_obj, url);
						
						JSONObject result_tmp = new JSONObject();
						result_tmp.put("result", result);
						result_tmp.put("act","2");
						return result_tmp.toString();
					}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// The progress dialog is dismissed in both branches of onPostExecute.
			dialog = ProgressDialog.show(ScanPay.this,getString(R.string.app_tip),getString(R.string.getting_ready));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 更新UI
			if(result == null){
				dialog.dismiss();
				AlertDialog.Builder cancel_dia = new AlertDialog.Builder(ScanPay.this);
				cancel_dia
				.setTitle("提示框")
				.setMessage("获得信息失败，是否重试？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							HttpTask httpTask = new HttpTask();
							httpTask.execute();
						}
					})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent myIntent = new Intent();
								myIntent.putExtra("tag","2");
								myIntent.setClass(ScanPay.this,MainTabActivity.class);
								startActivity(myIntent);
								ScanPay.this.finish();
							}
						}).show();
			}else{
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					Log.e("payresult", result);
					JSONObject jsoncheckup = new JSONObject(result);
					// The reply was stored as text, so it is parsed again here. Non-JSON text
					// throws and is caught, which leaves the screen open with no message.
					JSONObject jsoncheckup_tmp = new JSONObject(jsoncheckup.get("result").toString()); 
					// For act "1", success and failure both show the server message and go to the
					// main tab with tag "1". For act "2", only success leaves; on failure the
					// screen stays open so the password can be entered again.
					if(jsoncheckup.get("act").equals("1")){
						if(jsoncheckup_tmp.getInt("success") == 0){
							Toast.makeText(getApplicationContext(), jsoncheckup_tmp.getString("message"), Toast.LENGTH_SHORT).show();
							Intent myIntent = new Intent();
							myIntent.putExtra("tag","1");
							myIntent.setClass(ScanPay.this,MainTabActivity.class);
							startActivity(myIntent);
							ScanPay.this.finish();
						}else{
							Toast.makeText(getApplicationContext(), jsoncheckup_tmp.getString("message"), Toast.LENGTH_SHORT).show();
							Intent myIntent = new Intent();
							myIntent.putExtra("tag","1");
							myIntent.setClass(ScanPay.this,MainTabActivity.class);
							startActivity(myIntent);
							ScanPay.this.finish();
						}
					}else if(jsoncheckup.get("act").equals("2")){
						if(jsoncheckup_tmp.getInt("success") == 0){
							Toast.makeText(getApplicationContext(), jsoncheckup_tmp.getString("message"), Toast.LENGTH_SHORT).show();
							Intent myIntent = new Intent();
							myIntent.putExtra("tag","1");
							myIntent.setClass(ScanPay.this,MainTabActivity.class);
							startActivity(myIntent);
							ScanPay.this.finish();
						}else{
							Toast.makeText(getApplicationContext(), jsoncheckup_tmp.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = true;
		// Only ACTION_DOWN of the back key counts. With a prompt at t=0 ms, a press at t=1500
		// returns to the main tab, while a press at t=2500 prompts again and resets exitTime.
		if ((keyCode == KeyEvent.KEYCODE_BACK)  
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if((System.currentTimeMillis()-exitTime) > 2000){
				DialogUtils.showToast(this, "再按一次返回首页");
				exitTime = System.currentTimeMillis();
			}else{
				Intent intent = new Intent(ScanPay.this,MainTabActivity.class);//返回     
				startActivity(intent);
				ScanPay.this.finish();
			}
		}else{  
			ret = super.onKeyDown(keyCode, event);  
		}  
		return ret;
	}  
	
	
	/**
	 * Applies the policy to the calling thread, which is the main thread when called from
	 * onCreate.
	 */
	public static void closeStrictMode(){
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectAll()
		.penaltyLog()
		.build());
	}
}
