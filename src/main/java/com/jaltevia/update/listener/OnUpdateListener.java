/*
 * Callbacks that follow an update: the start and result of the check, then the start, progress and
 * end of the download.
 */
package com.jaltevia.update.listener;

import com.dalrerio.info.UpdateInfo;

/**
 * 软件升级监听事件
 */
public interface OnUpdateListener {
    void onStartCheck();
    void onFinishCheck(UpdateInfo updateInfo);
    void onStartDownload();
    void onDownloading(int progress);
    void onFinshDownload();
}
