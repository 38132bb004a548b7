/*
 * Manages a loading overlay, an inner RelativeLayout inflated from dn_view_progress, that is
 * attached full-size to a RelativeLayout container and later detached. The container is either
 * passed in or looked up by id in the Activity that the constructor's context must be. A freeze
 * flag set by showBlocked makes show and hide do nothing until hideUnblocked clears it, so
 * ordinary hide calls cannot dismiss a blocked overlay.
 */
package dn.library.utility.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dn.library.utility.R;

public class ProgressView {

    /**
     * Defaults to dn_main_container; only the two-argument constructor replaces it.
     */
    private int mContainerId = R.id.dn_main_container;
    private CoreView mCoreView;
    private boolean mIsFreeze;

    public ProgressView (Context context) {
        mCoreView = new CoreView(context);
    }

    public ProgressView (Context context, int containerId) {
        mCoreView = new CoreView(context);
        mContainerId = containerId;
        mIsFreeze = false;
    }

    public boolean isShowing () {
        return mCoreView.getParent() != null;
    }

    public void show (RelativeLayout container) {
        // Like show(), it does nothing while frozen.
        if (!mIsFreeze && container != null && container instanceof RelativeLayout) {
            // Detaches the overlay from any earlier parent first, since addView throws if the view
            // already has one.
            hide();
            // The overlay covers the whole container.
            mCoreView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            container.addView(mCoreView);
        }
    }

    /**
     * Private and not guarded by the freeze flag, which lets showBlocked attach the overlay after
     * freezing.
     */
    private void show (Activity activity) {
        if (activity != null) {
            View view = activity.findViewById(mContainerId);
            if (view != null && view instanceof RelativeLayout) {
                hide();
                mCoreView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                ((RelativeLayout) view).addView(mCoreView);
            }
        }
    }

    public void show () {
        if (!mIsFreeze) {
            // The context given to the constructor must be an Activity, or this cast throws.
            show((Activity) mCoreView.getContext());
        }
    }

    public void hide () {
        if (!mIsFreeze && mCoreView.getParent() != null) {
            ((ViewGroup) mCoreView.getParent()).removeView(mCoreView);
        }
    }

    public void showBlocked () {
        // Detaches an overlay already shown, blocked or not, before it is added again.
        hideUnblocked();
        // Freezing before attaching makes the hide() inside show(Activity) a no-op, which is fine
        // because hideUnblocked already detached the view.
        mIsFreeze = true;
        show((Activity) mCoreView.getContext());
    }

    public void hideUnblocked () {
        mIsFreeze = false;
        if (mCoreView.getParent() != null) {
            ((ViewGroup) mCoreView.getParent()).removeView(mCoreView);
        }
    }

    private class CoreView extends RelativeLayout {

        public CoreView (Context context) {
            super(context);
            initialize(context);
        }

        public CoreView (Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public CoreView (Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        private void initialize(Context context) {
            LayoutInflater.from(context).inflate(R.layout.dn_view_progress, this);
        }
    }
}
