/*
 * Downloads the body of an HTTP URL into a file on whichever thread runs it, and reports to a
 * DownloadUtils.DownloadListener. run() calls onStart with the reported length, then onProgress
 * after each chunk is written, then onFinish. A non-200 response, a parent directory that cannot
 * be made, or any IOException ends in onCancel instead. The file, URL and listener are fixed when
 * the object is built.
 */
package app.market.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：在线程中把链接的内容下载到文件，并通过监听回调下载状态；下载失败时回调已取消
 */
public class Downloader implements Runnable {
    private final File saveFile;
    private final String urlStr;
    private final DownloadUtils.DownloadListener listener;

    public Downloader(File saveFile, String urlStr, DownloadUtils.DownloadListener listener) {
        this.saveFile = saveFile;
        this.urlStr = urlStr;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            // Connecting and each read may take up to 9 seconds; a timeout throws an IOException,
            // which ends in onCancel.
            connection.setConnectTimeout(9 * 1000);
            connection.setReadTimeout(9 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                listener.onCancel();
                return;
            }
            // This is -1 when the server sends no length, and that value is passed to onStart as
            // it is.
            int range = connection.getContentLength();
            listener.onStart(range);
            File dir = saveFile.getParentFile();
            // A null parent means the path has no directory part, so nothing needs creating.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                listener.onCancel();
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(saveFile);
            try {
                byte[] buffer = new byte[8192];
                int position = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    position += n;
                    // The fraction is bytes so far over the length, e.g. 4096 of 8192 gives 0.5;
                    // with no known length it stays 0.
                    listener.onProgress(position, range > 0 ? (float) position / range : 0);
                }
            } finally {
                out.close();
                in.close();
            }
            listener.onFinish();
        } catch (IOException e) {
            // This also catches failures after onStart, so a listener can see onStart and
            // onProgress followed by onCancel; the partly written file is left in place.
            listener.onCancel();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
