package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the daimajia image slider: shows one slide at a time and moves to the next one every
 * duration while auto cycling, which is on from the start. Transition effects are not drawn.
 */
public class SliderLayout extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseSliderView> sliders = new ArrayList<>();
    private long duration = 4000;
    private boolean cycling = true;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!sliders.isEmpty()) {
                show((current + 1) % sliders.size());
            }
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        if (sliders.size() == 1) {
            show(0);
            if (cycling) {
                startAutoCycle();
            }
        }
    }

    private void show(int index) {
        current = index;
        removeAllViews();
        addView(sliders.get(index).getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * This stub ignores the transformer name, unlike the library, which picks and applies the page
     * transition that the name gives.
     */
    public void setPresetTransformer(String transformer) {
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, duration);
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(next);
    }
}
