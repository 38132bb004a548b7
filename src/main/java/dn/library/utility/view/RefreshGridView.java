/*
 * Wraps a GridView in a SwipeRefreshLayout, with a place-holder text shown when there is nothing
 * to display. Loading progress goes either to the swipe spinner or to an external
 * IProgressListener, chosen by mUseRefreshAsProgress. Callers run prepare before loading, which
 * starts progress and hides the place-holder, then setAdapter and hideRefresh when data arrives.
 * setAdapter shows the place-holder again for a null or empty adapter.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dn.library.utility.DNUtility;
import dn.library.utility.R;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IRefreshGroupView;

public class RefreshGridView extends RelativeLayout implements IRefreshGroupView<BaseAdapter> {

    private GridView mGridView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mPlaceHolderView;
    private IProgressListener mProgressListener;
    /**
     * True means the swipe spinner is the progress indicator; false routes prepare and hideRefresh
     * to mProgressListener.
     */
    private boolean mUseRefreshAsProgress = true;

    public RefreshGridView (Context context) {
        super(context);
        initialize(context, null);
    }

    public RefreshGridView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RefreshGridView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @Override
    public void useRefreshAsProgress (boolean used) {
        mUseRefreshAsProgress = used;
    }

    @Override
    public void setProgressListener (IProgressListener progressListener) {
        // Setting a listener switches off spinner mode; calling useRefreshAsProgress(true)
        // afterwards brings it back while keeping the listener.
        mUseRefreshAsProgress = false;
        mProgressListener = progressListener;
    }

    private void initialize(Context context, AttributeSet attrs) {

        String place_holder = "";
        int numberOfColumns = 1;

        if (attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.x_collection);

            place_holder = typedArray.getString(R.styleable.x_collection_place_holder);
            // Column count defaults to 1 when the attribute is absent or there are no attrs at
            // all.
            numberOfColumns = typedArray.getInteger(R.styleable.x_collection_number_of_columns, 1);

            typedArray.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.dn_view_refresh_grid, this);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.dn_cv_refresh_view);
        mGridView = (GridView) findViewById(R.id.dn_cv_grid_view);
        mPlaceHolderView = (TextView) findViewById(R.id.dn_cv_place_holder_view);

        mPlaceHolderView.setText(place_holder);
        // The spinner is tinted with the accent color that DNUtility resolves for this context.
        mRefreshLayout.setColorSchemeColors(DNUtility.getAccentColor(context));
        setNumberOfColumns(numberOfColumns);
    }

    @Override
    public void setRefreshEnabled (boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void setOnRefreshListener (final SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                // In listener mode the spinner started by the user's pull is stopped at once and
                // the external indicator hidden, before the caller's listener runs.
                if (!mUseRefreshAsProgress) {
                    mRefreshLayout.setRefreshing(false);
                    if (mProgressListener != null) {
                        mProgressListener.hide();
                    }
                }
                // A null listener is allowed; the wrapper still resets progress in listener mode.
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setOnItemClickListener (AdapterView.OnItemClickListener onItemClickListener) {
        mGridView.setOnItemClickListener(onItemClickListener);
    }

    public void setNumberOfColumns (int column) {
        mGridView.setNumColumns(column);
    }

    @Override
    public void hideRefresh () {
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
        // The place-holder stays hidden while loading, whichever indicator is used.
        mPlaceHolderView.setVisibility(GONE);
    }

    @Override
    public void setAdapter (BaseAdapter adapter) {
        mGridView.setAdapter(adapter);
        // For example, an adapter with zero items shows the place-holder, while one with three
        // items hides it.
        if (adapter == null || adapter.getCount() == 0) {
            mPlaceHolderView.setVisibility(VISIBLE);
        } else {
            mPlaceHolderView.setVisibility(GONE);
        }
    }

    @Override
    public void notifyDataSetChanged () {
        // The grid's adapter is only set through setAdapter, which takes a BaseAdapter, so the
        // cast holds.
        if (mGridView.getAdapter() != null) {
            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
        }
    }
}
