/*
 * Stacks a DNPlayer in a top container above an inflated layout that holds a content container, an
 * info panel and a shadow view. Clicking the player's info control shows the info panel, and the
 * player receives a reference to this view. Callers replace the content with setView and the
 * panel's contents with setInfoView. An ad view can temporarily replace the player's children;
 * removeVideoAdView restores the player's main view.
 */
package dn.library.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import dn.library.news.R;
import dn.library.news.media.DNPlayer;
import dn.library.news.media.IVideoActionListener;
import dn.library.news.media.SettingType;
import dn.library.news.model.IVideo;
import dn.library.utility.DNUtility;
import dn.library.utility.anim.AnimationCallBack;
import dn.library.utility.anim.Animations;

public class PlayerView extends LinearLayout {
    /**
     * Created in initialize, which each constructor runs, so the forwarding methods can use it at
     * once.
     */
    private DNPlayer mDNPlayer;
    private LinearLayout mPlayerContainer;
    private LinearLayout mContainer;
    private LinearLayout mInfoView;
    private View mShadowView;

    public void setVideoActionListener(IVideoActionListener listener) {
        mDNPlayer.setVideoActionListener(listener);
    }

    public PlayerView(Context context) {
        super(context);
        initialize();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public DNPlayer getPlayer() {
        return mDNPlayer;
    }

    public void setSettingType(SettingType type) {
        mDNPlayer.setSettingType(type);
    }

    /**
     * Screen height minus the navigation and status bars minus a 16:9 video at full width. For
     * example, a 1080 by 1920 screen with no bars gives 1920 − 607 = 1313. The context must be an
     * Activity.
     */
    private int getInfoHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels - DNUtility.getNavigationBarHeight(getContext()) - DNUtility.getStatusBarHeight(getContext()) - (int) (dm.widthPixels * 9f / 16f);
    }

    public void setDisplayButton(DNPlayer.ActionButton action, boolean display) {
        mDNPlayer.setDisplayButton(action, display);
    }

    /**
     * Null is ignored; otherwise playback stops and the ad becomes the player's only child.
     */
    public void setVideoAdView(View view) {
        if (view != null) {
            mDNPlayer.stop();
            mDNPlayer.removeAllViews();
            mDNPlayer.addView(view);
        }
    }

    /**
     * Whatever the player holds is removed, and its main view is added back.
     */
    public void removeVideoAdView() {
        mDNPlayer.removeAllViews();
        mDNPlayer.addView(mDNPlayer.getMainView());
    }

    /**
     * Hiding and showing the view around layout requests makes it lay out again before the player
     * is shown.
     */
    public void showPlayer() {
        requestLayout();
        setVisibility(GONE);
        setVisibility(VISIBLE);
        requestLayout();
        mDNPlayer.showPlayer();
    }

    private void initialize() {
        setOrientation(LinearLayout.VERTICAL);
        mPlayerContainer = new LinearLayout(getContext());
        mPlayerContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mPlayerContainer);
        mDNPlayer = new DNPlayer(getContext());
        mPlayerContainer.addView(mDNPlayer);
        // Inflated without a parent, so it gets MATCH_PARENT params below before it is added under
        // the player.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.player_container, null);
        mContainer = (LinearLayout) view.findViewById(R.id.player_container);
        mInfoView = (LinearLayout) view.findViewById(R.id.player_info_view);
        mShadowView = view.findViewById(R.id.player_shadow_view);
        // Starts the shadow view at alpha 0.
        mShadowView.startAnimation(Animations.getAlphaAnimation(0f, 0f, null));
        mDNPlayer.setInfoCLickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoView();
            }
        });
        mDNPlayer.setPlayerView(this);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);

    }

    private final AnimationCallBack mShadowAnimationListener = new AnimationCallBack() {
        @Override
        public void onStarted() {
            if (mShadowView.getVisibility() == GONE)
                ;
        }

        @Override
        public void onFinished() {
            if (mShadowView.getVisibility() == GONE)
                ;
        }
    };


    public void showInfoView() {
        mInfoView.setVisibility(VISIBLE);
    }

    public void hideInfoView() {
        mInfoView.setVisibility(GONE);
    }

    /**
     * True only for VISIBLE, so an INVISIBLE panel counts as hidden.
     */
    public boolean infoViewIsVisible() {
        return mInfoView.getVisibility() == VISIBLE;
    }

    public void playVideo(IVideo video) {
        mDNPlayer.play(video);
    }

    /**
     * Anything the content container held is removed before view is added.
     */
    public void setView(View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    /**
     * The info panel holds only the given view afterwards.
     */
    public void setInfoView(View view) {
        mInfoView.removeAllViews();
        mInfoView.addView(view);
    }
}
