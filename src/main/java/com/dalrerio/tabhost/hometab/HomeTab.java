/*
 * Runs the home tab: it loads StoreListFragment into the container, fills two auto-cycling image
 * sliders from a carousel request, and routes taps on scan, search and messages. getImgUrl sends
 * the stored session id, then passes each "carousel" entry to the main slider and each "middle"
 * entry to the sub slider through setImgSlider. setImgSlider stores each slide's click target in
 * its bundle for onSliderClick to open. Cycling runs between onResume and onPause, the new-message
 * dot is refreshed on each resume, and back opens a dialog instead of finishing.
 */
package com.dalrerio.tabhost.hometab;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.HttpUtil;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.paytab.CActivity;
import com.dalrerio.tabhost.persontab.PersonMessageCenter;
import com.dalrerio.util.DeviceUtil;
import com.dalrerio.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTab extends FragmentActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener {

    private ImageView ivSearch;
    private LinearLayout ll;
    private FragmentManager manager;
    private LinearLayout llScan;
    private LinearLayout llMessageCenter;
    private HashMap<String, String> url_maps;
    private SliderLayout sliderMain;
    private SliderLayout sliderSub;
    private String sessionId;
    /**
     * Shared client from HttpUtil, used for the carousel request.
     */
    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
    private String adUrl = "https://app.shop.example/index.php/Index/Carousel";
    private ImageView ivRedDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);

        // init must run first, because it sets manager and the slider fields used below.
        init();
        manager.beginTransaction().add(R.id.container, new StoreListFragment()).commit();
        getImgUrl();
        // The main slider advances every 3000 ms (3 s) and the sub slider every 5000 ms (5 s).
        sliderMain.setDuration(3000L);
        sliderMain.setPresetTransformer("Default");
        sliderSub.setDuration(5000L);
        sliderSub.setPresetTransformer("Default");
    }

    private void init() {
        manager = getFragmentManager();
        ivSearch = (ImageView) findViewById(R.id.iv_home_search);
        ivSearch.setOnClickListener(this);
        // Read only once here, so a session id saved later is not used by this instance's request
        // or slide links.
        sessionId = getSharedPreferences("db", Context.MODE_PRIVATE).getString("session_id", "");
        url_maps = new HashMap<>();
        llScan = (LinearLayout) findViewById(R.id.ll_scan);
        llScan.setOnClickListener(this);
        llMessageCenter = (LinearLayout) findViewById(R.id.ll_message);
        llMessageCenter.setOnClickListener(this);
        sliderMain = (SliderLayout) findViewById(R.id.slider_main);
        sliderSub = (SliderLayout) findViewById(R.id.slider_sub);
        ivRedDot = (ImageView) findViewById(R.id.iv_red_dot);
    }

    private void getImgUrl() {
        // The session id is sent as a query parameter on the carousel request.
        asyncHttpClient.get(adUrl + "?session_id=" + sessionId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("HomeTab", "" + response);
                JSONArray arrayMain;
                try {
                    // getJSONArray throws when a key is missing. Without "carousel", neither
                    // slider gets slides; without "middle", the main slider is filled but the sub
                    // slider stays empty.
                    arrayMain = response.getJSONArray("carousel");
                    for (int i = 0; i < arrayMain.length(); i++) {
                        JSONObject object = arrayMain.getJSONObject(i);
                        setImgSlider(object, sliderMain);
                    }
                    JSONArray arraySub = response.getJSONArray("middle");
                    for (int i = 0; i < arraySub.length(); i++) {
                        JSONObject object = arraySub.getJSONObject(i);
                        setImgSlider(object, sliderSub);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void setImgSlider(JSONObject object, SliderLayout layout) {
        try {
            // ad_img is a path appended to the site root; for example, "/a.jpg" becomes the root
            // followed by "/a.jpg".
            String imgUrl = "https://app.shop.example" + object.getString("ad_img");
            // sessionId is appended with no separator, so the server's url must already end with
            // whatever should come before the value. A missing key skips only this entry, because
            // the exception is caught here.
            String url = object.getString("url") + sessionId;
            DefaultSliderView defaultSliderView = new DefaultSliderView(HomeTab.this);
            defaultSliderView
                    .image(imgUrl)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(HomeTab.this);

            // A fresh bundle carries the click target under "extra" for onSliderClick to read.
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra", url);

            layout.addSlider(defaultSliderView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        HttpUtil.jumpAd(this, slider.getBundle().getString("extra"));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_scan:
                if (DeviceUtil.isLogin()) {
                    // This requires the activity to be embedded in MainTabActivity. Tab 2 is
                    // selected before getCurrentActivity is called, so the cast gets tab 2's
                    // CActivity. The radio button is checked to match before the scan starts.
                    MainTabActivity tabActivity = (MainTabActivity) this.getParent();
                    tabActivity.getTabHost().setCurrentTab(2);
                    CActivity cActivity = (CActivity) tabActivity.getCurrentActivity();
                    tabActivity.radioGroup.check(R.id.radio_button2);
                    cActivity.scan();
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_home_search:
                startActivity(new Intent(this, HomeTabSearch.class));
                break;
            case R.id.ll_message:
                if (DeviceUtil.isLogin()) {
                    startActivity(new Intent(this, PersonMessageCenter.class));
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sliderMain.startAutoCycle();
        sliderSub.startAutoCycle();
        // Checked on every resume, so the dot follows the current message count each time the tab
        // comes back.
        if (DeviceUtil.getUserInfo().getNewMsg() > 0){
            ivRedDot.setVisibility(View.VISIBLE);
        }else {
            ivRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        sliderMain.stopAutoCycle();
        sliderSub.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cycling is stopped here and again in onStop, and onResume restarts it.
        sliderMain.stopAutoCycle();
        sliderSub.stopAutoCycle();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows this dialog instead of finishing the activity.
        Utils.dialog(this);
    }
}
