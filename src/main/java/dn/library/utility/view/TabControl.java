/*
 * Wraps a tab strip and a swipeable pager in a vertical layout so that each tab shows one fragment
 * page. Three XML flags, read once while the view is built, choose the layout with the tabs above
 * or below the pager and whether the tab strip and the line view are shown. setUpTabs fills both
 * the tabs and the pager from one shared list and needs a Context that is an AppCompatActivity.
 * Picking a tab moves the pager to the same index and then tells the optional listener.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import dn.library.utility.R;
import dn.library.utility.model.TabHolder;
import dn.library.utility.view.model.ITabChangedListener;

import java.util.ArrayList;

/**
 * TabControl to able switch between fragments
 * Fragments will hold on their own states while switching!
 **/

public class TabControl extends LinearLayout {

    private LayoutInflater mInflater;
    /**
     * Shared with the pager adapter, which reads it on each getItem and getCount call; each
     * non-null setUpTabs call replaces it.
     */
    private ArrayList<TabHolder> mData;
    private TabWidget mTabWidget;
    private TabHost mTabHost;
    private ExpressPager mExpressPager;
    private View mLineView;
    private ITabChangedListener mListener;
    /**
     * Only read in initialize, after which the chosen layout is already inflated.
     */
    private boolean mIsTabAtBottom;
    private boolean mIsHideLine;
    private boolean mHideTabs;

    public TabControl(Context context) {
        super(context);
        // Defaults for the code-only constructor; when attrs are given, initialize overwrites all
        // three flags.
        mIsTabAtBottom = false;
        mIsHideLine = false;
        mHideTabs = false;
        initialize(context, null);
    }

    public TabControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsTabAtBottom = false;
        mIsHideLine = false;
        mHideTabs = false;
        initialize(context, attrs);
    }

    public TabControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsTabAtBottom = false;
        mIsHideLine = false;
        mHideTabs = false;
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.tab_control);
            mIsTabAtBottom = array.getBoolean(R.styleable.tab_control_tab_at_bottom, false);
            mIsHideLine = array.getBoolean(R.styleable.tab_control_hide_line, false);
            mHideTabs = array.getBoolean(R.styleable.tab_control_hide_tabs, false);
            array.recycle();
        }
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(context);
        // The flag must be known before this call because it picks which of the two layouts is
        // inflated.
        mInflater.inflate(mIsTabAtBottom ? R.layout.dn_view_tab_control2 : R.layout.dn_view_tab_control, this);
        // Both layouts need these four ids; if one is missing, its field stays null and the
        // visibility calls below throw.
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mExpressPager = (ExpressPager) findViewById(R.id.pager);
        mLineView = findViewById(R.id.line);
        mTabWidget.setVisibility(mHideTabs ? GONE : VISIBLE);
        mLineView.setVisibility(mIsHideLine ? GONE : VISIBLE);
        mTabWidget.setDividerPadding(0);
    }

    public int getCurrentPosition(){
        // Gives -1 while the pager has no child views, for example before any tabs are set up or
        // laid out.
        return mExpressPager.getChildCount() > 0 ? mExpressPager.getCurrentItem() : -1;
    }

    public ExpressPager getPager(){
        return mExpressPager;
    }

    public void setTabChangedListener(ITabChangedListener listener) {
        mListener = listener;
    }

    public void setTabDivider(@DrawableRes int resId) {
        mTabWidget.setDividerDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    //<----------------------------------------TABS------------------------------------------>
    public void setUpTabs(ArrayList<TabHolder> data, @LayoutRes int tabLayout) {
        // Null data leaves the data, the tabs and the pager unchanged.
        if (data != null) {
            mData = data;
            // A TabHost found in a layout must have setup() called before tabs are added.
            mTabHost.setup();
            // Tabs from an earlier call give way to the new ones.
            mTabHost.clearAllTabs();
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Tab ids are the loop indices written as strings, so the id "2" maps back to
                    // pager page 2.
                    int position = Integer.valueOf(tabId);
                    mExpressPager.setCurrentItem(position);
                    if (mListener != null) mListener.onTabChangedTo(position);
                }
            });
            // A limit equal to the tab count keeps every page's fragment alive, so with 4 tabs no
            // page is torn down while switching.
            mExpressPager.setOffscreenPageLimit(data.size());
            // Throws ClassCastException if this view was built with a Context that is not an
            // AppCompatActivity.
            mExpressPager.setAdapter(new FragmentPagerAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return mData.get(position).getFragment();
                }

                @Override
                public int getCount() {
                    return mData.size();
                }
            });
            //Create tabs
            for (int i = 0; i < data.size(); i++) {
                TabHolder tabHolder = mData.get(i);
                View v = mInflater.inflate(tabLayout, mTabWidget, false);
                TextView title = (TextView) v.findViewById(R.id.dn_tab_title);
                ImageView thumbnail = (ImageView) v.findViewById(R.id.dn_tab_thumbnail);
                // The tag is the same index that the tab spec uses as its id.
                v.setTag(i); //Give an order tab
                if (title != null) {
                    title.setText(tabHolder.getTitle());
                }
                if (thumbnail != null) {
                    // Only runs when the tab layout has a thumbnail view, and then getResource
                    // must give a valid drawable id.
                    thumbnail.setImageDrawable(ContextCompat.getDrawable(getContext(), tabHolder.getResource()));
                }
                // Every tab points at the same tabcontent view; the pager, not the TabHost, shows
                // the pages.
                mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i))
                        .setIndicator(v).setContent(android.R.id.tabcontent));
            }
        }
    }
    //<----------------------------------------TABS------------------------------------------>
}
