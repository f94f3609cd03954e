/*
 * Runs the life tab screen hosted inside the main tab activity. It shows the user's nickname and
 * available balance from DeviceUtil, fetches an advert image and its target url by posting a slot
 * key to an ad endpoint, and routes taps on the entry rows to game, download, web-page and
 * identity-certification screens, most of them gated on login. The ad url field is shared between
 * the async response handler and the click handler, so tapping the advert does nothing until a
 * response has set it. Back presses switch the parent tab host to its first tab instead of
 * finishing this activity.
 */
package com.dalrerio.tabhost.lifetab;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.base.BaseActivity;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.persontab.PersonSafeCertificationStep1;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeTab extends BaseActivity implements View.OnClickListener {
    private TextView tvUserName, tvBalance;
    private LinearLayout llGamePoint, llGameDownload, llLol,llRedPackage;
    private ImageView ivLifeAD;

    private List<ScanResult> results;

    /**
     * A single client from HttpUtil, obtained when the activity is constructed and used for the
     * advert request.
     */
    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
    /**
     * Written by the advert response and read by the advert click; with several entries it holds
     * the last entry's url.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_tab_layout);
        // Views are bound before initData and getImgUrl, because both write to them, one directly
        // and one from the response callback.
        initView();

        initData();
        getImgUrl();

    }

    private void initView() {
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvBalance = (TextView) findViewById(R.id.tv_balance);

        llGamePoint = (LinearLayout) findViewById(R.id.ll_game_point);
        llGamePoint.setOnClickListener(this);

        llGameDownload = (LinearLayout) findViewById(R.id.ll_game_download);
        llGameDownload.setOnClickListener(this);

        llLol= (LinearLayout) findViewById(R.id.ll_lol);
        llLol.setOnClickListener(this);

        llRedPackage= (LinearLayout) findViewById(R.id.ll_red_package);
        llRedPackage.setOnClickListener(this);

        ivLifeAD = (ImageView) findViewById(R.id.iv_ad_life);
        ivLifeAD.setOnClickListener(this);
        results = new ArrayList<>();

    }

    private void initData() {

        DeviceUtil.getUserInfo();
        // The balance shown is amount minus frozen amount, so an amount of 100 with 30 frozen
        // displays 70.
        tvUserName.setText(DeviceUtil.getUserInfo().getNickName());
        tvBalance.setText(String.valueOf(DeviceUtil.getUserInfo().getAmount() - DeviceUtil.getUserInfo().getFrozenAmount()));
    }

    private void getImgUrl() {
        //广告图片链接请求
        JSONObject object = new JSONObject();
        try {
            // The advert slot is chosen by this key, sent as the only field of the JSON body.
            object.put("key", "app_life_ad1");
            HttpEntity httpEntity = new StringEntity(object.toString(), "UTF-8");
            asyncHttpClient.post(this, "https://app.shop.example/index.php/AInf", httpEntity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("LifeTab", response + "");
                    try {
                        JSONArray array = response.getJSONArray("data");
                        // Every entry overwrites url and loads into the same ImageView, so the
                        // last entry's image and link are the ones left in place; an empty array
                        // leaves both unset.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String imgUrl = object.getString("ad_img");
                            url = object.getString("url");
                            // ad_img is a path appended to the host; fit() scales the image to the
                            // view's measured size.
                            Picasso.with(LifeTab.this).load("https://app.shop.example" + imgUrl).fit().into(ivLifeAD);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad_life:
                // Stays empty until the advert response arrives or when it fails, so such taps are
                // ignored.
                if (!TextUtils.isEmpty(url)) {
                    HttpUtil.jumpAd(this, url);
                }
                break;
            case R.id.ll_game_point:
                // Only this row is guarded against rapid repeat taps; a fast second tap skips the
                // login check and the toast entirely.
                if(!DeviceUtil.isFastClick()){
                    if (DeviceUtil.isLogin()) {
                    startActivity(new Intent(this, LifeGamePoint.class));
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                }}
                break;
            case R.id.ll_game_download:
                startActivity(new Intent(this, LifeGameDownload.class));
                break;

            case R.id.ll_red_package:
                if (DeviceUtil.isLogin()) {
                    // The red-package and lol rows both open BActivity with a page url and a type
                    // extra of 3.
                    Intent intent = new Intent(this, BActivity.class);
                    intent.putExtra("url", "https://app.shop.example/index.php/Hongbao");
                    intent.putExtra("type", 3);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ll_lol:
                if (DeviceUtil.isLogin()) {
                    // Only an audit value of 2 opens the page; any other value brings up the
                    // dialog offering certification.
                    if(DeviceUtil.getUserInfo().getAudit()==2){
                    Intent intent = new Intent(this, BActivity.class);
                    intent.putExtra("url", "https://active.shop.example/index.php/User/getUid");
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }else{
                        show();
                    }
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }
          /**
           * Both dialog buttons dismiss the dialog; only confirm goes on to the first
           * certification step, and cancel leaves the user on this tab.
           */
          private void show(){
            new AlertDialog.Builder(this)
                .setTitle("提示")
                    .setMessage("实名认证后才能报名，是否立即实名?")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog!=null){
                                dialog.dismiss();
                                }
                            startActivity(new Intent(LifeTab.this, PersonSafeCertificationStep1.class));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                        }
                    })
                    .create()
                    .show();
                }

    @Override
    public void onBackPressed() {
        // The parent must be MainTabActivity for this cast; back selects tab 0 and checks
        // radio_button0 so the radio group matches the shown tab, and the activity is not
        // finished.
        MainTabActivity tabActivity = (MainTabActivity) getParent();
        tabActivity.getTabHost().setCurrentTab(0);
        tabActivity.radioGroup.check(R.id.radio_button0);
    }
}
