/*
 * Video view that attaches a MediaController anchored to itself in every constructor. play()
 * parses the source string as a URI, loads it, and starts playback once the media is prepared.
 */
package dn.library.news.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

public class DefaultPlayer extends VideoView {

    private MediaController mMediaController;
    private String mSource;

    public DefaultPlayer(Context context) {
        super(context);
        initialize();
    }

    public DefaultPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DefaultPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mMediaController = new MediaController(getContext());
        mMediaController.setAnchorView(this);
        setMediaController(mMediaController);
    }

    public void play(String source) {
        mSource = source;

        // The prepared listener is set before the URI so that preparation of this source calls
        // start(). Each call replaces the earlier listener.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });

        setVideoURI(Uri.parse(mSource));
        requestFocus();
    }
}
