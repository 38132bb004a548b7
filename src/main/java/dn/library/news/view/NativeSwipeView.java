/*
 * A frame that inflates the swipe layout into itself in each constructor. It exposes the ViewPager
 * found under the pager id so that callers can attach their own adapter and listeners.
 */
package dn.library.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import dn.library.news.R;

public class NativeSwipeView extends FrameLayout
{
    private ViewPager mViewPager;
    private LayoutInflater mInflater;

    public NativeSwipeView(Context context) {
        super(context);
        initialize(context);
    }

    public NativeSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NativeSwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Returns the ViewPager from the inflated layout, or null if that layout has no view with the
     * pager id.
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }

    private void initialize(Context context){
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_swipe_native, this);
        mViewPager = (ViewPager)findViewById(R.id.pager);
    }


}
