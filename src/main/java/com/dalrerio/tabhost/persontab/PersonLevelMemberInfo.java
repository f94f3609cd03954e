/*
 * Shows member levels and the points each one needs, fetched with a GET request and listed in
 * reverse of the server's order, with a toast if the request fails.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.dalrerio.R;
import com.dalrerio.adapter.LevelDetailAdapter;
import com.dalrerio.info.LevelInfo;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员说明：各个等级与升到该级所需的积分
 */
public class PersonLevelMemberInfo extends Activity {
    /**
     * Filled only inside the success callback and then handed to the adapter.
     */
    private List<LevelInfo> infoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_level_member_info);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final ListView lvLevel = (ListView) findViewById(R.id.lv_level);
        HttpUtil.getAsyncHttpClient().get(this, "https://app.shop.example/index.php/User/levelInfo", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONArray data = response.getJSONArray("data");
                    // Walks the array from the last element back to the first, so a server list
                    // with levels 1, 2 and 3 shows LV 3 first.
                    for (int i = data.length() - 1; i >= 0; i--) {
                        JSONObject level = data.getJSONObject(i);
                        // An entry with level "2" and points "500" becomes "LV 2" and "累计积分达到500".
                        infoList.add(new LevelInfo("LV " + level.getString("level"), "累计积分达到" + level.getString("points")));
                    }
                    lvLevel.setAdapter(new LevelDetailAdapter(PersonLevelMemberInfo.this, infoList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(PersonLevelMemberInfo.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
