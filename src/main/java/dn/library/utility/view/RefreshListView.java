/*
 * Wraps a ListView in a swipe-to-refresh layout, with a text placeholder shown when the list has
 * no rows. A load runs as prepare, then setAdapter, then hideRefresh. prepare shows either the
 * swipe spinner or an external progress listener and hides the placeholder. setAdapter shows the
 * placeholder again if the new adapter is null or empty, and hideRefresh ends the indicator. The
 * flag mUseRefreshAsProgress picks the indicator for these steps and for a user's pull; it starts
 * true and setProgressListener clears it. Header, footer, click and scroll calls pass straight to
 * the inner ListView.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dn.library.utility.DNUtility;
import dn.library.utility.R;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IRefreshGroupView;

public class RefreshListView
    extends RelativeLayout
        implements IRefreshGroupView<BaseAdapter>
{

    /**
     * Chooses the spinner (true) or mProgressListener (false) as the loading indicator. Calling
     * useRefreshAsProgress(true) after setProgressListener switches back to the spinner and leaves
     * the listener unused.
     */
    private boolean            mUseRefreshAsProgress = true;
    private IProgressListener  mProgressListener;

    private ListView           mListView;
    private BaseAdapter        mAdapter;

    private SwipeRefreshLayout mRefreshLayout;
    private TextView           mPlaceHolderView;

    @Override public void useRefreshAsProgress(boolean used) { mUseRefreshAsProgress = used; }

    @Override public void setProgressListener(IProgressListener progressListener)
    {
        mUseRefreshAsProgress = false;
        mProgressListener     = progressListener;
    }

    //<editor-fold desc="Initialize">

    public RefreshListView(Context context) { super(context);initialize(context,null);}

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);}

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs);
    }

    /**
     * Runs from every constructor. The layout must be inflated before the findViewById lookups,
     * since they all read child ids of that layout.
     */
    private void initialize(Context context, AttributeSet attrs)
    {
        String placeHolder = "";
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.x_collection);
            // getString gives null when the attribute is not set in XML, and the TextView then
            // shows no text.
            placeHolder           = typedArray.getString(R.styleable.x_collection_place_holder);

            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.dn_view_refresh_list,this);

        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.dn_cv_refresh_view);
        mListView      = (ListView)          findViewById(R.id.dn_cv_list_view);
        mPlaceHolderView = (TextView)findViewById(R.id.dn_cv_place_holder_view);
        mPlaceHolderView.setText(placeHolder);
        mRefreshLayout.setColorSchemeColors(DNUtility.getAccentColor(context));
    }

    //</editor-fold>

    //<editor-fold desc="Header and Footer">

    public void addHeaderView(View view)
    {
        if(view == null) {return;}
        // A view has at most one parent, so detaching it first lets a view already placed in
        // another layout be moved into the list.
        if(view.getParent() != null)
        {
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
        mListView.addHeaderView(view);
    }

    public void addFooterView(View view)
    {
        if(view == null) {return;}
        if(view.getParent() != null)
        {
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
        mListView.addFooterView(view);
    }

    //</editor-fold>

    //<editor-fold desc="Event">

    @Override
    public void setRefreshEnabled(boolean enabled) { mRefreshLayout.setEnabled(enabled); }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    { mListView.setOnItemClickListener(onItemClickListener); }

    public void setOnScrollListener(AbsListView.OnScrollListener listener)
    { mListView.setOnScrollListener(listener); }

    @Override
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener)
    {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always starts the swipe spinner. When an external progress listener is in
                // use, the spinner is stopped at once so only one indicator shows, and the
                // listener is hidden before the caller's refresh work begins.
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
    public void setAdapter(BaseAdapter adapter)
    {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
        // Example: an adapter with 0 rows shows the placeholder and one with 3 rows hides it.
        // Later count changes made through notifyDataSetChanged do not touch the placeholder.
        if (adapter == null || adapter.getCount() == 0) { mPlaceHolderView.setVisibility(VISIBLE); }
        else                                            { mPlaceHolderView.setVisibility(GONE); }
    }

    @Override
    public void notifyDataSetChanged() { if(mAdapter != null) { mAdapter.notifyDataSetChanged(); }}

    //</editor-fold>
}
