/*
 * Robolectric tests of the reader's text size setting, each run on a freshly set-up activity with
 * TextSizeManager initialized on it. They check that the FontSizeSlider bar covers the size range
 * and stores the chosen size so it survives a new initialize. They also check that out-of-range
 * sizes are dropped and that a slider with a delay hides itself.
 */
package dn.library.news;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;

import dn.library.news.view.FontSizeSlider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: font size (TextSizeManager, FontSizeSlider). */
@RunWith(RobolectricTestRunner.class)
public class FontSizeTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextSizeManager.initialize(activity);
    }

    private FontSizeSlider slider() {
        FontSizeSlider slider = new FontSizeSlider(activity);
        activity.setContentView(slider);
        // The slider is attached to the window before initialize runs, the order every test gets
        // through this helper.
        slider.initialize();
        return slider;
    }

    @Test
    public void sliderStoresTheChosenSizeRunsTheUpdateHandlerAndTheSizeIsKeptForTheNextStart() {
        final int[] updates = {0};
        FontSizeSlider slider = slider();
        slider.setUpdateFontSizeHandler(() -> updates[0]++);
        SeekBar bar = (SeekBar) slider.findViewById(R.id.slider);
        // The bar runs from 0 to max - min, so progress 0 stands for the minimum size and progress
        // 5 for min + 5.
        assertEquals(TextSizeManager.getMax() - TextSizeManager.getMin(), bar.getMax());
        assertEquals(0, bar.getProgress());

        bar.setProgress(5);
        // setProgress alone does not end a drag, so the listener's stop callback is called
        // directly; the size is stored and the handler runs there.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1, updates[0]);
        // A new initialize stands for the next app start, so the size must come back from storage.
        TextSizeManager.initialize(Robolectric.buildActivity(Activity.class).get());
        assertEquals(TextSizeManager.getMin() + 5, TextSizeManager.getCurrentSize(), 0);
        // Title text is 13 above the base size here.
        assertEquals(TextSizeManager.getMin() + 5 + 13, TextSizeManager.getSizeWithType(TextSizeManager.SizeType.TITLE), 0);
    }

    @Test
    public void sizesOutsideTheRangeAreIgnored() {
        TextSizeManager.updateSize(TextSizeManager.getMax() + 1);
        // The size stays at the minimum it started from.
        assertEquals(TextSizeManager.getMin(), TextSizeManager.getCurrentSize(), 0);
    }

    @Test
    public void sliderWithADelayAppearsOnShowAndHidesAfterTheDelayOrOnATapOutside() {
        FontSizeSlider slider = slider();
        slider.setDelayTime(3000);
        assertEquals(View.GONE, slider.getVisibility());

        slider.show();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Moving the main looper clock 3000 ms runs the hide that show scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, slider.getVisibility());
        slider.show();
        // A click on the slider's own frame counts as a tap outside the bar.
        slider.performClick();
        assertEquals(View.GONE, slider.getVisibility());
    }
}
