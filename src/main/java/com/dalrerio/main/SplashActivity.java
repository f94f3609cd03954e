/*
 * Launch screen that starts three pieces of work at once: a version check against a remote JSON
 * file, loading of a randomly chosen launch ad, and UserInfoService to fill the cache. The version
 * reply decides the path. A newer version opens a download dialog; otherwise delayJump opens
 * MainTabActivity after four seconds, unless the skip button or an ad tap gets there first. The
 * tap targets start disabled, and only the version-check success handler enables them. If the
 * version request fails, the screen looks for a Wi-Fi network whose SSID contains a fixed marker
 * and offers to join it. A downloaded APK is installed only if its package name and signatures
 * match the running app.
 */
package com.dalrerio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.util.HttpUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.UpdateInfo;
import com.dalrerio.service.UserInfoService;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.WifiConnector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：检查更新、显示启动页广告并缓存数据；检查更新的网络请求失败时，检测是否连接了"DALRERIO"的wifi
 */
public class SplashActivity extends Activity implements View.OnClickListener{
    /**
     * Set only by delayJump and null until then, so every removeCallbacks call first checks that
     * runnable is not null.
     */
    private Handler handler;//用以移除启动页面
    private Runnable runnable;//用以移除启动页面
    private String versionName;//当前app版本
    private String serverVersion;//服务器上app版本信息
    private boolean isShowDialog;
    /**
     * Fetched in initView and used by checkIfConnectWifi and check, so initView must run before
     * the Wi-Fi checks.
     */
    private WifiManager manager;
    /**
     * Latest scan results, filled by check().
     */
    private List<ScanResult> results;
    /**
     * Null until an ad entry is loaded; onClick ignores ad taps while it is null, empty or the
     * text "null".
     */
    private String url;//启动页广告跳转网址
    private ImageView ivSplash;//启动页广告图片
    private ImageView ivJump;//跳过点击按钮
    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
    /**
     * Folder on external storage where the downloaded APK file is written.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/万家APP/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_layout);
        // Must run first, because checkUpdate and getImgUrl use the views and versionName it sets.
        initView();
        checkUpdate();
        getImgUrl();
        saveDataToCache();
    }

    /**
     * 服务器检查更新，服务器返回一般情况为：
     * 1、强制要求更新，2、服务器版本大于当前版本，3、没有新的版本信息
     * 每种情况在此做出相应的UI显示和操作
     */
    private void checkUpdate() {
        final AsyncHttpClient client = HttpUtil.getAsyncHttpClient();
        client.get(SplashActivity.this, "https://update.shop.example/data/update.json", null, "text/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The reply is used only with status 200 and a non-blank version; anything else
                // skips the update and goes straight to the timed jump.
                if (statusCode == 200 && response.optString("version") != null && response.optString("version").trim().length() > 0) {

                    final UpdateInfo info = new UpdateInfo();

                    // optBoolean reads a missing force field as false, so the update is then
                    // treated as optional.
                    boolean force = response.optBoolean("force");//是否强制更新
                    serverVersion = response.optString("version");
                    info.setApkurl(response.optString("apkurl"));
                    info.setForce(force);
                    info.setDescription(response.optString("description"));
                    info.setVersion(response.optString("version"));
                        //强制更新
                        if (force) {
                            //强制更新, 且当前版本小于网络版本
                            if (UpdateInfo.isNewer(serverVersion, versionName)) {
                                // For a forced newer version the tap targets stay disabled and no
                                // timer is set, so the dialog's two buttons are the only way
                                // forward.
                                ivSplash.setClickable(false);
                                ivJump.setClickable(false);
                                showUpdate(info);//强制更新
                                //强制更新, 且当前版本不小于网络版本
                            } else{
                                ivSplash.setClickable(true);
                                ivJump.setClickable(true);
                                delayJump();
                            }

                        //不强制更新
                        }else {
                            //不强制更新, 当前版本小于网络版本, 则更新
                            if (UpdateInfo.isNewer(serverVersion, versionName)) {
                                // Optional update: the tap targets are enabled but no timer is
                                // set, so the user moves on through the dialog, the skip button or
                                // an ad.
                                ivSplash.setClickable(true);
                                ivJump.setClickable(true);
                                showUpdate(info);
                                //无更新,直接进行下一步
                            } else {
                                ivJump.setClickable(true);
                                ivSplash.setClickable(true);
                                delayJump();
                            }
                    }

                } else {
                    ivJump.setClickable(true);
                    ivSplash.setClickable(true);
                    delayJump();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Neither the tap targets nor the timed jump are set up on this path, so the
                // screen stays until the Wi-Fi flow or the user leaves it.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                //提示网络连接失败，并检测万家wifi
                Toast.makeText(SplashActivity.this, "网络连接失败,请检查网络状态", Toast.LENGTH_SHORT).show();
                checkWifiState();
            }
        });

    }

    /**
     * 检查wifi状态
     */
    private void checkWifiState() {
        // With Wi-Fi on, an existing connection to the marker network only gets a restart hint;
        // otherwise the user is asked to connect only if such a network shows up in the scan. With
        // Wi-Fi off the user is always asked.
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (manager.isWifiEnabled()) {
            if (checkIfConnectWifi()) {
                Toast.makeText(SplashActivity.this, "成功连接万家WIFI,请重启App", Toast.LENGTH_SHORT).show();
            } else {
                if (check()) {
                    show("是否连接万家WIFI");
                }
            }
        } else {
            show("是否打开并连接万家WIFI");
        }
    }

    /**
     * 判断当前连接的wifi名称是否包含"DALRERIO"
     * @return
     */
    private boolean checkIfConnectWifi() {
        // A substring match, so any SSID that contains the marker counts, with or without the
        // quotes getSSID may add.
        WifiInfo info = manager.getConnectionInfo();
        return info.getSSID().contains("DALRERIO");
    }

    /**
     * 显示对话框
     */
    private void show(String message) {
        // Cancel only closes the dialog. Confirm checks the current SSID again first, so a
        // connection made in the meantime gets a restart hint instead of another attempt.
        new AlertDialog.Builder(SplashActivity.this).setTitle("提示").setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                if (info.getSSID().contains("DALRERIO")) {
                    Toast.makeText(SplashActivity.this, "已经连接成功,请重启App", Toast.LENGTH_SHORT).show();
                } else {
                    connectWifi();
                }
            }
        }).create().show();
    }

    /**
     *对话框显示确认连接wifi
     */
    private void showDialog() {
        // Called only from connectWifi after a successful connection; it just informs the user.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您已成功连接到万家Wifi，请放心使用");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * 扫描周围是否有名称包含"DALRERIO"的wifi
     */
    private boolean check() {
        boolean state = false;
        // startScan only requests a scan and getScanResults returns whatever the system has so
        // far, so the loop may read an earlier scan. It returns true at the first SSID that
        // contains the marker; an empty list gives false.
        manager.startScan();
        // 得到扫描结果
        results = manager.getScanResults();
        for (ScanResult result : results) {
            if (result.SSID.contains("DALRERIO")) {// 查找wifi
                state = true;
                break;
            } else {
                state = false;
            }
        }
        return state;
    }

    /**
     * 连接wifi
     */
    private void connectWifi() {
        // Shows a progress dialog and hands the work to WifiConnector. Both outcomes go through
        // runOnUiThread, so the dialog work runs on the UI thread whatever thread calls back. On
        // failure the SSID is checked once more, and the connector's message is shown only if
        // there is still no connection.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在连接Wifi中...");
        dialog.show();
        WifiConnector connector = new WifiConnector(this, new WifiConnector.WifiConnectListener() {
            @Override
            public void OnWifiConnectCompleted(boolean isConnected, final String msg) {
                if (isConnected) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            showDialog();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            WifiInfo info = manager.getConnectionInfo();
                            if (info.getSSID().contains("DALRERIO")) {
                                Toast.makeText(SplashActivity.this, "已经连接成功,请重启App", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        connector.connect();
    }

    //强制更新和不强制更新的显示，对于UpdateInfo的数据，显示出来即可
    private void showUpdate(final UpdateInfo info) {
        // Back presses and outside taps cannot dismiss this dialog, so one of its buttons must
        // decide. For a forced update the negative button exits the process; for an optional one
        // it opens MainTabActivity. The download button passes control to showDownloadProgress.
        AlertDialog.Builder upDialogBuilder = new AlertDialog.Builder(this);
        upDialogBuilder.setTitle("发现新版本");
        upDialogBuilder.setCancelable(false);
        upDialogBuilder.setMessage(info.getDescription());

        String hint = "下次再说";
        if (info.isForce()) {
            hint = "退出程序";

        }

        upDialogBuilder.setNegativeButton(hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (info.isForce()) {
                    System.exit(0);
                } else {
                    dialog.dismiss();
                    startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
                    finish();
                }
            }

        });

        upDialogBuilder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadProgress(info);
            }
        });
        AlertDialog updateDialog = upDialogBuilder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    //显示正在更新
    private void showDownloadProgress(final UpdateInfo info) {
        final ProgressDialog downloadProgress = new ProgressDialog(this);
        //设置进度条样式
        downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgress.setCancelable(true);
        downloadProgress.setCanceledOnTouchOutside(false);
        downloadProgress.setTitle("正在下载");
        // This later call overrides the setCancelable(true) above, so the progress dialog cannot
        // be cancelled during the download.
        downloadProgress.setCancelable(false);
        // Both numbers are shown in kilobytes, matching the division by 1024 in progress().
        downloadProgress.setProgressNumberFormat("%1d kb/%2d kb");
        downloadProgress.setMessage("请稍后...");
        downloadProgress.show();

        // The listener callbacks drive the dialog; the empty ones are overrides the abstract
        // listener requires.
        FileDownloader.getImpl().create(info.getApkurl()).setPath(SDPATH + "/dalrerio.apk").setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                // Integer division truncates, so 3,500,000 of 10,000,000 bytes shows as 3417 of
                // 9765 kb.
                downloadProgress.setMax(totalBytes / 1024);
                downloadProgress.setProgress(soFarBytes / 1024);
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            //下载完毕，调用系统安装
            @Override
            protected void completed(BaseDownloadTask task) {
                downloadProgress.setProgress(task.getTotalBytes());
                downloadProgress.dismiss();
                // The file is installed only if isSameSignedPackage accepts it; the activity
                // finishes in both branches.
                if (isSameSignedPackage(SDPATH + "/dalrerio.apk")) {
                    installApk(Uri.parse("file://" + SDPATH + "/dalrerio.apk"));
                } else {
                    Toast.makeText(SplashActivity.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Closes the progress dialog and reports the error; no retry or navigation
                // follows.
                downloadProgress.dismiss();
                Toast.makeText(SplashActivity.this, "下载失败,请检查网络状态", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();
    }

    /**
     * 初始化一些activity中要用到的控件和变量
     */
    private void initView() {
        manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        ivSplash = (ImageView) findViewById(R.id.iv_splash);
        ivSplash.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the disable must come after it; the
        // version-check handlers enable both views again.
        ivSplash.setClickable(false);
        ivJump = (ImageView) findViewById(R.id.iv_jump);
        ivJump.setOnClickListener(this);
        ivJump.setClickable(false);
        try {
            // If the lookup fails, versionName stays null and is passed to UpdateInfo.isNewer
            // unchanged.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断下载的apk与当前app包名和签名是否一致
     * @param apkPath
     * @return
     */
    private boolean isSameSignedPackage(String apkPath) {
        // Accepts the file only if it parses, has this app's package name and at least one
        // signature, and its signature array equals the installed one element by element, in
        // order. A missing or unreadable file makes getPackageArchiveInfo return null and the
        // result false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调用系统安装下载好的apk
     * @param data
     */
    private void installApk(Uri data) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(
                //刚才下载的apk路径
                data,
                //apk类型
                "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//启动新的Activity
        startActivity(i);
    }

    /**
     * 启动页跳转操作
     */
    private void delayJump() {
        // Posts the move to MainTabActivity 4000 ms later on this thread's looper and keeps
        // handler and runnable so the skip button, an ad tap and onDestroy can cancel it.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        };
        handler.postDelayed(runnable, 4000);
    }

    /**
     * 获取启动页广告Url
     * 从启动页的广告中挑选一个显示，当点击图片的时候，会跳转到相应的页面
     * 如果获取服务器数据失败时，会显示本地图片，也不影响启动页的相应操作
     */
    private void getImgUrl() {
        // Posts a fixed key to the ad endpoint and shows one entry of the data array at random:
        // with 3 entries nextInt(3) gives 0, 1 or 2. The entry's ad_img path is joined to the host
        // to form the image address, and a local drawable is used if the load fails.
        JSONObject object = new JSONObject();
        try {
            object.put("key", "app_bootup_ad");
            HttpEntity httpEntity = new StringEntity(object.toString(), "UTF-8");
            asyncHttpClient.post(SplashActivity.this, "https://app.shop.example/index.php/AInf", httpEntity, "text/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        try {
                            // getJSONArray throws JSONException when data is missing; the catch
                            // then leaves ivSplash unchanged.
                            if (response.getJSONArray("data") != null) {
                                JSONArray array = response.getJSONArray("data");
                                int adNum = array.length();//广告活动数量
                                if (adNum > 0) {
                                    int targetNum = new Random(System.currentTimeMillis()).nextInt(adNum);
                                    JSONObject data = array.getJSONObject(targetNum);
                                    String imgUrl = data.getString("ad_img");
                                    // url is stored before the image loads, so an ad tap works
                                    // while Picasso is still fetching.
                                    url = data.getString("url");
                                    Picasso.with(SplashActivity.this).load("https://app.shop.example" + imgUrl).config(Bitmap.Config.RGB_565).error(R.drawable.test2).into(ivSplash);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Picasso.with(SplashActivity.this).load(R.drawable.test2).config(Bitmap.Config.RGB_565).into(ivSplash);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 缓存数据
     */
    private void saveDataToCache() {
        // Starts the service without waiting for it; the splash goes on regardless.
        Intent intent = new Intent(SplashActivity.this, UserInfoService.class);
        startService(intent);
    }

    /**
     * 启动页点击事件，跳过或广告跳转
     * @param v
     */
    @Override
    public void onClick(View v) {
       // An ad tap acts only when a target url was loaded; it cancels the pending jump and opens
       // the ad through HttpUtil.jumpAd instead of the main screen. The skip button cancels the
       // timer and opens MainTabActivity at once; without the cancel, the timer would start it
       // again.
       switch (v.getId()){
           case R.id.iv_splash:
               if (url!=null&&!url.isEmpty()&&!url.equals("null")){
                   if (runnable != null) {
                       handler.removeCallbacks(runnable);
                   }
                   HttpUtil.jumpAd(SplashActivity.this,url);
                   finish();
               }
               break;
           case R.id.iv_jump:
               if (runnable != null) {
                   handler.removeCallbacks(runnable);
               }
               Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
               startActivity(intent);
               finish();
               break;
       }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //避免内存泄露问题
        if (runnable != null) {
            // runnable is null when no jump was scheduled, for example after a failed version
            // check.
            handler.removeCallbacks(runnable);
        }
    }
}
