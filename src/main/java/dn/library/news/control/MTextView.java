package dn.library.news.control;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import dn.library.news.ILinkListener;

/**
 * A TextView whose whole text can act as one link. Once a url (setLinkUrl) and a listener
 * (setLinkListener) are both set, a tap anywhere on the text reports that url to the listener.
 */
public class MTextView extends TextView
{
    private String mUrl;
    private ILinkListener mLinkListener;

    public MTextView(Context context) {
        super(context);
    }

    public void setLinkUrl(String url) {
        this.mUrl = url;
    }

    public void setLinkListener(ILinkListener listener) {
        this.mLinkListener = listener;
    }

    private boolean isLink() {
        return mUrl != null && mLinkListener != null;
    }

    /**
     * As a whole-text link, the touch is taken here, so a link span under the finger does not
     * report the same tap a second time.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLink()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isLink()) {
            mLinkListener.onLinkClicked(this, mUrl);
            return true;
        }
        return handled;
    }
}
