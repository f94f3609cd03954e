/*
 * Searches games by keyword as the user types. Every text change starts a fresh result list and,
 * for a non-empty key, posts a search request; an empty key shows an empty adapter. Each request
 * remembers the list that was current when it started and is applied only if that list is still
 * current, so only the latest keyword's answer fills the RecyclerView. Tapping a result opens
 * LifeGameDownloadDetail with that game under the "gameInfo" extra.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.adapter.LifeGameDownloadRankingAdapter;
import com.dalrerio.info.GameDownloadInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeGameDownloadSearch extends Activity {
    private EditText etGameSearch;
    private LinearLayout llBack;
    private RecyclerView recyclerView;
    /**
     * Replaced on every text change; its identity marks which request is current.
     */
    private List<GameDownloadInfo> list;
    /**
     * Rebuilt on each text change and again on each accepted answer.
     */
    private LifeGameDownloadRankingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_game_download_search);
        initView();
    }

    private void initView() {
        list = new ArrayList<>();
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        // The back row simply finishes the activity.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etGameSearch = (EditText) findViewById(R.id.et_search_game);
        etGameSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are removed everywhere, not just at the ends, so " a b " gives "ab".
                String key = String.valueOf(s).trim().replace(" ", "");
                // Each new search gets a list of its own, so results are not merged with the previous
                // keyword's results and the shown ones stay as they are until the new ones come.
                list = new ArrayList<>();
                adapter = new LifeGameDownloadRankingAdapter(list,
                        LifeGameDownloadSearch.this);
                if (!key.equals("") && key.length() != 0) {
                    getData(key);
                } else {
                    // With an empty key the empty adapter is set straight away, clearing the shown
                    // results, and no request is sent.
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Found after the watcher is added; the watcher uses it only on a text change, which comes
        // after onCreate has set it.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void getData(String key) {
        // Captures the list current at call time. Example: typing "a" and then "ab" starts two
        // requests, and the second change swaps this.list, so if the answer for "a" arrives later,
        // its captured list no longer matches and it is dropped.
        final List<GameDownloadInfo> list = this.list;
        AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        client.post(LifeGameDownloadSearch.this,
                "https://apps.example/index.php?m=Game&c=Index&a=items&key=" + Uri.encode(key), null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // An answer for a key that has since been changed is dropped.
                        if (statusCode == 200 && list == LifeGameDownloadSearch.this.list) {
                            try {
                                // A result other than 1, or a parse error, leaves the previous
                                // results on screen.
                                if (response.getInt("result") == 1) {
                                    JSONArray array = response.getJSONArray("data");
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
                                        info.setGameDownloadTimes(gameObject.getString("download") + "次下载");
                                        info.setGameSize(gameObject.getString("size") + "M");
                                        info.setGameDescribe(gameObject.getString("description"));
                                        info.setGameType(gameObject.getString("catname"));
                                        info.setImageUrl(gameObject.getString("thumb"));
                                        // Fills the captured list, which is still this.list
                                        // because the check above passed.
                                        list.add(info);
                                    }
                                    // Replaces the empty adapter built in onTextChanged; the click
                                    // listener indexes the same captured list, so position n opens
                                    // the nth game shown.
                                    adapter = new LifeGameDownloadRankingAdapter(list,
                                            LifeGameDownloadSearch.this);
                                    adapter.OnItemClickListener(new LifeGameDownloadRankingAdapter.OnItemClickListener() {
                                        @Override
                                        public void OnItemClick(View view, int position) {
                                            Intent intent = new Intent(LifeGameDownloadSearch.this, LifeGameDownloadDetail.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("gameInfo", list.get(position));
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                                    // The layout manager is set here, on each accepted answer; the
                                    // empty-key branch only swaps the adapter.
                                    recyclerView.setLayoutManager(new LinearLayoutManager(LifeGameDownloadSearch.this));
                                    recyclerView.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(LifeGameDownloadSearch.this, "请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
