/*
 * Fragment listing the hot games: onCreateView inflates the layout, shows the loading indicator
 * and posts a request for the hot list. Each item of the response is parsed into a
 * GameDownloadInfo and appended to list, which then backs a RecyclerView adapter. Tapping a row
 * opens LifeGameDownloadDetail with that game, and the search bar opens LifeGameDownloadSearch.
 * Pending requests are cancelled when the fragment is destroyed.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;
import com.dalrerio.R;
import com.dalrerio.adapter.LifeGameDownloadRankingAdapter;
import com.dalrerio.info.GameDownloadInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeGameDownloadRanking extends Fragment {
	private RecyclerView recyclerView;

	private LifeGameDownloadRankingAdapter adapter;

	/**
	 * Kept as a field so onDestroy can cancel the requests started by getData.
	 */
	private AsyncHttpClient client;

	private List<GameDownloadInfo> list;

	private AVLoadingIndicatorView avLoadingIndicatorView;

	private LinearLayout llSearch;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.life_game_download_ranking, container, false);
		initView(view);

		// The indicator is shown before the request starts; stopAnim hides it after a parsed
		// success or on failure.
		startAnim();
		getData();

		return view;
	}

	private void initView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
		llSearch = (LinearLayout) view.findViewById(R.id.ll_search);

		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LifeGameDownloadSearch.class));
			}
		});
		// Created once per view; getData appends to it, and the click handler reads games from it
		// by row position.
		list = new ArrayList<GameDownloadInfo>();
	}

	void startAnim() {
		avLoadingIndicatorView.setVisibility(View.VISIBLE);
	}

	void stopAnim() {
		avLoadingIndicatorView.setVisibility(View.GONE);
	}

	private void getData() {
		client = HttpUtil.getAsyncHttpClient();
		client.post(getActivity(), "https://game.shopsite.example/index.php?m=Game&c=Index&a=items&flag=hot", null, "text/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only a 200 status with result equal to 1 replaces the indicator with the
						// list.
						if (statusCode == 200) {
							try {
								if (response.getInt("result") == 1) {
									JSONArray array = response.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										List<String> image = new ArrayList<String>();
										GameDownloadInfo info = new GameDownloadInfo();
										JSONObject gameObject = (JSONObject) array.get(i);
										JSONArray jsonArray = gameObject.getJSONArray("photos");
										for (int j = 0; j < jsonArray.length(); j++) {
											image.add(jsonArray.getString(j));
										}
										info.setImageList(image);
										info.setGameId(gameObject.getString("id"));
										info.setGameVersion(gameObject.getString("version"));
										info.setGameUpdateTime(gameObject.getString("update_time"));
										info.setGameTitle(gameObject.getString("title"));
										// Counts and sizes become display strings with a suffix,
										// and the photos array becomes the screenshot list.
										info.setGameDownloadTimes(gameObject.getString("download") + "次下载");
										info.setGameSize(gameObject.getString("size") + "M");
										info.setGameDescribe(gameObject.getString("description"));
										info.setGameType(gameObject.getString("catname"));
										info.setImageUrl(gameObject.getString("thumb"));
										list.add(info);
									}

									// The adapter gets its context from
									// ApplicationConfig.getInstance() rather than from the
									// activity.
									adapter = new LifeGameDownloadRankingAdapter(list, ApplicationConfig.getInstance());
									adapter.OnItemClickListener(
											new LifeGameDownloadRankingAdapter.OnItemClickListener() {
												@Override
												public void OnItemClick(View view, int position) {
													Intent intent = new Intent(getActivity(),
															LifeGameDownloadDetail.class);
													Bundle bundle = new Bundle();
													// The record goes as a Serializable extra under
													// gameInfo, the key LifeGameDownloadDetail reads
													// back.
													bundle.putSerializable("gameInfo", list.get(position));
													intent.putExtras(bundle);
													startActivity(intent);
												}
											});
									recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
									recyclerView.setAdapter(adapter);
									// The indicator is hidden only after the adapter is attached,
									// so it covers the whole parse.
									stopAnim();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// On failure the indicator is hidden and a short retry toast shows, using
						// the application-level context.
						stopAnim();
						Toast.makeText(ApplicationConfig.getInstance(), "请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing true lets requests already in progress be interrupted as well as queued ones.
		client.cancelAllRequests(true);
	}
}
