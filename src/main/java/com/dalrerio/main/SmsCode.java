/*
 * Shared helpers for the code-entry screens. checkPhone validates a number and shows a toast on
 * failure. send disables the given button, runs a 60-second countdown on it, and posts the phone
 * and the code's purpose to the SMS service. The caller keeps the returned timer and cancels it
 * when its screen is destroyed.
 */
package com.dalrerio.main;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码按钮：检查手机号码，向手机发送短信验证码，60秒后可重发
 */
class SmsCode {

    /**
     * 检查手机号码：不为空，11位，以1开头
     */
    static boolean checkPhone(Context context, String phone) {
        // The empty check trims, but the length check does not, so "13800001234" with a trailing
        // space is 12 characters and fails as a bad format.
        if (phone.trim().length() == 0) {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the length and the leading 1 are checked; the other ten characters are not checked
        // to be digits.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            Toast.makeText(context, "手机号码格式不对", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * @param action 验证码的用途，如 "login"
     * @return 重发倒计时，界面关闭时取消
     */
    static CountDownTimer send(final Context context, final TextView button, String phone, String action) {
        // Disabled before the request, so repeated taps cannot send twice; only onFinish
        // re-enables it, so a failed request still waits out the full 60 seconds.
        button.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 59400 ms left shows "59秒后重发".
                button.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText("获取验证码");
            }
        }.start();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("action", action);
            // Posted after the timer starts; the reply only produces a toast and does not stop or
            // reset the countdown.
            HttpUtil.getAsyncHttpClient().post(context, "https://app.shop.example/index.php/Sms/Verification",
                    new StringEntity(json.toString(), "UTF-8"), "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Toast.makeText(context, response.optString("message"), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned already started, so the caller only needs to cancel it.
        return timer;
    }
}
