/*
 * Same pull-to-refresh grid as RefreshGridView but built on StickyGridHeadersGridView, so items
 * are grouped under headers supplied by a StickyGridHeadersBaseAdapter. The swipe spinner or an
 * external IProgressListener shows loading, picked by mUseRefreshAsProgress. prepare starts it and
 * hides the place-holder, hideRefresh stops it, and setAdapter shows the place-holder for a null
 * or empty adapter. Item clicks and the column count go straight to the inner grid.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import dn.library.utility.DNUtility;
import dn.library.utility.R;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IRefreshGroupView;

public class RefreshGridView2 extends RelativeLayout implements IRefreshGroupView<StickyGridHeadersBaseAdapter> {

    private StickyGridHeadersGridView mGridView;
    private StickyGridHeadersBaseAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mPlaceHolderView;
    private IProgressListener mProgressListener;
    /**
     * Spinner mode is on until a progress listener is set or useRefreshAsProgress(false) is
     * called.
     */
    private boolean mUseRefreshAsProgress = true;

    public RefreshGridView2 (Context context) {
        super(context);
        initialize(context, null);
    }

    public RefreshGridView2 (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RefreshGridView2 (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @Override
    public void useRefreshAsProgress (boolean used) {
        mUseRefreshAsProgress = used;
    }

    @Override
    public void setProgressListener (IProgressListener progressListener) {
        // A later useRefreshAsProgress(true) restores spinner mode; the listener stays stored, but
        // prepare and hideRefresh then skip it.
        mUseRefreshAsProgress = false;
        mProgressListener = progressListener;
    }

    private void initialize(Context context, AttributeSet attrs) {

        String place_holder = "";
        int numberOfColumns = 1;

        if (attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.x_collection);

            place_holder = typedArray.getString(R.styleable.x_collection_place_holder);
            // Read with a default of 1, so a grid without the attribute shows a single column.
            numberOfColumns = typedArray.getInteger(R.styleable.x_collection_number_of_columns, 1);

            typedArray.recycle();
        }

        // Inflated into this view, after which the three ids below must exist in
        // dn_view_refresh_grid2 with the cast types.
        LayoutInflater.from(context).inflate(R.layout.dn_view_refresh_grid2, this);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.dn_cv_refresh_view);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.dn_cv_grid_view);
        mPlaceHolderView = (TextView) findViewById(R.id.dn_cv_place_holder_view);

        mPlaceHolderView.setText(place_holder);
        mRefreshLayout.setColorSchemeColors(DNUtility.getAccentColor(context));
        setNumberOfColumns(numberOfColumns);
    }

    @Override
    public void setRefreshEnabled (boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    public void setOnItemClickListener (AdapterView.OnItemClickListener onItemClickListener) {
        mGridView.setOnItemClickListener(onItemClickListener);
    }

    public void setNumberOfColumns (int column) {
        mGridView.setNumColumns(column);
    }

    @Override
    public void setOnRefreshListener (final SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                if (!mUseRefreshAsProgress) {
                    // With an external indicator the pull-started spinner is cancelled immediately
                    // and the indicator hidden, then the caller's listener, if any, runs.
                    mRefreshLayout.setRefreshing(false);
                    if (mProgressListener != null) {
                        mProgressListener.hide();
                    }
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    @Override
    public void hideRefresh () {
        // Mirrors prepare: stops whichever indicator it started, and does nothing in listener mode
        // when no listener is set.
        if (mUseRefreshAsProgress) {
            mRefreshLayout.setRefreshing(false);
        } else if (mProgressListener != null) {
            mProgressListener.hide();
        }
    }

    @Override
    public void prepare () {
        if (mUseRefreshAsProgress) {
            mRefreshLayout.setRefreshing(true);
        } else if (mProgressListener != null) {
            mProgressListener.show();
        }
        // Hidden during loading; setAdapter decides afterwards whether it shows again.
        mPlaceHolderView.setVisibility(GONE);
    }

    @Override
    public void setAdapter (StickyGridHeadersBaseAdapter adapter) {
        mAdapter = adapter;
        mGridView.setAdapter(adapter);
        // Zero items, or no adapter at all, shows the place-holder text; any items hide it.
        if (adapter == null || adapter.getCount() == 0) {
            mPlaceHolderView.setVisibility(VISIBLE);
        } else {
            mPlaceHolderView.setVisibility(GONE);
        }
    }

    @Deprecated
    @Override
    public void notifyDataSetChanged () {
    }
}
