package dn.library.utility.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Ready-made view animations.
 */
public final class Animations
{
    private static final long DURATION = 300;

    /**
     * Fades from one alpha to another and keeps the last one; the callback, when not null, hears
     * the start and the end.
     */
    public static Animation getAlphaAnimation(float from, float to, final AnimationCallBack callBack)
    {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                if(callBack != null) callBack.onStarted();
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(callBack != null) callBack.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        return animation;
    }
}
