/*
 * Shows the games of one category fetched from the server, lets the user reorder them by download
 * count or creation time, and opens a detail screen for a tapped game. onCreate reads the title
 * and category id from the intent, initView creates the empty lists, and then getData posts the
 * request. The response fills three index-parallel lists: the game records, their download counts
 * and their creation times. The two sort buttons call sortBy with one of the number lists, which
 * reorders all three together so a tap position still maps to the right game.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.adapter.LifeGameDownloadRankingAdapter;
import com.dalrerio.info.GameDownloadInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeGameDownloadClassificationDetail extends Activity implements View.OnClickListener {

	String title;
	private TextView tvItemTitle;
	private LinearLayout llBack;
	private Button btnHotGame;
	private Button btnNewGame;
	private RecyclerView recyclerView;
	/**
	 * Category id from the intent extra "id"; 2 is used when the extra is absent.
	 */
	int categoryId;

	private List<GameDownloadInfo> infoList;

	private LifeGameDownloadRankingAdapter adapter;

	/**
	 * Download counts and creation times, one entry per game at the same index as infoList; sortBy
	 * reads them as sort keys.
	 */
	List<Integer> downloadTimes;
	List<Integer> createTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_game_download_classification_detail);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		categoryId = intent.getIntExtra("id", 2);

		// initView must run before getData, because the response handler adds to the lists that
		// initView creates.
		initView();

		getData();

	}

	private void initView() {
		btnHotGame = (Button) findViewById(R.id.btn_hot_game);
		btnHotGame.setOnClickListener(this);
		btnNewGame = (Button) findViewById(R.id.btn_new_game);
		btnNewGame.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		tvItemTitle = (TextView) findViewById(R.id.tv_item_title);
		tvItemTitle.setText(title);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		infoList = new ArrayList<GameDownloadInfo>();
		downloadTimes = new ArrayList<Integer>();
		createTime = new ArrayList<Integer>();
	}

	private void getData() {
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
		client.post(this, "https://game.shopsite.example/index.php?m=Game&c=Index&a=items&catid=" + categoryId, null, "text/json",
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The body is read only when the HTTP status is 200 and the JSON field
						// result equals 1; otherwise nothing is shown.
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
										// The display strings get a suffix appended, while the raw
										// download and create_time numbers are kept separately as
										// ints for sorting.
										info.setGameDownloadTimes(gameObject.getString("download") + "次下载");
										info.setGameSize(gameObject.getString("size") + "M");
										info.setGameDescribe(gameObject.getString("description"));
										info.setGameType(gameObject.getString("catname"));
										info.setImageUrl(gameObject.getString("thumb"));
										infoList.add(info);
										downloadTimes.add(gameObject.getInt("download"));
										createTime.add(gameObject.getInt("create_time"));
									}

									// The adapter and layout manager are attached only after every
									// item has parsed, so the list stays empty until a fully
									// successful response.
									adapter = new LifeGameDownloadRankingAdapter(infoList,
											LifeGameDownloadClassificationDetail.this);
									adapter.OnItemClickListener(
											new LifeGameDownloadRankingAdapter.OnItemClickListener() {
												@Override
												public void OnItemClick(View view, int position) {
													Intent intent = new Intent(
															LifeGameDownloadClassificationDetail.this,
															LifeGameDownloadDetail.class);
													Bundle bundle = new Bundle();
													// position indexes infoList, which sortBy may have
													// reordered since; the record goes as a Serializable
													// extra under gameInfo, the key the detail screen
													// reads.
													bundle.putSerializable("gameInfo", infoList.get(position));
													intent.putExtras(bundle);
													startActivity(intent);
												}
											});
									recyclerView.setLayoutManager(new LinearLayoutManager(
											LifeGameDownloadClassificationDetail.this));
									recyclerView.setAdapter(adapter);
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
						Toast.makeText(LifeGameDownloadClassificationDetail.this, "请重试", Toast.LENGTH_SHORT).show();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hot_game:
			// Highlights the tapped button and dims the other one before reordering by that
			// button's key.
			btnHotGame.setTextColor(Color.WHITE);
			btnHotGame.setBackgroundResource(R.drawable.hot_button_corner);
			btnNewGame.setTextColor(Color.BLACK);
			btnNewGame.setBackgroundResource(R.drawable.new_button_corner_pre);
			sortBy(downloadTimes);
			break;
		case R.id.btn_new_game:
			btnHotGame.setTextColor(Color.BLACK);
			btnHotGame.setBackgroundResource(R.drawable.hot_button_corner_pre);
			btnNewGame.setTextColor(Color.WHITE);
			btnNewGame.setBackgroundResource(R.drawable.new_button_corner);
			sortBy(createTime);
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	/** 按下载次数（最热）或创建时间（最新）从大到小排列游戏 */
	private void sortBy(final List<Integer> key) {
		// Sorts a list of indexes instead of the games, so one permutation can be applied to all
		// three parallel lists; e.g. download counts [5, 20, 12] give the order [1, 2, 0].
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < infoList.size(); i++) {
			order.add(i);
		}
		// The comparator puts larger keys first; Collections.sort is stable, so games with equal
		// keys keep their current relative order.
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return key.get(b).compareTo(key.get(a));
			}
		});
		// Snapshots are needed because the lists are cleared and refilled in place, which keeps
		// the same list object that was handed to the adapter.
		List<GameDownloadInfo> games = new ArrayList<GameDownloadInfo>(infoList);
		List<Integer> downloads = new ArrayList<Integer>(downloadTimes);
		List<Integer> created = new ArrayList<Integer>(createTime);
		infoList.clear();
		downloadTimes.clear();
		createTime.clear();
		for (int i : order) {
			infoList.add(games.get(i));
			downloadTimes.add(downloads.get(i));
			createTime.add(created.get(i));
		}
		// adapter is null until the first successful response, so a button tap before then only
		// reorders the lists, which may be empty.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
