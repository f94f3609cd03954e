/*
 * Static helpers for login screens: hiding the soft keyboard, empty checks on the name and
 * password, and hiding an EditText's hint while it has focus.
 */
package com.dalrerio.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 界面上的小工具：输入框与输入法、登录输入检查
 */
public class Util {

    /** 隐藏软键盘 */
    public static void hideInputBox(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 用户名不能为空 */
    public static boolean checkUserName(String userName) {
        // TextUtils.isEmpty is true for null and "" only, so text made of spaces passes this
        // check.
        return !TextUtils.isEmpty(userName);
    }

    /** 密码不能为空 */
    public static boolean checkUserPwd(String pwd) {
        return !TextUtils.isEmpty(pwd);
    }

    /**
     * 输入框获得焦点时隐藏提示文字，失去焦点时恢复
     */
    public static void inputHint(boolean hasFocus, String hint, EditText editText) {
        if (hasFocus) {
            // The hint is stored in the tag only the first time, so later focus changes keep the
            // original rather than the blank one; after that, the hint argument is ignored.
            if (editText.getTag() == null) {
                editText.setTag(hint);
            }
            editText.setHint("");
        } else if (editText.getTag() != null) {
            editText.setHint((String) editText.getTag());
        }
    }
}
