/*
 * A black full-screen pager of gallery pages with a "position/total" counter and a caption.
 * Tapping a page goes through the listener handed to the adapter and toggles a full-screen mode
 * that hides the action bar, the caption's scroll view and the counter. initialize(layout)
 * inflates a layout and keeps only those of the four known ids it finds. setAdapter must follow
 * initialize: without a pager, it stores the adapter but neither attaches it nor fills the labels.
 * After that, the page-change listener keeps the counter and caption in step with the page.
 */
package dn.library.news.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dn.library.news.R;
import dn.library.news.adapter.GalleryAdapter;
import dn.library.news.control.LScrollView;

public class GalleryView extends RelativeLayout {
    private ViewPager mViewPager;
    private TextView mNumberView;
    private TextView mContentView;
    private LScrollView mScrollView;
    private GalleryAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * True while the caption and counter are visible; isFullScreen reports the opposite.
     */
    private boolean mIsTextShowed = true;

    private final View.OnClickListener mTappedListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // The host context must be an AppCompatActivity for this cast to work; the action bar
            // itself may be absent.
            AppCompatActivity activity = (AppCompatActivity)getContext();
            if (mIsTextShowed){
                if (activity != null && activity.getSupportActionBar() != null)
                    activity.getSupportActionBar().hide();
                if (mScrollView != null)
                    mScrollView.setVisibility(View.GONE);
                if (mNumberView != null)
                    mNumberView.setVisibility(View.GONE);
                mIsTextShowed = false;
            }
            else{
                if (activity != null && activity.getSupportActionBar() != null)
                    activity.getSupportActionBar().show();
                if (mScrollView != null)
                    mScrollView.setVisibility(View.VISIBLE);
                if (mNumberView != null)
                    mNumberView.setVisibility(View.VISIBLE);
                mIsTextShowed = true;
            }
        }
    };

    public GalleryView(Context context) { super(context); }
    public GalleryView(Context context, AttributeSet attrs) { super(context, attrs); }
    public GalleryView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setAdapter(GalleryAdapter adapter, int index){
        mAdapter = adapter;
        if (mAdapter == null || mViewPager == null) return;
        mAdapter.setItemClickListener(mTappedListener);
        mViewPager.setAdapter(mAdapter);
        // For index 0 the labels are filled here, since no page change happens. Any other index
        // within range jumps without animation, and onPageSelected fills the labels. For example,
        // with 5 pages and index 2, the counter shows "3/5". A negative or out-of-range index
        // leaves the pager on page 0 with the labels unset.
        if (index == 0) {
            if (mNumberView != null)
                mNumberView.setText(String.valueOf(mViewPager.getCurrentItem() + 1) + "/" + mAdapter.getCount());
            if (mContentView != null)
                mContentView.setText(mAdapter.getContent(mViewPager.getCurrentItem()));
        }
        else if (index >=0 && index < mAdapter.getCount())
            mViewPager.setCurrentItem(index, false);
    }

    /**
     * Returns the share URL of the page on screen, or null when no adapter has been set.
     */
    public String getShareUrl(){
        if (mAdapter != null)
            return mAdapter.getShareUrl(mViewPager.getCurrentItem());
        return null;
    }

    public void release(){
        if (mAdapter != null)
            mAdapter.release();
    }

    public boolean isFullScreen(){ return !mIsTextShowed; }

    public void initialize(){
        this.initialize(R.layout.gallery_view);
    }

    public void initialize(int layout){
        // Clears any earlier layout so that calling initialize again replaces it instead of
        // stacking containers.
        this.removeAllViews();
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setBackgroundColor(Color.BLACK);

        View container = mInflater.inflate(layout, null);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(container);

        // Each view is optional. A layout lacking an id leaves the matching field as it was, and
        // the null checks elsewhere skip it.
        if (container.findViewById(R.id.dn_gallery_number_view) != null)
            mNumberView = (TextView)container.findViewById(R.id.dn_gallery_number_view);
        if (container.findViewById(R.id.dn_gallery_view) != null) {
            mViewPager = (ViewPager)container.findViewById(R.id.dn_gallery_view);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Reads mAdapter when the page changes, so a page change before setAdapter is
                    // ignored.
                    if (mAdapter != null) {
                        if (mNumberView != null)
                            mNumberView.setText(String.valueOf(position + 1) + "/" + mAdapter.getCount());
                        if (mContentView != null)
                            mContentView.setText(mAdapter.getContent(position));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        if (container.findViewById(R.id.dn_gallery_content_view) != null)
            mContentView = (TextView)container.findViewById(R.id.dn_gallery_content_view);
        if (container.findViewById(R.id.dn_gallery_scroll_view) != null)
            mScrollView = (LScrollView)container.findViewById(R.id.dn_gallery_scroll_view);
    }
}
