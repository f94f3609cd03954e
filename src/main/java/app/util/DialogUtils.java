/*
 * Shows a short Toast with the given text; the call must be made on a thread with a Looper,
 * normally the main thread.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框工具
 */
public class DialogUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
