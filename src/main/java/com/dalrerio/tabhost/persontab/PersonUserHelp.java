/*
 * Shows the static usage help layout. Its only behaviour is the back bar, which finishes the
 * activity and returns to the screen that opened it.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalrerio.R;

/**
 * 使用帮助
 */
public class PersonUserHelp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_user_help);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
