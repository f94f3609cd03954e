/*
 * Shows a list of image URLs full screen in a Dialog holding a ViewPager. Each page is an
 * ImageView created on demand, filled by Picasso with a loading placeholder, and tapping any image
 * dismisses the dialog. The constructor only stores its arguments; each show call builds a fresh
 * dialog and adapter, then moves to the starting index.
 */
package com.dalrerio.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrerio.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 全屏查看一组图片：左右滑动切换，从第 position 张开始，点击图片关闭
 */
public class ImgScanHelper {
    private final Context context;
    private final List<String> urls;
    private final int position;

    public ImgScanHelper(Context context, List<String> urls, int position) {
        this.context = context;
        this.urls = urls;
        this.position = position;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.img_scan);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.vp_img_scan);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so comparing identities is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(context);
                Picasso.with(context).load(urls.get(position)).placeholder(R.drawable.loading).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that scroll out of ViewPager's kept range are removed here, so only a few
                // ImageViews live at once.
                container.removeView((View) object);
            }
        });
        // Set after the adapter is attached so the index refers to real pages; ViewPager clamps an
        // index that is out of range.
        pager.setCurrentItem(position);
        dialog.show();
    }
}
