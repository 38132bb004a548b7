/*
 * Listener told when an animation starts and when it finishes.
 */
package dn.library.utility.anim;

public interface AnimationCallBack
{
    void onStarted();
    void onFinished();
}
