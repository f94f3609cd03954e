/*
 * Watches the SMS provider. On every change it reads the newest inbox message and copies the first
 * standalone run of 4 to 6 digits into the given EditText. The code-entry screens register it in
 * onCreate and unregister it in onDestroy.
 */
package com.dalrerio.main;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信：收到新短信时取出其中的验证码，填入验证码输入框
 */
public class GetSmsContent extends ContentObserver {
    /**
     * The lookbehind and lookahead reject a digit on either side: "code 482913" yields 482913,
     * while an 8-digit run yields nothing and a 3-digit run is skipped.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");
    private final Activity activity;
    private final EditText editText;

    public GetSmsContent(Activity activity, Handler handler, EditText editText) {
        super(handler);
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Sorted newest first, and only the first row is read, so only the latest body is
        // examined, whatever change fired the callback.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(cursor.getColumnIndex("body")));
                // A message with no matching run leaves the box as it was.
                if (matcher.find()) {
                    editText.setText(matcher.group(1));
                    editText.setSelection(matcher.group(1).length());
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading the row throws.
            cursor.close();
        }
    }
}
