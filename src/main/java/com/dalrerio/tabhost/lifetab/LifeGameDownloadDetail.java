/*
 * Shows one game's details and drives downloading and installing its APK with the FileDownloader
 * library. The game record arrives as a Serializable extra, and initView fills the views and
 * starts an asynchronous request for the APK URL. The label under the progress bar acts as the
 * state: depending on its text, a tap on the bar pauses, starts or resumes the download, or
 * installs the finished file. The download id is saved in SharedPreferences under the game title
 * in onDestroy and read back in onCreate, so a download from an earlier visit can be found and
 * paused.
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DateUtils;
import app.util.HttpUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.adapter.LifeGameDownloadImageAdapter;
import com.dalrerio.info.GameDownloadInfo;
import com.dalrerio.util.ImgScanHelper;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeGameDownloadDetail extends Activity implements View.OnClickListener,
		LifeGameDownloadImageAdapter.OnItemClickListener {

	private TextView tvGameSize;
	private TextView tvGameTitle;
	private TextView tvGameDownloadTimes;
	private ImageView ivGameImage;
	private TextView tvType;
	private TextView tvUpdateTime;
	private TextView tvGameVersion;
	private TextView tvDescribe;
	private LinearLayout llBack;

	private GameDownloadInfo info;
	private LifeGameDownloadImageAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Set only by getApkUrl's response; it stays null until the server answers with code 200, and
	 * onClick refuses to download while it is null.
	 */
	private String apkUrl;

	private ProgressBar bar;

	private TextView tvDownload;

	/**
	 * Public Downloads directory; apkFile places each APK here.
	 */
	private File SDPATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * FileDownloader task id of the current download, or 0 when none was saved for this title.
	 */
	private int progressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_game_download_detail);

		Intent intent = getIntent();
		info = (GameDownloadInfo) intent.getSerializableExtra("gameInfo");
		initView();

		// pref is created in initView, so this read must come after it.
		progressId = pref.getInt(info.getGameTitle(), 0);
		int status = FileDownloader.getImpl().getStatusIgnoreCompleted(progressId);

		FileDownloader.getImpl().unBindServiceIfIdle();
		// status 3: the saved download is still in progress
		if (status == FileDownloadStatus.progress) {
			// Pausing here makes the label match a stopped download, so the next tap on the bar
			// resumes through createDownloadTask.
			FileDownloader.getImpl().pause(progressId);
			tvDownload.setText("点击继续下载");
		}
	}

	private void initView() {
		tvGameSize = (TextView) findViewById(R.id.tv_game_size);
		tvGameTitle = (TextView) findViewById(R.id.tv_game_title);
		tvGameDownloadTimes = (TextView) findViewById(R.id.tv_game_download_times);
		ivGameImage = (ImageView) findViewById(R.id.iv_game_image);
		tvType = (TextView) findViewById(R.id.tv_game_type);
		tvUpdateTime = (TextView) findViewById(R.id.tv_game_update_time);
		tvGameVersion = (TextView) findViewById(R.id.tv_game_version);
		tvDescribe = (TextView) findViewById(R.id.tv_game_describe);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.progressBar2);
		bar.setOnClickListener(this);
		tvDownload = (TextView) findViewById(R.id.tv_download);

		pref = getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
		editor = pref.edit();

		getApkUrl();

		// update_time must be a numeric string, or parseLong throws here; only the first element
		// of the formatted result is shown.
		String[] dateTime = DateUtils.getDateTimeFormat(Long.parseLong(info.getGameUpdateTime()));

		tvGameTitle.setText(info.getGameTitle());
		tvType.setText(info.getGameType());
		tvGameVersion.setText(info.getGameVersion());
		tvDescribe.setText(info.getGameDescribe());
		tvUpdateTime.setText(dateTime[0]);
		tvGameSize.setText(info.getGameSize());
		tvGameDownloadTimes.setText(info.getGameDownloadTimes());
		// The icon is scaled to 100x100 and bypasses Picasso's memory cache for both reading and
		// storing.
		Picasso.with(this).load(info.getImageUrl()).resize(100, 100)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivGameImage);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		adapter = new LifeGameDownloadImageAdapter(info.getImageList(), this);
		adapter.OnItemClickListener(this);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		// Screenshots scroll horizontally; tapping one calls OnItemClick below.
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
	}

	private void getApkUrl() {
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
		// The request runs asynchronously, so apkUrl is still null for a short time after the
		// screen opens.
		client.post(this, "https://market.shopsite.example/index.php/welcome/readapk?id=" + info.getGameId(), null,
				"text/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							try {
								if (response.getInt("code") == 200) {
									JSONObject object = response.getJSONObject("app");
									apkUrl = object.getString("url");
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

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the latest task id under the game title so the next visit to this game can query
		// and pause the same download.
		editor.putInt(info.getGameTitle(), progressId);
		editor.commit();
	}

	private void countTimes() {
		AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
		// Sends a GET with the game id after a completed download; the response is not used.
		client.get(this, "https://game.shopsite.example/index.php/Index/inc/id/" + info.getGameId(), null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});

	}

	private BaseDownloadTask createDownloadTask() {
		// Builds a task that downloads apkUrl to apkFile(); setCallbackProgressTimes limits how
		// many progress callbacks are delivered. A resume also goes through here, with the same
		// URL and path.
		return FileDownloader.getImpl().create(apkUrl).setPath(apkFile().getPath())
				.setCallbackProgressTimes(300).setListener(new FileDownloadSampleListener() {
					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.progress(task, soFarBytes, totalBytes);
						Log.d("download", soFarBytes + " " + totalBytes);
						// The percent is computed as a float and then truncated, e.g. 512 of 2048
						// bytes gives 0.25 and a bar value of 25.
						float percent = (float) (soFarBytes) / totalBytes;
						int p = (int) (percent * 100);
						// Setting the label to the pause text marks the download as running, which
						// onClick uses to choose the next tap's action.
						tvDownload.setText("暂停");
						bar.setProgress(p);
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						super.error(task, e);
					}

					@Override
					protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						super.paused(task, soFarBytes, totalBytes);
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						super.completed(task);
						bar.setProgress(100);
						tvDownload.setText("安装");
						// On completion the installer opens at once, and the label switches so
						// that a later tap installs again from the same file.
						installApk(Uri.parse("file://" + apkFile().getPath()));
						countTimes();
					}

					@Override
					protected void warn(BaseDownloadTask task) {
						super.warn(task);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.progressBar2:
			// Branch order matters: a running download can be paused even when apkUrl is null,
			// while starting or resuming needs a URL.
			String text = tvDownload.getText().toString();
			if (text.equals("暂停")) {
				FileDownloader.getImpl().pause(progressId);
				tvDownload.setText("点击继续下载");
			} else if (apkUrl == null) {
				Toast.makeText(this, "请重试", Toast.LENGTH_SHORT).show();
			} else if (text.equals("点击继续下载") || text.equals("下载")) {
				// start() returns the new task id, which replaces progressId and is saved in
				// onDestroy.
				progressId = createDownloadTask().start();
			} else if (text.equals("安装")) {
				installApk(Uri.parse("file://" + apkFile().getPath()));
			}
			break;
		default:
			break;
		}
	}

	private File apkFile() {
		// Slashes and backslashes in the title become underscores so the name cannot add directory
		// levels, e.g. "A/B" becomes A_B.apk.
		String name = info.getGameTitle().replace('/', '_').replace('\\', '_');
		return new File(SDPATH, name + ".apk");
	}

	private void installApk(Uri fileUrl) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(fileUrl, "application/vnd.android.package-archive");
		// NEW_TASK starts the package installer in a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public void OnItemClick(View view, int position) {
		// Opens ImgScanHelper with all the screenshots and the tapped index.
		new ImgScanHelper(this, info.getImageList(), position).show();
	}

}
