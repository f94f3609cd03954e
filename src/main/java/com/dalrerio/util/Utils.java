/*
 * Shows an exit confirmation for the home screen's back key: confirming dismisses the dialog and
 * finishes the given activity, while cancelling just closes the dialog.
 */
package com.dalrerio.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalrerio.R;

public class Utils {

    /**
     * 首页按返回键：询问是否退出程序，确定则关闭界面（标签页的界面关闭时，主界面一起关闭）
     */
    public static void dialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_tip)
                .setMessage("确定要退出程序吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the activity passed in is finished; whether more screens close
                        // depends on that activity.
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
