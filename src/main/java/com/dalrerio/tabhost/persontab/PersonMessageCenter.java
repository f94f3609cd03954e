/*
 * Shows the signed-in user's message list and opens a message when it is tapped. onCreate inflates
 * the layout and binds views in initView, then calls getMessageList. That call posts the session
 * id to the message-list endpoint and, when the success code is 0, turns each entry of the data
 * array into a MessageInfo, hides the loading view and installs a MessageCenterAdapter.
 * onItemClick posts the session id and message id to that message's page URL. When it answers, the
 * row's dot is hidden, DeviceUtil's unread count drops by one the first time a message is opened,
 * and PersonMessageWebView starts with the page URL.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.adapter.MessageCenterAdapter;
import com.dalrerio.info.MessageInfo;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonMessageCenter extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Backs the adapter and is what onItemClick indexes by row position; created empty in initView
     * and only appended to, so each getMessageList call adds its results after any already
     * present.
     */
    private List<MessageInfo> messageInfoList;
    private MessageCenterAdapter adapter;
    private ListView lvMessageCenter;
    /**
     * Dot view of the most recently clicked row, kept here so the asynchronous success callback in
     * onItemClick can hide it.
     */
    private ImageView ivMessageDot;
    private LinearLayout llBack;
    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_message_center);
        initView();
        getMessageList();
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        messageInfoList = new ArrayList<>();
        loading = findViewById(R.id.loading);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        lvMessageCenter = (ListView) findViewById(R.id.lv_message_center);
        lvMessageCenter.setOnItemClickListener(this);
    }

    public void getMessageList() {
        try {
            JSONObject info = new JSONObject();
            info.put("session_id", DeviceUtil.getSessionId(this));
            HttpEntity httpEntity = new StringEntity(info.toString(), "UTF-8");
            asyncHttpClient.post(PersonMessageCenter.this, "https://app.store.example/index.php/Msg/appList", httpEntity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("PersonMessageCenter", "" + response);
                    if (statusCode == 200) {
                        if (response != null) {
                            try {
                                // The server signals success with 0 here; any other value leaves
                                // the loading view showing and sets no adapter.
                                if (response.getInt("success") == 0) {
                                    JSONArray data = response.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject infoData = (JSONObject) data.get(i);
                                        String actionJson = infoData.getString("action");
                                        // action arrives as a string holding a nested JSON object;
                                        // its name field becomes the page URL that onItemClick
                                        // posts to and the web view loads.
                                        JSONObject action = new JSONObject(actionJson);
                                        MessageInfo messageInfo = new MessageInfo();
                                        messageInfo.setMessageType(infoData.getString("cat_name"));
                                        messageInfo.setMessagePage(action.getString("name"));
                                        messageInfo.setMessageId(infoData.getString("id"));
                                        // optInt gives 0 when clicked is missing, so such a
                                        // message counts as unopened and lowers the unread count
                                        // when first opened.
                                        messageInfo.setClicked(infoData.optInt("clicked"));
                                        messageInfo.setMessageImgURL("https://app.store.example" + infoData.getString("ico"));
                                        messageInfo.setMessageTitle(infoData.getString("title"));
                                        messageInfo.setMessageContent(infoData.getString("content"));
                                        // Only the first two parts of the array DateUtils returns
                                        // are shown, joined by two spaces.
                                        String dateStr[] = DateUtils.getDateTimeFormat(infoData.getLong("datetime"));
                                        messageInfo.setMessageTime(dateStr[0] + "  " + dateStr[1]);
                                        messageInfoList.add(messageInfo);
                                    }
                                    loading.setVisibility(View.GONE);
                                    adapter = new MessageCenterAdapter(PersonMessageCenter.this, messageInfoList);
                                    lvMessageCenter.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // On a failure reported with a text body, a short toast says the request
                    // failed and the body is logged.
                    Toast.makeText(PersonMessageCenter.this, "请求失败", Toast.LENGTH_SHORT).show();
                    Log.e("Fail", responseString);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        ivMessageDot = (ImageView) view.findViewById(R.id.iv_message_dot);
        try {
            JSONObject info = new JSONObject();
            info.put("session_id", DeviceUtil.getSessionId(this));
            info.put("id", messageInfoList.get(position).getMessageId());
            HttpEntity httpEntity = new StringEntity(info.toString(), "UTF-8");
            // The web view opens only after this post succeeds; on failure nothing happens, so the
            // message stays unread and no page opens.
            asyncHttpClient.post(PersonMessageCenter.this, messageInfoList.get(position).getMessagePage(), httpEntity, "text/json", new TextHttpResponseHandler("UTF-8") {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Intent intent = new Intent(PersonMessageCenter.this, PersonMessageWebView.class);
                    ivMessageDot.setVisibility(View.GONE);
                    intent.putExtra("url", messageInfoList.get(position).getMessagePage());
                    MessageInfo messageInfo = messageInfoList.get(position);
                    // The clicked flag limits the decrement to once per message: with a count of
                    // 3, opening an unread message sets it to 2 and marks the message 1, and
                    // opening it again leaves 2.
                    if (messageInfo.getClicked() == 0) {
                        DeviceUtil.getUserInfo().setNewMsg(DeviceUtil.getUserInfo().getNewMsg() - 1);
                        messageInfo.setClicked(1);
                    }

                    startActivity(intent);
                }
            });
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
