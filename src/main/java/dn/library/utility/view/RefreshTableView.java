/*
 * Puts a TableView, fed by a SectionAdapter, inside a swipe-to-refresh layout with a text
 * placeholder for empty content. A scroll listener on the view tree turns pull-to-refresh on only
 * while the table is at its top, so a pull mid-table scrolls rather than refreshes. Loading runs
 * as prepare, setAdapter, then hideRefresh. prepare shows the spinner or an external progress
 * listener and hides the placeholder, and setAdapter shows the placeholder for a null or empty
 * adapter.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dn.library.utility.DNUtility;
import dn.library.utility.R;
import dn.library.utility.adapter.SectionAdapter;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IRefreshGroupView;

public class RefreshTableView
    extends RelativeLayout
        implements IRefreshGroupView<SectionAdapter>
{

    /**
     * Starts true. setProgressListener clears it, and useRefreshAsProgress can set it again.
     */
    private boolean            mUseRefreshAsProgress = true;
    private IProgressListener  mProgressListener;

    private TableView mTableView;

    private SwipeRefreshLayout mRefreshLayout;
    private TextView           mPlaceHolderView;

    @Override public void useRefreshAsProgress(boolean used) { mUseRefreshAsProgress = used; }

    @Override public void setProgressListener(IProgressListener progressListener)
    {
        mUseRefreshAsProgress = false;
        mProgressListener     = progressListener;
    }

    //<editor-fold desc="Initialize">

    public RefreshTableView(Context context) { super(context);initialize(context,null);}

    public RefreshTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);}

    public RefreshTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs);
    }

    /**
     * Inflation precedes the child lookups. An absent placeholder attribute yields null, which is
     * shown as empty text.
     */
    private void initialize(Context context, AttributeSet attrs)
    {
        String placeHolder = "";
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.x_collection);
            placeHolder           = typedArray.getString(R.styleable.x_collection_place_holder);

            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.dn_view_refresh_table,this);

        mRefreshLayout   = (SwipeRefreshLayout)findViewById(R.id.dn_cv_refresh_view);
        mTableView       = (TableView)         findViewById(R.id.dn_cv_table_view);
        mPlaceHolderView = (TextView)findViewById(R.id.dn_cv_place_holder_view);
        mPlaceHolderView.setText(placeHolder);
        mRefreshLayout.setColorSchemeColors(DNUtility.getAccentColor(context));

        // The listener fires on scroll changes anywhere in this view tree and resets the enabled
        // state each time, so a value given to setRefreshEnabled holds only until the next scroll
        // change.
        mRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: at scrollTop 0 a downward pull refreshes. At any nonzero scrollTop the
                // swipe layout stays disabled until the table returns to 0.
                if (mTableView.getScrollTop() == 0) { mRefreshLayout.setEnabled(true); }
                else                                { mRefreshLayout.setEnabled(false); }
            }
        });
    }

    //</editor-fold>

    //<editor-fold desc="Event">

    @Override
    public void setRefreshEnabled(boolean enabled) { mRefreshLayout.setEnabled(enabled); }

    @Override
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener)
    {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Since a pull starts the spinner, external-progress mode stops it right away and
                // hides the progress listener before calling the caller's listener.
                if(!mUseRefreshAsProgress)
                {
                    mRefreshLayout.setRefreshing(false);
                    if(mProgressListener != null) {mProgressListener.hide();}
                }
                if (listener != null) { listener.onRefresh();}
            }
        });
    }

    @Override
    public void hideRefresh()
    {
        if(mUseRefreshAsProgress) { mRefreshLayout.setRefreshing(false);}
        else {
            if (mProgressListener != null) { mProgressListener.hide(); }
        }
    }

    @Override
    public void prepare()
    {
        if(mUseRefreshAsProgress) {mRefreshLayout.setRefreshing(true);}
        else {
            if (mProgressListener != null) { mProgressListener.show(); }
        }
        mPlaceHolderView.setVisibility(GONE);
    }

    //</editor-fold>

    //<editor-fold desc="Adapter">

    @Override
    public void setAdapter(SectionAdapter adapter)
    {
        // No adapter field is kept here; the TableView holds it.
        mTableView.setAdapter(adapter);

        if (adapter == null || adapter.getCount() == 0) { mPlaceHolderView.setVisibility(VISIBLE); }
        else                                            { mPlaceHolderView.setVisibility(GONE); }
    }

    @Override
    public void notifyDataSetChanged() {
        // Notifies whatever adapter the TableView's inner ListView holds, which must be a
        // BaseAdapter for the cast to succeed. Nothing happens while it has none.
        if(mTableView.getListView().getAdapter() != null)
        { ((BaseAdapter)mTableView.getListView().getAdapter()).notifyDataSetChanged(); }
    }

    //</editor-fold>

}
