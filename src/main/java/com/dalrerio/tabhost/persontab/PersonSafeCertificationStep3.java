/*
 * Shows the identity details and three pictures of a completed certification and closes the whole
 * certification flow when confirmed. onCreate binds the views, then getUserInfo fills them from
 * the JSON string that PersonSafeCertificationStep2 passes as the data extra or, when that extra
 * is absent or blank, from a server request carrying the session id. The confirm button opens
 * PersonSafe and finishes every activity in the shared activity list; this activity does not add
 * itself to that list and finishes itself directly.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证成功界面
 */
public class PersonSafeCertificationStep3 extends Activity {
    private Button btnEnsure;
    private ImageView idCardb, idCardf, headimg;
    private LinearLayout llBack;
    private TextView userRealName,userIdNo;
    /**
     * Earlier steps add themselves to this shared list; the confirm button walks it to close them.
     */
    private List<Activity> activities= ApplicationConfig.getActivities();
    private ImageView tempView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_safe_certification_step3);
        init();
        getUserInfo();
        // getUserInfo may start an asynchronous request, so the views can be filled after the
        // screen is already showing.
        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toPerson = new Intent(PersonSafeCertificationStep3.this, PersonSafe.class);
                startActivity(toPerson);
                // finish only schedules destruction, so the list does not change while this loop
                // runs; entries such as PersonSafeCertificationStep2 remove themselves later in
                // their own onDestroy.
                for (int i=0;i<activities.size();i++) {
                    activities.get(i).finish();
                }
                finish();
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        btnEnsure = (Button) findViewById(R.id.btn_ensure_certification);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        idCardf = (ImageView) findViewById(R.id.idcard_v_f);
        idCardb = (ImageView) findViewById(R.id.idcard_v_b);
        headimg = (ImageView) findViewById(R.id.idcard_v_h);
        userRealName= (TextView) findViewById(R.id.user_real_name);
        userIdNo= (TextView) findViewById(R.id.user_id_no);
    }

    private void getUserInfo() {
        // Holds the data object of the submit reply as a JSON string.
        String jsonStr=getIntent().getStringExtra("data");
        try {
            if (jsonStr !=null && jsonStr.trim().length()>0) {
                if (jsonStr != null && jsonStr.length() > 0) {
    				try {
    					JSONObject jsonObject = new JSONObject(jsonStr);
    					if (jsonObject != null) {
    						// getString throws for a missing key, which ends this block in the
    						// inner catch; the number and name are read first here, so they are
    						// set even if a picture key is missing.
    						String temp = jsonObject.getString("sidno");
    						if (temp != null && temp.length() > 0) {
    							userIdNo.setText(temp);
    						}
    					
    						 temp = jsonObject.getString("realname");
    						if (temp != null && temp.length() > 0) {
    							userRealName.setText(temp);
    						}
    						 temp = jsonObject.getString("cardphoto1");
    						if (temp != null && temp.length() > 0) {
    							// Picture paths are relative and are joined to the server root
    							// before Picasso loads them into the view.
    							temp = "https://app.shop.example/"+temp;
    							Picasso.with(this)
    							.load(temp).into(idCardf);
    						}
    						 temp = jsonObject.getString("cardphoto2");
    						if (temp != null && temp.length() > 0) {
    							temp = "https://app.shop.example/"+temp;
    							Picasso.with(this)
    							.load(temp).into(idCardb);
    						}
    						 temp = jsonObject.getString("cameraphoto");
    						if (temp != null && temp.length() > 0) {
    							temp = "https://app.shop.example/"+temp;
    							Picasso.with(this)
    							.load(temp).into(headimg);
    						}
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			} else {
    				Toast.makeText(PersonSafeCertificationStep3.this, "请完善用户实名信息",
    						Toast.LENGTH_SHORT).show();
    			}
            } else {
                // Fallback when no data was passed: the same session-id request that
                // PersonSafeCertificationStep2 uses to fetch stored pictures.
                AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
                String sessionid = DeviceUtil.getSessionId(this);
                JSONObject json = new JSONObject();

                // put can throw JSONException, which the outer catch handles.
                json.put("session_id", sessionid);
                HttpEntity httpEntity = new StringEntity(json.toString(),
                        "UTF-8");
                asyncHttpClient.post(this, "https://app.shop.example/index.php/UserAudit/Valid", httpEntity,
                        "text/json", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    // A success code of 0 means data holds the record; any other
                                    // code shows the server message if it has one.
                                    if (response != null && response.getInt("success") == 0) {
                                        super.onSuccess(statusCode, headers, response);
                                        JSONObject jsonObject = response.getJSONObject("data");
                                        if (jsonObject != null) {
                                            // In this branch the pictures are read before the
                                            // number and name, so a missing picture key makes
                                            // getString throw and leaves both text fields unset.
                                            if (jsonObject.getString("cardphoto1").length() > 0) {
                                                String temp = "https://app.shop.example/" + jsonObject
                                                        .getString("cardphoto1");
                                                Picasso.with(PersonSafeCertificationStep3.this)
                                                        .load(temp)
                                                        .into(idCardf);
                                            }
                                            if (jsonObject.getString("cardphoto2").length() > 0) {
                                                String temp = "https://app.shop.example/" + jsonObject
                                                        .getString("cardphoto2");
                                                Picasso.with(PersonSafeCertificationStep3.this)
                                                        .load(temp)
                                                        .into(idCardb);
                                            }
                                            if (jsonObject.getString("cameraphoto").length() > 0) {
                                                String temp = "https://app.shop.example/" + jsonObject
                                                        .getString("cameraphoto");
                                                Picasso.with(PersonSafeCertificationStep3.this)
                                                        .load(temp)
                                                        .into(headimg);
                                            }
                                            String temp = jsonObject.getString("sidno");
                                            if (temp != null && temp.length() > 0) {
                                                userIdNo.setText(temp);
                                            }
                                            temp = jsonObject.getString("realname");
                                            if (temp != null && temp.length() > 0) {
                                                userRealName.setText(temp);
                                            }
                                        }
                                    } else if (response != null
                                            && response.getString("message").length() > 0) {
                                        Toast.makeText(PersonSafeCertificationStep3.this,
                                                response.getString("message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
