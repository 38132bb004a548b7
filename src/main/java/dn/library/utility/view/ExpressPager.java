/*
 * ViewPager whose swiping can be switched off from code or by the pager_swipe XML attribute. When
 * it is off, touch events are neither intercepted nor handled, so the user cannot swipe between
 * pages. Exceptions thrown by the base pager during touch handling are swallowed and treated as
 * unhandled.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import dn.library.utility.R;

public class ExpressPager extends ViewPager {

    private boolean mSwipe = true;

    public ExpressPager (Context context) {
        super(context);
        initialize(context, null);
    }

    public ExpressPager (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public void setSwipe(boolean swipe) {
        mSwipe = swipe;
    }

    public boolean isSwipe() {
        return mSwipe;
    }

    private void initialize(Context context, AttributeSet attrs) {

        if (attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.pager);

            // Swiping stays enabled unless the attribute is present and false.
            mSwipe = typedArray.getBoolean(R.styleable.pager_swipe, true);

            typedArray.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSwipe) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                // Swallow touch handling errors from the pager.
            }
            // Reached only after an exception; reports the event as not intercepted.
            return false;
        }
        // mSwipe is false here, so the event is left to the child views.
        return mSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSwipe) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                // Swallow touch handling errors from the pager.
            }
            return false;
        }
        return mSwipe;
    }
}
