package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** Stand-in for the daimajia image slider: a slide that is one picture, loaded with Picasso. */
public class DefaultSliderView extends BaseSliderView {
    private ImageView view;

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (view == null) {
            view = new ImageView(context);
            // This stub draws every scale type but Fit as center crop, unlike the library, which
            // also fits CenterInside inside the view.
            view.setScaleType(scaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSliderClickListener != null) {
                        onSliderClickListener.onSliderClick(DefaultSliderView.this);
                    }
                }
            });
            RequestCreator request = url != null ? Picasso.with(context).load(url) : Picasso.with(context).load(res);
            request.into(view);
        }
        return view;
    }
}
