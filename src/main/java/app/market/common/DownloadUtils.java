package app.market.common;

import android.content.Context;
import android.widget.Toast;

import app.market.utils.FileUtils;

import java.io.File;

/**
 * 文件下载工具
 */
public final class DownloadUtils {
	
	/**
	 * 文件下载状态回调监听
	 */
	public static interface DownloadListener {
		/**
		 * 下载进度回调
		 * @param position 当前已下载位置
		 */
		void onProgress(int position, float ratio);

		/**
		 * 下载已开始回调
		 * @param downloadRange 下载范围
		 */
		void onStart(int downloadRange);

		/** 下载已完成 */
		void onFinish();

		/** 下载已取消 */
		void onCancel();
	}

	/**
	 * 开始下载文件
	 * @param context 当前上下文对象
	 * @param saveFile 文件保存目录
	 * @param urlStr 下载链接
	 * @param listener 下载状态监听回调
	 * @return 下载器对象 / 失败返回null
	 */
    public static Downloader start(Context context, File saveFile, String urlStr, DownloadListener listener) {
    	Downloader downloader = null;
		if(!FileUtils.isSDMounted()) {
			Toast.makeText(context, "SD卡未挂载！", Toast.LENGTH_SHORT).show();
		} else {
			downloader = new Downloader(saveFile, urlStr, listener);
			new Thread(downloader).start();
		}
        return downloader;
    }
}
