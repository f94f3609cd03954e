/*
 * First step of real-name certification: the user enters a name and an 18-character ID number,
 * which are checked locally and then by the server before step 2 opens. The next button runs
 * checkInputState and, only if that returns true, checkUserID. checkUserID posts the session id
 * and the ID number. A true success flag starts PersonSafeCertificationStep2 with the ID and name
 * as extras, while false shows the server's message. The activity joins ApplicationConfig's shared
 * activity list on create and leaves it on destroy.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSafeCertificationStep1 extends Activity implements View.OnClickListener {
    private Button btnNextStepCertification;
    private EditText etInputName;
    private EditText etInputID;
    /**
     * Success flag of the last ID check; written by the response callback and read only there.
     */
    private boolean isIDCorrect;
    private List<Activity> activities = ApplicationConfig.getActivities();
    private LinearLayout llBack;
    private LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        setContentView(R.layout.person_safe_centification_step1);
        init();
    }

    private void init() {
        btnNextStepCertification = (Button) findViewById(R.id.btn_next_step_certification);
        btnNextStepCertification.setOnClickListener(this);
        etInputName = (EditText) findViewById(R.id.et_input_name);
        etInputID = (EditText) findViewById(R.id.et_input_id);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        // Taps on the surrounding layout hide the soft keyboard through Util.hideInputBox.
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll:
                Util.hideInputBox(view);
                break;
            case R.id.btn_next_step_certification:
                if (checkInputState()) {
                    checkUserID();
                }

        }
    }

    //判断输入的信息是否正确且完整
    private boolean checkInputState() {
        boolean isCorrect = false;
        // The checks run in order and stop at the first failure with one toast; for example, an
        // empty name is reported even when the ID is also empty.
        if (etInputName.length() == 0 || etInputName.getText().toString().equals("")) {
            Toast.makeText(PersonSafeCertificationStep1.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (etInputID.length() == 0 || etInputID.getText().toString().equals("")) {
            Toast.makeText(PersonSafeCertificationStep1.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
        } else if (etInputID.getText() == null || etInputID.getText().toString().trim().length() != 18) {
            Toast.makeText(PersonSafeCertificationStep1.this, "身份证号错误", Toast.LENGTH_SHORT).show();

        } else {
            isCorrect = true;
        }
        return isCorrect;
    }

    private void checkUserID() {
        AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is a JSON object with session_id and IDNO, sent as a UTF-8 string with
            // content type application/json.
            jsonObject.put("session_id", DeviceUtil.getSessionId());
            jsonObject.put("IDNO", etInputID.getText().toString());
            try {
                HttpEntity httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                try {
                    asyncHttpClient.post(PersonSafeCertificationStep1.this, "https://app.store.example/index.php/UserAudit/iduse", httpEntity, "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.e("ChangeTel", "" + response);
                            try {
                                String message = response.getString("message");
                                // This endpoint reports success as a boolean. message is read
                                // first, so a response without it throws before success is
                                // checked, and nothing is shown.
                                isIDCorrect = response.getBoolean("success");
                                if (isIDCorrect) {
                                    Bundle bundle = new Bundle();
                                    // Passed on under the keys cardNo and realName, with the text
                                    // exactly as typed.
                                    bundle.putString("cardNo", etInputID.getText().toString());
                                    bundle.putString("realName", etInputName.getText().toString());
                                    Intent intent = new Intent(PersonSafeCertificationStep1.this, PersonSafeCertificationStep2.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(PersonSafeCertificationStep1.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A failed request only runs the base handler, so the user sees no
                            // message and stays on this screen.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }
}
