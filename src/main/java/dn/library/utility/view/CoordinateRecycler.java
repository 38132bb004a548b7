/*
 * Compound view that inflates a coordinator layout holding an app bar, a toolbar and a
 * RefreshRecyclerView. It fills the place-holder text inside that recycler from an XML attribute.
 * Every constructor runs initialize, so the getters return views found in the inflated layout.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import dn.library.utility.R;

public class CoordinateRecycler extends CoordinatorLayout {

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private RefreshRecyclerView mRecyclerView;

    public CoordinateRecycler (Context context) {
        super(context);
        initialize(context, null);
    }

    public CoordinateRecycler (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CoordinateRecycler (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {

        String place_holder = "";

        if (attrs != null) {

            // Reads the shared x_collection attribute set; getString yields null when place_holder
            // is not set in XML.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.x_collection);

            place_holder = typedArray.getString(R.styleable.x_collection_place_holder);

            // The TypedArray must be recycled once its values are copied out.
            typedArray.recycle();
        }

        // Inflating with this as the root attaches the layout's views to this view, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.dn_view_coordinate_recycler, this);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.dn_cv_app_bar);
        mToolbar = (Toolbar) findViewById(R.id.dn_cv_toolbar);
        // The place-holder TextView is looked up inside the recycler, so that id must exist within
        // RefreshRecyclerView's own views.
        mRecyclerView = (RefreshRecyclerView) findViewById(R.id.dn_cv_inside_view);
        ((TextView) mRecyclerView.findViewById(R.id.dn_cv_place_holder_view)).setText(place_holder);
    }

    public AppBarLayout getAppBar() {
        return mAppBarLayout;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public RefreshRecyclerView getRefreshRecyclerView() {
        return mRecyclerView;
    }
}
