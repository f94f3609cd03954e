/*
 * A plain ImageView subclass with the two usual constructors, so code and layouts can create it;
 * it adds no behaviour.
 */
package com.dalrerio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 商家大图
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
