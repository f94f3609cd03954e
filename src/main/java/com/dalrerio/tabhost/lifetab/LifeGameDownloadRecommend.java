/*
 * Shows a game download home page: a ListView whose header holds an image slider, three hot-game
 * slots, a search entry and a more-games link, and whose rows are the games from a listing
 * request. onCreateView wires the views and then fires two independent POST requests. The listing
 * callback fills list and slideList and sets the adapter, and the hot callback fills hotList and
 * reveals the slot row. Row, slot and slide taps all open LifeGameDownloadDetail with the chosen
 * GameDownloadInfo under the "gameInfo" extra, so each tap reads a list that its callback must
 * have filled first.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;
import com.dalrerio.R;
import com.dalrerio.adapter.LifeGameDownloadItemAdapter;
import com.dalrerio.info.GameDownloadInfo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both click interfaces itself, so one onClick switch serves the header views and
 * onSliderClick serves the slides.
 */
public class LifeGameDownloadRecommend extends Fragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener {
    /**
     * Holds the listing request's client so that onDestroy can cancel through it; getRankingData
     * uses a local client instead.
     */
    private AsyncHttpClient client;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private ListView listView;
    private TextView tvMoreGames;
    private TextView tvGame1, tvGame2,tvGame3;
    private ImageView ivGame1, ivGame2, ivGame3;
    private LinearLayout ll1, ll2,ll3;
    private LinearLayout ll;
    private LinearLayout llGameSearch;
    /**
     * Row data in ListView order without the header: the row at position p shows list.get(p - 1).
     */
    private List<GameDownloadInfo> list;
    /**
     * Filled by getRankingData; indices 0 to 2 back the three header slots ll1 to ll3.
     */
    private List<GameDownloadInfo> hotList;
    /**
     * The games from list whose titles match the slider keys, searched by onSliderClick.
     */
    private List<GameDownloadInfo> slideList;
    private LifeGameDownloadItemAdapter adapter;
    private SliderLayout sliderLayout;
    /**
     * Public Downloads directory, resolved once when the fragment instance is created.
     */
    private File SDPATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The body layout holds the ListView and the loading indicator; the header is inflated
        // with no parent because it is attached to the ListView below rather than to a container.
        View view = inflater.inflate(R.layout.life_game_download_recommend_body, container, false);
        View headerView = inflater.inflate(R.layout.life_game_download_recommend, null);
        // Order matters: init must run before startAnim, which shows the indicator that init
        // finds, and initHeaderView must run before setImgSlider, which adds slides to
        // sliderLayout at once; the two requests touch views only from their callbacks.
        init(view);
        startAnim();
        initHeaderView(headerView);
        getData();
        getRankingData();
        setImgSlider();

        // The header scrolls with the rows and becomes position 0, which the row click handler
        // skips.
        listView.addHeaderView(headerView);
        return view;
    }

    /**
     * Finds the list and indicator and creates the three data lists empty, so that later callbacks
     * and taps can add to them or read them without a null check.
     */
    private void init(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        list = new ArrayList<>();
        hotList = new ArrayList<>();
        slideList = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), LifeGameDownloadDetail.class);
                Bundle bundle = new Bundle();
                // Example: a tap at position 3 opens list.get(2), the third game.
                bundle.putSerializable("gameInfo", list.get(position - 1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading indicator; only the listing request hides it again, through stopAnim.
     */
    void startAnim() {
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        avLoadingIndicatorView.setVisibility(View.GONE);
    }

    /**
     * Looks up every header view by id and routes the clickable ones (ll1 to ll3, the more-games
     * link and the search row) to this fragment's onClick; the text and image views stay empty
     * until getRankingData fills them.
     */
    private void initHeaderView(View view) {
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll1.setOnClickListener(this);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        ll2.setOnClickListener(this);
        ll3=(LinearLayout)view.findViewById(R.id.ll3);
        ll3.setOnClickListener(this);

        tvMoreGames = (TextView) view.findViewById(R.id.tv_more_games);
        tvMoreGames.setOnClickListener(this);

        tvGame1 = (TextView) view.findViewById(R.id.tv_game1);
        tvGame2 = (TextView) view.findViewById(R.id.tv_game2);
        tvGame3=(TextView)view.findViewById(R.id.tv_game3);

        ivGame1 = (ImageView) view.findViewById(R.id.iv_game1);
        ivGame2 = (ImageView) view.findViewById(R.id.iv_game2);
        ivGame3 = (ImageView) view.findViewById(R.id.iv_game3);
        llGameSearch=(LinearLayout)view.findViewById(R.id.ll_game_search);
        llGameSearch.setOnClickListener(this);
        sliderLayout=(SliderLayout)view.findViewById(R.id.slider_main);

    }

    private void setImgSlider() {
        // Each key doubles as a slide's lookup title: the slide carries it in its bundle under
        // "extra", and getData copies games with the same titles into slideList.
        HashMap<String,Integer> file_maps=new HashMap<String,Integer>();
        file_maps.put("九阴真经",R.drawable.jiuyinzhenjin);
        file_maps.put("大话西游",R.drawable.dahuaxiyou);

        // HashMap iteration order is unspecified, so the insertion order above does not fix the
        // slide order.
        for(String name:file_maps.keySet()){
            DefaultSliderView defaultSliderView=new DefaultSliderView(getActivity());
            defaultSliderView.image(file_maps.get(name)).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
            // Each slide gets a fresh bundle, so its "extra" value is its own.
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra",name);
            sliderLayout.addSlider(defaultSliderView);
        }
        // Sets the auto cycle to change slides every 4000 ms.
        sliderLayout.setDuration(4000);
        sliderLayout.setPresetTransformer("Default");
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Opens the game in slideList whose title is the slide's; until getData has put it there, a tap
        // opens nothing.
        String name=slider.getBundle().getString("extra");
        Intent intent=new Intent(getActivity(),LifeGameDownloadDetail.class);
        Bundle bundle=new Bundle();
        // A slide without an "extra" value yields null here, and the tap is ignored.
        if(name!=null){
            // The loop has no break: if slideList held two games with the same title, each one
            // would start its own detail activity.
            for(GameDownloadInfo info:slideList){
                if(name.equals(info.getGameTitle())){
                    bundle.putSerializable("gameInfo",info);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }


    private void getData() {
        // Kept in the field so that onDestroy can cancel this request.
        client = HttpUtil.getAsyncHttpClient();
        client.post(getActivity(),
                "https://apps.example/index.php?m=Game&c=Index&a=main", null, "text/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Only 200 is handled. Every other path here leaves the loading indicator
                        // visible, since stopAnim is called only after the adapter is set.
                        if (statusCode == 200) {
                            try {
                                // A result of 1 counts as success; for any other value nothing is
                                // parsed or shown.
                                if (response.getInt("result") == 1) {
                                    JSONObject object = response.getJSONObject("data");
                                    JSONArray array = object.getJSONArray("lists");
                                    // Each item must carry photos and every key read below; a
                                    // missing one makes getString or getJSONArray throw, which
                                    // ends the loop.
                                    for (int i = 0; i < array.length(); i++) {
                                        List<String> imageList = new ArrayList<String>();

                                        GameDownloadInfo info = new GameDownloadInfo();
                                        JSONObject gameObject = (JSONObject) array.get(i);
                                        JSONArray jsonArray = gameObject.getJSONArray("photos");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            imageList.add(jsonArray.getString(j));
                                        }
                                        info.setImageList(imageList);
                                        info.setGameId(gameObject.getString("id"));
                                        info.setGameVersion(gameObject.getString("version"));
                                        info.setGameUpdateTime(gameObject.getString("update_time"));
                                        info.setGameTitle(gameObject.getString("title"));
                                        // The download count and size are stored as display text:
                                        // the count gets a fixed suffix, and a size of "35"
                                        // becomes "35M".
                                        info.setGameDownloadTimes(gameObject.getString("download") + "次下载");
                                        info.setGameSize(gameObject.getString("size") + "M");
                                        info.setGameDescribe(gameObject.getString("description"));
                                        info.setGameType(gameObject.getString("catname"));
                                        info.setImageUrl(gameObject.getString("thumb"));
                                        // Games whose title matches a slider key go into slideList as
                                        // well as list, so a slide can open its game.
                                        if(info.getGameTitle().equals("九阴真经")||info.getGameTitle().equals("大话西游")){
                                            slideList.add(info);
                                        }
                                        // Every game, slide or not, goes into list, so the row
                                        // order follows the server's order.
                                        list.add(info);
                                    }
                                    // The adapter is built once, after the whole array is parsed,
                                    // and is given the application context.
                                    adapter = new LifeGameDownloadItemAdapter(list,
                                            ApplicationConfig.getInstance());
                                    listView.setAdapter(adapter);
                                    stopAnim();

                                }
                            } catch (JSONException e) {
                                // Entries parsed before a bad item stay in list and slideList, but no
                                // adapter is set.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Hides the indicator and shows a retry toast; list stays empty and no
                        // adapter is set.
                        stopAnim();
                        Toast.makeText(ApplicationConfig.getInstance(), "请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the hot list and fills the three header slots; it runs independently of getData, so
     * the slot row can appear before or after the rows.
     */
    private void getRankingData() {
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        client.post(getActivity(),
                "https://apps.example/index.php?m=Game&c=Index&a=items&flag=hot", null, "text/json", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (statusCode == 200) {
                            try {
                                if (response.getInt("result") == 1) {
                                    // Here data is an array itself, unlike the listing's
                                    // data.lists.
                                    JSONArray array=response.getJSONArray("data");
                                    // Reads exactly indices 0 to 2; if the array is shorter,
                                    // array.get throws JSONException, caught below, and hotList
                                    // keeps only the entries parsed before it while no slot is
                                    // filled.
                                    for (int i = 0; i < 3; i++) {
                                        List<String> imageList = new ArrayList<String>();

                                        GameDownloadInfo info = new GameDownloadInfo();
                                        JSONObject gameObject = (JSONObject) array.get(i);
                                        JSONArray jsonArray = gameObject.getJSONArray("photos");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            imageList.add(jsonArray.getString(j));
                                        }
                                        info.setImageList(imageList);
                                        info.setGameId(gameObject.getString("id"));
                                        info.setGameVersion(gameObject.getString("version"));
                                        info.setGameUpdateTime(gameObject.getString("update_time"));
                                        info.setGameTitle(gameObject.getString("title"));
                                        info.setGameDownloadTimes(gameObject.getString("download") + "次下载");
                                        info.setGameSize(gameObject.getString("size") + "M");
                                        info.setGameDescribe(gameObject.getString("description"));
                                        info.setGameType(gameObject.getString("catname"));
                                        info.setImageUrl(gameObject.getString("thumb"));
                                        hotList.add(info);
                                    }
                                    // Each slot loads its thumb with Picasso, decoded as RGB_565
                                    // (two bytes per pixel) and resized to 300 by 300, with the
                                    // loading drawable shown until it arrives.
                                    Picasso.with(getActivity()).load(hotList.get(0).getImageUrl()).config(Bitmap.Config.RGB_565).resize(300,300).placeholder(R.drawable.loading).into(ivGame1);
                                    tvGame1.setText(hotList.get(0).getGameTitle());
                                    Picasso.with(getActivity()).load(hotList.get(1).getImageUrl()).config(Bitmap.Config.RGB_565).resize(300,300).placeholder(R.drawable.loading).into(ivGame2);
                                    tvGame2.setText(hotList.get(1).getGameTitle());
                                    Picasso.with(getActivity()).load(hotList.get(2).getImageUrl()).config(Bitmap.Config.RGB_565).resize(300,300).placeholder(R.drawable.loading).into(ivGame3);
                                    tvGame3.setText(hotList.get(2).getGameTitle());

                                    // The slot row is shown only here, after all three slots are
                                    // set.
                                    ll.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A failed hot request shows no toast and leaves ll at its layout
                        // visibility.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the listing client's requests; true lets running ones be interrupted.
        client.cancelAllRequests(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the slider's automatic cycling once the fragment is no longer visible.
        sliderLayout.stopAutoCycle();
    }

    /**
     * Asks the system to open the given URI as an APK package; FLAG_ACTIVITY_NEW_TASK starts the
     * handling activity in a new task.
     */
    private void installApk(Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    @Override
    public void onClick(View v) {
        // ll1 to ll3 map to hotList indices 0 to 2, which exist only after getRankingData succeeds.
        switch (v.getId()) {
            case R.id.ll1:
                Intent intent1 = new Intent(getActivity(), LifeGameDownloadDetail.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("gameInfo", hotList.get(0));
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            case R.id.ll2:
                Intent intent2 = new Intent(getActivity(), LifeGameDownloadDetail.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("gameInfo", hotList.get(1));
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.ll3:
                Intent intent3=new Intent(getActivity(),LifeGameDownloadDetail.class);
                Bundle bundle3=new Bundle();
                bundle3.putSerializable("gameInfo",hotList.get(2));
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
            case R.id.tv_more_games:
                // Finds the fragment tagged "download" and switches its ViewPager to the page at
                // index 2, the third page; getView returns null while that fragment has no view,
                // and then nothing happens.
                Fragment fragment = getFragmentManager().findFragmentByTag("download");
                View view = fragment.getView();
                if (view != null) {
                    ViewPager vp = (ViewPager) view.findViewById(R.id.viewpager);
                    vp.setCurrentItem(2);
                }
                break;
            case R.id.ll_game_search:
                // Opens the search screen, which needs no extras.
                Intent intent=new Intent(getActivity(),LifeGameDownloadSearch.class);
                startActivity(intent);
                break;
        }
    }

}
