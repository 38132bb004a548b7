package dn.library.utility.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import dn.library.utility.adapter.SectionAdapter;

/**
 * A ListView of sections and rows filled by a SectionAdapter. The list sits inside this frame,
 * so a SwipeRefreshLayout around it cannot see the list scroll; getScrollTop() tells whether the
 * list is at its top.
 */
public class TableView extends FrameLayout {

    private ListView mListView;

    public TableView (Context context) {
        super(context);
        initialize(context);
    }

    public TableView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TableView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(SectionAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * Pixels the list is scrolled past its top, 0 exactly when the first row is fully in view.
     * Below the first row the rows above are counted at the first visible row's height.
     */
    public int getScrollTop() {
        View first = mListView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        int above = mListView.getFirstVisiblePosition() * first.getHeight() + mListView.getPaddingTop() - first.getTop();
        // Any row above the first visible one means the list is not at its top.
        return mListView.getFirstVisiblePosition() > 0 ? Math.max(1, above) : Math.max(0, above);
    }
}
