/*
 * Lists the game cards the current session has bought, each with its name, card number, password,
 * purchase time and order id. onCreate wires the views and starts getCardInfo. That method posts
 * the session id and, on a good reply, builds GameCardInfo items into infoList and binds them
 * through GameCardInfoAdapter. Until an adapter with items is set, the ListView shows rlEmpty
 * instead.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.adapter.GameCardInfoAdapter;
import com.dalrerio.info.GameCardInfo;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeGamePointCardPwd extends Activity{
    private LinearLayout llBack;
    private ListView lvCardPwd;
    private GameCardInfoAdapter adapter;
    private List<GameCardInfo> infoList;
    /**
     * Order-history endpoint; the request body carries only session_id.
     */
    private String URL = "https://game.cardshop.example/index.php?m=Game&c=Order&a=index";
    private RelativeLayout rlEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_game_point_card_pwd);
        // Created before the request so the reply handler has a list to append to.
        infoList = new ArrayList<GameCardInfo>();
        lvCardPwd = (ListView) findViewById(R.id.lv_card_pwd);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        rlEmpty = (RelativeLayout) findViewById(R.id.fl_empty);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCardInfo();
        // Runs after the request starts but before any reply, since the handler is called back
        // later. With no adapter set yet, the ListView shows rlEmpty at once.
        lvCardPwd.setEmptyView(rlEmpty);
    }
    private void getCardInfo(){
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", DeviceUtil.getSessionId());
            // The JSON body is encoded as UTF-8 and sent with a "text/json" content type.
            HttpEntity entity = new StringEntity(json.toString(), "UTF-8");
            client.post(LifeGamePointCardPwd.this,URL,entity,"text/json",new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("LifeGamePointCardPwd",""+statusCode);
                    // Parsing needs HTTP 200 and a "result" of 1; any other reply leaves the list
                    // empty and rlEmpty shown.
                    if(statusCode == 200){
                        try {
                            if(response.getInt("result") == 1){
                                JSONArray jsonArray = response.getJSONArray("data");
                                // An empty data array sets no adapter, so the empty view stays.
                                if(jsonArray != null && jsonArray.length() > 0){
                                    jsonArray = response.getJSONArray("data");
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject objectData = (JSONObject) jsonArray.get(i);
                                        GameCardInfo info = new GameCardInfo();
                                        // The full product name is stored as it is, unlike the
                                        // category screen, which cuts names at "(".
                                        info.setCategoryName(objectData.getString("ProductFullName"));
                                        info.setCardID(objectData.getString("no"));
                                        info.setCardPwd(objectData.getString("pwd"));
                                        info.setTime(objectData.getString("buytime"));
                                        info.setOrderID(objectData.getString("oid"));
                                        infoList.add(info);
                                    }
                                    // A new adapter is bound over the filled list once all items
                                    // are parsed.
                                    adapter = new GameCardInfoAdapter(LifeGamePointCardPwd.this,infoList);
                                    lvCardPwd.setAdapter(adapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
