/*
 * Runs the About screen: its rows open the service center and help screens, and the update row
 * runs a self-update. checkUpdate fetches a JSON manifest and compares its version with the
 * installed versionName that initView reads. If the server version is newer, showUpdate asks the
 * user, and on consent showDownloadProgress downloads the APK under SDPATH while a progress bar
 * tracks it. When the download completes, isSignedAsThisApp checks the file's package name and
 * signatures against this app before installApk hands the file to the system installer.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.HttpUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalrerio.R;
import com.dalrerio.info.UpdateInfo;
import com.dalrerio.util.ToastHelper;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONObject;

public class PersonAboutDalrerio extends Activity implements View.OnClickListener {
    /**
     * 安装包所在的位置
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/万家APP/";
    /**
     * serverVersion comes from the manifest; versionName stays null if the package lookup in
     * initView fails.
     */
    private String serverVersion, versionName;//服务器上的版本号/当前版本号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_about_dalrerio);
        initView();
    }

    private void initView() {
        LinearLayout llCheckUpdate = (LinearLayout) findViewById(R.id.ll_check_update);
        llCheckUpdate.setOnClickListener(this);
        LinearLayout llServiceCenter = (LinearLayout) findViewById(R.id.ll_service_center);
        llServiceCenter.setOnClickListener(this);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        LinearLayout llUseHelp = (LinearLayout) findViewById(R.id.ll_use_help);
        llUseHelp.setOnClickListener(this);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Read once here and compared on every update check.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_back:
                finish();
                break;

            //客服中心
            case R.id.ll_service_center:
                startActivity(new Intent(this, PersonServiceCenter.class));
                break;

            //使用帮助
            case R.id.ll_use_help:
                startActivity(new Intent(this, PersonUserHelp.class));
                break;

            //检查更新
            case R.id.ll_check_update:
                checkUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 版本更新
     */
    private void checkUpdate() {
        AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
        asyncHttpClient.get(this, "https://update.shop.example/data/update.json", null, "text/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {

                    // A manifest without a non-blank version is ignored with no message.
                    // UpdateInfo.isNewer chooses between the update dialog and the up-to-date
                    // toast.
                    if (response.optString("version") != null && response.optString("version").trim().length() > 0) {
                        UpdateInfo info = new UpdateInfo();
                        serverVersion = response.optString("version");
                        info.setApkurl(response.optString("apkurl"));
                        info.setDescription(response.optString("description"));
                        info.setVersion(response.optString("version"));
                        if (UpdateInfo.isNewer(serverVersion, versionName)) {
                            showUpdate(info);
                        } else {
                            ToastHelper.getInstance()._toast("已是最新版本");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Covers both a network error and a response that the handler reports as failed.
                Toast.makeText(PersonAboutDalrerio.this, "检查更新失败,请检查网络状态", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示升级或不升级的对话框
     *
     * @param info 升级的信息对象
     */
    private void showUpdate(final UpdateInfo info) {
        AlertDialog.Builder upDialogBuilder = new AlertDialog.Builder(PersonAboutDalrerio.this);
        upDialogBuilder.setTitle("发现新版本");
        // Neither back nor a touch outside closes this dialog, so the user must pick one of the
        // two buttons.
        upDialogBuilder.setCancelable(false);
        upDialogBuilder.setMessage(info.getDescription());
        upDialogBuilder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        upDialogBuilder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The prompt is closed first, then the download starts behind its own progress
                // dialog.
                showDownloadProgress(info);//展示下载进度
            }
        });
        AlertDialog updateDialog = upDialogBuilder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * 展示下载的进度
     *
     * @param info 升级的信息对象
     */
    private void showDownloadProgress(final UpdateInfo info) {
        final ProgressDialog downloadProgress = new ProgressDialog(PersonAboutDalrerio.this);
        downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgress.setCancelable(true);
        downloadProgress.setCanceledOnTouchOutside(false);
        downloadProgress.setTitle("正在下载");
        // This later setCancelable(false) overrides the earlier true, so only completed or error
        // closes the progress dialog.
        downloadProgress.setCancelable(false);
        downloadProgress.setMessage("请稍后...");
        downloadProgress.show();

        // The file is written to SDPATH plus dalrerio.apk, and completed rebuilds the same path,
        // so the two strings must stay equal.
        FileDownloader.getImpl().create(info.getApkurl())
                .setPath(SDPATH + "/dalrerio.apk")
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The maximum is set again on every callback because the total size is
                        // only known once the download reports it. For example, 512000 of 2048000
                        // bytes fills a quarter of the bar.
                        downloadProgress.setMax(totalBytes);
                        downloadProgress.setProgress(soFarBytes);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        downloadProgress.setProgress(task.getTotalBytes());
                        downloadProgress.dismiss();
                        String apkPath = SDPATH + "/dalrerio.apk";
                        // The file is handed to the installer only if it passes the package and
                        // signature check; otherwise the user sees a verification failure toast.
                        if (isSignedAsThisApp(apkPath)) {
                            installApk(Uri.parse("file://" + apkPath));
                        } else {
                            Toast.makeText(PersonAboutDalrerio.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        downloadProgress.dismiss();
                        Toast.makeText(PersonAboutDalrerio.this, "下载失败,请检查网络状态", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    /**
     * 判断安装包与当前应用的包名和签名是否一致
     */
    private boolean isSignedAsThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // A null result means the file could not be parsed as a package. A different package name
        // fails before any signatures are read.
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature[] archive = archiveInfo.signatures;
            // Arrays.equals compares the two arrays element by element and in order, so the
            // signatures must match exactly. The length check keeps two empty arrays from counting
            // as a match.
            return installed != null && archive != null && archive.length > 0 && Arrays.equals(installed, archive);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装应用
     */
    private void installApk(Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer activity start in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
