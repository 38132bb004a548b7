/*
 * A text control whose whole view acts as a link: a tap sends its URL to the link listener. An
 * icon drawable is placed beside the text on the chosen side. Both constructors store their
 * arguments before calling initialize, because initialize reads the icon, side and URL fields.
 */
package dn.library.news.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import dn.library.news.R;
import dn.library.utility.DNUtility;

public class NativeContact extends NativeText {

    private String mUrl;
    private int mIcon = R.drawable.native_contact;
    private IconSide mSide = IconSide.RIGHT;

    public NativeContact(Context context, String text, String url) {
        super(context, text);

        this.mUrl = url;
        initialize();
    }

    public NativeContact(Context context, String text, String url, int icon, IconSide side) {
        super(context, text);

        mIcon = icon;
        mSide = side;
        this.mUrl = url;

        initialize();
    }

    private void initialize() {

        // Passing -1 as the icon skips the drawable and its 6 dp gap from the text.
        if (mIcon!=-1) {

            mTextView.setCompoundDrawablePadding(DNUtility.dpToPixel(6));

            Drawable drawable = ContextCompat.getDrawable(mContext, mIcon);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            switch (mSide) {
                case LEFT:
                    // setCompoundDrawables uses the drawable's bounds as they stand, so they are
                    // first set to its intrinsic size.
                    drawable.setBounds( 0, 0, w, h );
                    mTextView.setCompoundDrawables( drawable, null, null, null );
                    break;
                case RIGHT:
                    drawable.setBounds( 0, 0, w, h );
                    mTextView.setCompoundDrawables( null, null, drawable, null );
                    break;
            }
        }

        mNative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is read at click time, so a listener set after construction still
                // receives the clicks.
                if (mListener !=null) {
                    mListener.onLinkClicked(mNative, mUrl);
                }
            }
        });
    }

    public enum IconSide {
        LEFT, RIGHT
    }
}
