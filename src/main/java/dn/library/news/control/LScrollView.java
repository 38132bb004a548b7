package dn.library.news.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that layouts place around a gallery caption. Callers only show and hide it.
 */
public class LScrollView extends ScrollView
{
    public LScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
