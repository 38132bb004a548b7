/*
 * Hosts a RecyclerView inside a swipe-to-refresh layout with a text placeholder for empty content,
 * and configures the list from the adapter's type on each setAdapter call. HORIZONTAL and VERTICAL
 * get a linear layout manager. VERTICAL_HEADER adds sticky section headers kept current by an
 * adapter observer, and GRID gets a grid whose item widths come from each item's column span. The
 * loading cycle runs prepare, setAdapter and hideRefresh: prepare shows the spinner or an external
 * progress listener and hides the placeholder, and setAdapter shows it again for a null or empty
 * adapter.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import dn.library.utility.DNUtility;
import dn.library.utility.R;
import dn.library.utility.view.model.IGroupItem;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IRefreshGroupView;
import dn.library.utility.view.model.RecyclerAdapter;

import java.util.List;

public class RefreshRecyclerView
    extends RelativeLayout
        implements IRefreshGroupView<RecyclerAdapter>
{

    //<editor-fold desc="Property">

    private boolean                        mUseRefreshAsProgress = true;
    private IProgressListener              mProgressListener;
    private SwipeRefreshLayout             mRefreshLayout;
    private RecyclerView                   mRecyclerView;
    private RecyclerAdapter                mAdapter;
    /**
     * Set only for VERTICAL_HEADER adapters, and kept so the next setAdapter call can remove it
     * from the RecyclerView.
     */
    private StickyRecyclerHeadersDecoration mHeadersDecoration;
    /**
     * Observer registered on mAdapter alongside the sticky headers. It is non-null only while the
     * current adapter is a VERTICAL_HEADER one, which is why setAdapter can unregister it from
     * mAdapter before replacing that field.
     */
    private RecyclerView.AdapterDataObserver mHeadersObserver;

    private TextView                        mPlaceHolderView;

    @Override public void useRefreshAsProgress(boolean used) { mUseRefreshAsProgress = used; }

    @Override public void setProgressListener(IProgressListener progressListener)
    {
        mUseRefreshAsProgress = false;
        mProgressListener     = progressListener;
    }

    //</editor-fold>

    //<editor-fold desc="Initialize">

    public RefreshRecyclerView(Context context)
    {
        super(context);
        initialize(context,null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context,attrs);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs);
    }

    /**
     * Inflation must come before the child lookups. A placeholder attribute absent from XML gives
     * a null string, which the TextView shows as empty.
     */
    private void initialize(Context context, AttributeSet attrs)
    {
        String placeHolder = "";
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.x_collection);
            placeHolder           = typedArray.getString(R.styleable.x_collection_place_holder);

            typedArray.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.dn_view_refresh_recycler,this);

        mRefreshLayout   = (SwipeRefreshLayout)findViewById(R.id.dn_cv_refresh_view);
        mRecyclerView    = (RecyclerView)      findViewById(R.id.dn_cv_recycler_view);
        mPlaceHolderView = (TextView)findViewById(R.id.dn_cv_place_holder_view);
        mPlaceHolderView.setText(placeHolder);
        mRefreshLayout.setColorSchemeColors(DNUtility.getAccentColor(context));
    }

    //</editor-fold>

    //<editor-fold desc="Event">

    public void updateViewAt(int position)
    { if(mAdapter != null) {mAdapter.updateViewAt(position);}}

    @Override
    public void setRefreshEnabled(boolean enabled) { mRefreshLayout.setEnabled(enabled); }

    @Override
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener)
    {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture itself starts the spinner. In external-progress mode it is
                // turned off straight away and the progress listener hidden before the caller's
                // listener runs.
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
    public void  prepare()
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
    public void setAdapter(RecyclerAdapter adapter)
    {
        // Removes the sticky headers of an earlier setAdapter call, and their observer from the
        // earlier adapter, so no headers of an old list are drawn or stacked over the new one.
        if(mHeadersDecoration != null) {mRecyclerView.removeItemDecoration(mHeadersDecoration);}
        // The observer is unregistered before mAdapter is overwritten, since afterwards the old
        // adapter can no longer be reached from here.
        if(mHeadersObserver != null) {mAdapter.unregisterAdapterDataObserver(mHeadersObserver); mHeadersObserver = null;}
        mAdapter = adapter;
        // Clears the child views laid out for the old adapter before a new layout manager and
        // adapter are set.
        mRecyclerView.removeAllViews();
        if(mAdapter != null)
        {

            // Each case builds a new layout manager and item animator, so moving between adapter
            // types replaces the old layout entirely.
            switch (mAdapter.getType())
            {
                case HORIZONTAL:

                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setItemAnimator(getDefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);
                    break;

                case VERTICAL:

                    LinearLayoutManager vLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    mRecyclerView.setLayoutManager(vLayoutManager);
                    mRecyclerView.setItemAnimator(getDefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);
                    break;

                case VERTICAL_HEADER:

                    LinearLayoutManager vhLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    mRecyclerView.setLayoutManager(vhLayoutManager);
                    mRecyclerView.setItemAnimator(getDefaultItemAnimator());

                    mHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
                    mRecyclerView.addItemDecoration(mHeadersDecoration);
                    // Only onChanged is handled, so full notifyDataSetChanged calls clear the
                    // cached headers while item-range notifications leave them as they were.
                    mAdapter.registerAdapterDataObserver(mHeadersObserver = new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {mHeadersDecoration.invalidateHeaders();}
                    });
                    mRecyclerView.setAdapter(adapter);
                    break;

                case GRID:

                    // getSpanSize is the grid's column count. Example: with 2 columns, an item
                    // whose getColSpan returns 2 fills a row alone, while two items returning 1
                    // share one row.
                    GLayoutManager glayoutManager = new GLayoutManager(getContext(), mAdapter.getSpanSize());
                    glayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position){
                            IGroupItem groupItem =  mAdapter.getItemAt(position);
                            return groupItem.getColSpan();
                        }
                    });
                    mRecyclerView.setLayoutManager(glayoutManager);
                    mRecyclerView.setItemAnimator(getDefaultItemAnimator());
                    mRecyclerView.setAdapter(mAdapter);
                    break;

                default:
                    break;
            }
        }

        // Placeholder visibility is set from the item count at this moment only; later changes
        // through notifyDataSetChanged do not update it.
        if (mAdapter == null || mAdapter.getItemCount() == 0) { mPlaceHolderView.setVisibility(VISIBLE); }
        else                                                  { mPlaceHolderView.setVisibility(GONE); }
    }

    /**
     * Returns a new animator per call. Answering true to both reuse checks makes a changed item
     * rebind in its existing ViewHolder instead of animating between an old and a new holder.
     */
    private DefaultItemAnimator getDefaultItemAnimator()
    {
        return new DefaultItemAnimator()
        {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {return true;}

            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {return true;}
        };
    }

    @Override
    public void notifyDataSetChanged() { if(mAdapter != null) { mAdapter.notifyDataSetChanged(); }}

    //</editor-fold>

    private class GLayoutManager extends GridLayoutManager
    {

        /**
         * Grid layout manager that catches and prints any exception raised while filling
         * accessibility events, so such a failure does not propagate out of the RecyclerView's
         * accessibility handling.
         */
        public GLayoutManager(Context context, int spanCount) { super(context, spanCount); }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent event)
        {
            try { super.onInitializeAccessibilityEvent(event); }
            catch (Exception e) { e.printStackTrace();}
        }

        @Override
        public void onInitializeAccessibilityEvent(RecyclerView.Recycler recycler, RecyclerView.State state, AccessibilityEvent event)
        {
            try { super.onInitializeAccessibilityEvent(recycler, state, event); }
            catch (Exception e) { e.printStackTrace();}
        }
    }
}
