/*
 * A dimmed overlay with a seek bar for choosing a text size between TextSizeManager's minimum and
 * maximum. When a drag ends, the new size is stored, the optional update callback runs, and an
 * auto-hide is scheduled. initialize must run before show or hide, because setUpSlider creates
 * mHandler there. With a positive delay, one shared Runnable hides the view after that many
 * milliseconds without interaction. Each path removes it before posting it again, so at most one
 * hide is pending. Tapping the dim area hides the view once.
 */
package dn.library.news.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import dn.library.news.R;
import dn.library.news.TextSizeManager;

public class FontSizeSlider extends RelativeLayout {
    private View mSliderContainer;
    private SeekBar mSlider;
    /**
     * Milliseconds before auto-hide; zero or a negative value disables the timer, so the view
     * stays until hide or a tap.
     */
    private int mDelayTime;
    private Handler mHandler;
    private Runnable mUpdateFontSizeHandler;

    public void setUpdateFontSizeHandler(Runnable v) {
        this.mUpdateFontSizeHandler = v;
    }

    /**
     * Posted on mHandler as the delayed hide, and removed by reference in every place that
     * reschedules or cancels it.
     */
    private final Runnable mWorker = new Runnable(){
        public void run(){
            hide();
        }
    };

    /**
     * Ignores callers' colors so the overlay keeps the dim color that initialize sets through
     * super.
     */
    @Override
    public void setBackgroundColor(int color) {

    }

    public FontSizeSlider(Context context) {
        super(context);
    }

    public FontSizeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSizeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be call when you place this view into your UI
     */
    public void initialize() {
        // isAcceptedClick makes the overlay tap act only once per showing; show sets it back to
        // true.
        this.isAcceptedClick = true;
        this.setClickable(true);
        super.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blur_dark));
        mSliderContainer = LayoutInflater.from(getContext()).inflate(R.layout.font_size_slider, null);
        mSlider = (SeekBar)mSliderContainer.findViewById(R.id.slider);
        mSliderContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(mSliderContainer);
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isAcceptedClick) {
                    isAcceptedClick = false;
                    FontSizeSlider.this.setClickable(false);
                    hide();
                }
            }
        });

        setUpSlider();
    }

    /**
     * After this delay time, slider will be hide
     * zero is slider will be not hide
     */
    public void setDelayTime(int time) {
        mDelayTime = time;
        // Enabling the timer also hides the view at once, so it stays hidden until show is called.
        if (mDelayTime > 0)
            this.setVisibility(View.GONE);
    }

    /**
     * Show slider
     */
    public void show() {
        // If the view is already visible, show only restarts the countdown, giving the user the
        // full delay again.
        if (this.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(mWorker);
            if (mDelayTime > 0)
                mHandler.postDelayed(mWorker, mDelayTime);
        }
        else {
            this.setVisibility(View.VISIBLE);
            isAcceptedClick = true;
            FontSizeSlider.this.setClickable(true);
            if (mDelayTime > 0)
                mHandler.postDelayed(mWorker, mDelayTime);
        }
    }

    /**
     * Hide slider
     */
    public void hide() {
        this.isAcceptedClick = false;
        // Cancels any pending delayed hide, so it cannot fire after a later show and close the
        // view early.
        mHandler.removeCallbacks(mWorker);
        this.setClickable(false);
        this.setVisibility(View.GONE);
    }

    private boolean isAcceptedClick;

    private void setUpSlider() {
        mHandler = new Handler();
        // The seek bar works in offsets from the minimum. For example, with min 12, max 24 and
        // current 16, max becomes 12 and progress 4; releasing at 7 stores 12 + 7 = 19.
        mSlider.setMax(TextSizeManager.getMax() - TextSizeManager.getMin());
        mSlider.setProgress((int) TextSizeManager.getCurrentSize() - TextSizeManager.getMin());
        mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Any movement cancels the pending hide, so the view cannot vanish mid-drag;
                // onStopTrackingTouch posts it again.
                mHandler.removeCallbacks(mWorker);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mWorker);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextSizeManager.updateSize(mSlider.getProgress() + TextSizeManager.getMin());
                if (mUpdateFontSizeHandler != null)
                    mUpdateFontSizeHandler.run();
                if (mDelayTime > 0)
                    mHandler.postDelayed(mWorker, mDelayTime);
            }
        });
    }
}
