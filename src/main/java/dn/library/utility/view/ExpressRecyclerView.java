/*
 * RecyclerView that guards its scroll metric computations and computeScroll against exceptions
 * from the base class. Each compute override returns the base value when it succeeds and 0 when it
 * throws, so scroll indicators and callers see an empty offset, range or extent instead of a
 * crash. computeScroll simply drops the error.
 */
package dn.library.utility.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ExpressRecyclerView extends RecyclerView {

    public ExpressRecyclerView (Context context) {
        super(context);
    }

    public ExpressRecyclerView (Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressRecyclerView (Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int computeVerticalScrollOffset() {
        try {
            // Offset 0 is also the value for a list scrolled to the top, so a failure looks like
            // an unscrolled list to callers.
            return super.computeVerticalScrollOffset();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int computeHorizontalScrollOffset() {
        try {
            return super.computeHorizontalScrollOffset();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        // A range of 0 makes the view report nothing to scroll for this pass.
        try {
            return super.computeVerticalScrollRange();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int computeHorizontalScrollRange() {
        try {
            return super.computeHorizontalScrollRange();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int computeVerticalScrollExtent() {
        try {
            return super.computeVerticalScrollExtent();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int computeHorizontalScrollExtent() {
        try {
            return super.computeHorizontalScrollExtent();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void computeScroll() {
        try {
            super.computeScroll();
        } catch (Exception e) {
            // Swallow scroll computation errors.
        }
    }
}
