/*
 * Reports whether external storage is mounted by comparing the storage state with MEDIA_MOUNTED.
 */
package app.market.utils;

import android.os.Environment;

/**
 * 文件工具
 */
public class FileUtils {

    /** SD卡是否已挂载 */
    public static boolean isSDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
