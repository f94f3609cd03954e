/*
 * Shows one store's details in an inflated card: name, distance in whole metres, location, a
 * banner image loaded by Picasso, and one description tag in a flow layout. The store is read from
 * the fragment arguments under "storeInfo". onCreateView finds the flow layout before initData
 * runs, because initData adds the tag view to it. Tapping the "to here" text hands control to the
 * walking search of the hosting NavMapActivity. A static helper recycles the bitmap an ImageView
 * holds.
 */
package com.dalrerio.tabhost.hometab;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.info.StoreInfo;
import com.dalrerio.map.NavMapActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.dalrerio.util.MyImageView;

public class HomeNearbyBusinessFragment extends Fragment implements View.OnClickListener {

    private FlowLayout mFlowLayout;
    private StoreInfo info;
    private Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_nearby_business, container, false);
        mFlowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
        initData(view);
        return view;
    }

    public void initData(View view) {
        MyImageView ivBusinessDes = (MyImageView) view.findViewById(R.id.iv_business_des);
        TextView tvJumpToGuide = (TextView) view.findViewById(R.id.tv_to_here);
        TextView tvBusinessName = (TextView) view.findViewById(R.id.tv_business_name);
        TextView tvBusinessDistance = (TextView) view.findViewById(R.id.tv_business_distance);
        TextView tvBusinessLocation = (TextView) view.findViewById(R.id.tv_business_location);

        // getArguments() returns null when no arguments bundle was set, so whoever creates the
        // fragment must supply a Serializable StoreInfo under this key before the view is created.
        info = (StoreInfo) getArguments().getSerializable("storeInfo");
        if (info != null){
            tvBusinessName.setText(info.getStoreName());
        }
        // The int cast truncates toward zero, so a distance of 152.9 shows as 152 followed by the
        // metre unit.
        tvBusinessDistance.setText(String.valueOf((int) info.getDistance()) + "米");

        // The image is requested only when the default-image field is non-empty and not the text
        // "null". The large image is then decoded at 800x400 in RGB_565, which uses two bytes per
        // pixel: about 640,000 bytes instead of 1,280,000 for ARGB_8888. The store placeholder
        // shows until the image arrives.
        if (info.getStoreImgDefault() != null && info.getStoreImgDefault().length() > 0 && !info.getStoreImgDefault().equals("null")) {
            Picasso.with(view.getContext())
                    .load(info.getStoreImgLarge())
                    .resize(800, 400)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.pic_store_default)
                    .into(ivBusinessDes);
        }
        tvBusinessLocation.setText(info.getStoreLocation());
        tvJumpToGuide.setOnClickListener(this);
        //设置标签
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // Inflating against mFlowLayout with attachToRoot false gives the tag the flow layout's
        // layout params without adding it; addView below attaches it once its text is set.
        TextView tv = (TextView) mInflater.inflate(R.layout.business_tab, mFlowLayout, false);
        if (info.getDesc() != null && info.getDesc().length() != 0){
            tv.setText(info.getDesc());
        }else{
            tv.setText("暂无描述");
        }
        mFlowLayout.addView(tv);
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable. It does nothing for a null view, another
     * drawable type, or an already recycled bitmap. The view must not draw that bitmap again
     * afterwards, since drawing a recycled bitmap throws.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_to_here:
                // The cast requires the fragment to be attached to a NavMapActivity; any other
                // host throws ClassCastException on this tap.
                NavMapActivity activity = (NavMapActivity) getActivity();
                activity.walkSearch();
                break;
        }
    }
}
