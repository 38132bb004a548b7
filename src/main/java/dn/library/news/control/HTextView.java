/*
 * A TextView whose text method hides it when the text is empty, but only while it is meant to be
 * visible. A visibility set by the caller is remembered, so showing or hiding by text never
 * overrides a deliberate hide.
 */
package dn.library.news.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView
{
    private enum Visibility {
        VISIBLE, HIDDEN
    }

    private HTextView.Visibility mVisibility;

    public HTextView(Context context) {
        super(context);
        initialize(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        // Starts from the visibility the view was created with, for example one set in the layout
        // XML.
        this.mVisibility = getVisibility() == VISIBLE? HTextView.Visibility.VISIBLE: HTextView.Visibility.HIDDEN;
    }

    public void text(CharSequence text) {
        setText(text);
        if (mVisibility == HTextView.Visibility.VISIBLE) {
            // This calls super, so hiding for empty text leaves mVisibility at VISIBLE. Without
            // that, the next non-empty text would stay hidden.
            super.setVisibility(getText().toString().length()==0? GONE: VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.mVisibility = getVisibility() == VISIBLE? HTextView.Visibility.VISIBLE: HTextView.Visibility.HIDDEN;
    }
}
