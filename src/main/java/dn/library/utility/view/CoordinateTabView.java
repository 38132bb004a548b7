/*
 * Compound coordinator view that inflates a fixed layout of app bar, toolbar, TabLayout and
 * ViewPager, and hands each one out through a getter for callers to configure. All three
 * constructors run initialize, so the fields are set before any getter is used.
 */
package dn.library.utility.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import dn.library.utility.R;

public class CoordinateTabView extends CoordinatorLayout {

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public CoordinateTabView (Context context) {
        super(context);
        initialize(context, null);
    }

    public CoordinateTabView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CoordinateTabView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public void initialize(Context context, AttributeSet attrs) {

        // Inflates with this as parent, attaching the layout's children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.dn_view_coordinate_tab_view, this);

        // Each lookup casts to the expected widget type, so the layout must give each id that type
        // or a ClassCastException follows.
        mAppBarLayout = (AppBarLayout) findViewById(R.id.dn_cv_app_bar);
        mToolbar = (Toolbar) findViewById(R.id.dn_cv_toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.dn_cv_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.dn_cv_inside_view);
    }

    public AppBarLayout getAppBar() {
        return mAppBarLayout;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}
