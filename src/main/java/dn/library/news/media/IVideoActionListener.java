/*
 * Callbacks a video player reports on, covering settings and information taps, playback, expand
 * and collapse, full screen and close.
 */
package dn.library.news.media;

public interface IVideoActionListener {

    void onSettingClicked(boolean collapsed);

    void onInformationClicked(boolean collapsed);

    void onVideoPlayed();

    void onVideoStopped();

    void onPlayerExpaneded();

    void onPlayerCollapsed();

    void onPlayerClosed();

    void onFullScreenExpanded();

    void onFullScreenCollapsed();
}
