/*
 * Shows the signed-in user's level, points and the points still needed to reach the next level.
 * onCreate fills the header with the level, points, nickname and avatar from DeviceUtil's cached
 * user info. getLevelInfo then fetches the level table and uses it to set the remaining points and
 * the progress bar's maximum. infoList is filled in the response handler and read straight after.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.adapter.PointGoodsAdapter;
import com.dalrerio.info.GoodsInfo;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonLevelInfo extends Activity implements View.OnClickListener {
    private TextView tvMemberInfo, tvPointShop, tvNextLevel, tvCurrentUserPoint, tvCurrentUserLevel, tvUserName;//会员须知//积分商城
    private ImageView ivUserHeadLevel;

    /**
     * Filled in response order; the next-level lookup relies on that order.
     */
    private List<LevelInfo> infoList;
    private List<GoodsInfo> goodsList;

    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
    private ProgressDialog dialog;

    private RecyclerView recyclerView;
    private PointGoodsAdapter adapter;

    /**
     * Taken from the cached user info in onCreate, before the level table arrives.
     */
    private int level, point;//用户当前的等级和积分
    private int nextLevelPoint;//下一级等级的积分

    private ProgressBar pbLevel;//等级条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_level_info);
        init();
        level = DeviceUtil.getUserInfo().getLevel();
        point = DeviceUtil.getUserInfo().getPoints();
        tvCurrentUserLevel.setText("LV " + level);
        tvCurrentUserPoint.setText(String.valueOf(point));
        tvUserName.setText(DeviceUtil.getUserInfo().getNickName());
        // Until the table arrives, the bar uses its layout maximum; getLevelInfo later sets the
        // real one.
        pbLevel.setProgress(point);
        // A null or blank avatar URL falls back to the bundled default head image.
        if (DeviceUtil.getUserInfo().getAvatarUrl() != null && DeviceUtil.getUserInfo().getAvatarUrl().trim().length() > 0) {
            Picasso.with(this).load(DeviceUtil.getUserInfo().getAvatarUrl()).into(ivUserHeadLevel);
        } else {
            ivUserHeadLevel.setImageResource(R.drawable.head_default);
        }
        getLevelInfo();
    }

    private void getLevelInfo() {
        // ProgressDialog.show already displays the dialog. The back key can cancel it, and the
        // success path dismisses it once the table is parsed.
        dialog = ProgressDialog.show(this, getString(R.string.app_tip), "加载中.....");
        dialog.show();
        dialog.setCancelable(true);
        asyncHttpClient.get(this, "https://app.shop.example/index.php/User/levelInfo", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("level", "" + response);
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LevelInfo levelInfo = new LevelInfo();
                        // Both fields arrive as strings and are converted with Integer.parseInt.
                        levelInfo.setLevel(Integer.parseInt(jsonObject.getString("level")));
                        levelInfo.setPoint(Integer.parseInt(jsonObject.getString("points")));
                        infoList.add(levelInfo);
                    }

                    //如果当前用户还不是最高级别,升级所需的积分
                    if (level != infoList.get(0).getLevel()) {
                        for (int i = 0; i < infoList.size(); i++) {
                            if (infoList.get(i).getLevel() == level) {
                                nextLevelPoint = infoList.get(i - 1).getPoint();
                                Log.e("level", "" + nextLevelPoint);
                            }
                        }
                        tvNextLevel.setText(String.valueOf(nextLevelPoint - point));
                        pbLevel.setMax(nextLevelPoint);
                        pbLevel.setProgress(point);
                    } else {
                        tvNextLevel.setText("0");
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void init() {
        infoList = new ArrayList<>();
        goodsList = new ArrayList<>();
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        ivUserHeadLevel = (ImageView) findViewById(R.id.iv_user_head);
        tvCurrentUserLevel = (TextView) findViewById(R.id.tv_user_level);
        tvCurrentUserPoint = (TextView) findViewById(R.id.tv_user_point);
        tvNextLevel = (TextView) findViewById(R.id.tv_next_level);
        tvMemberInfo = (TextView) findViewById(R.id.tv_member_info);
        tvMemberInfo.setOnClickListener(this);
        tvPointShop = (TextView) findViewById(R.id.tv_point_shop);
        tvPointShop.setOnClickListener(this);
        pbLevel = (ProgressBar) findViewById(R.id.pb_level);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            //积分商城
            case R.id.tv_point_shop:
                Toast.makeText(this, "敬请期待！", Toast.LENGTH_SHORT).show();
                break;

            //会员须知
            case R.id.tv_member_info:
                startActivity(new Intent(this, PersonLevelMemberInfo.class));
                break;
            default:
                break;
        }
    }

    /**
     * One row of the level table: a level number and the points tied to it.
     */
    class LevelInfo {
        int level;//等级级别
        int point;//升级所需积分

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }
    }
}
