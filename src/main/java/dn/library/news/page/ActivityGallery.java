/*
 * Full-screen pager of photos passed as a Parcelable array in the launch intent, with a title, a
 * caption and an "n/total" counter. onCreate drops photos that have no thumbnail URL, shifting the
 * start position to match, then installs the inner Adapter. The Adapter inflates a zoomable image
 * cell per page and loads it through one static ImageDownloader shared by all instances. Selecting
 * a page calls loadContent to update the counter and caption. Tapping an image toggles the toolbar
 * and caption unless only-image mode has hidden them.
 */
package dn.library.news.page;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import dn.library.news.R;
import dn.library.news.control.HTextView;
import dn.library.news.control.LScrollView;
import dn.library.news.model.IPhoto;
import dn.library.utility.DNUtility;
import dn.library.utility.cache.ImageDownloader;
import dn.library.utility.cache.ImageSize;
import dn.library.utility.cache.ResponseBitmap;

import java.util.ArrayList;

public class ActivityGallery extends AppCompatActivity {

    public static final String GALLERY_ONLY_IMAGE = "dn_gallery_only_image";
    public static final String GALLERY_TITLE = "dn_gallery_title";
    public static final String GALLERY_POSITION = "dn_gallery_position";
    public static final String GALLERY_DATA = "dn_gallery_data";

    /**
     * Patterns removed from every photo URL by getOriginalImageSize; they apply to every later
     * call.
     */
    public static void setRemover(String[] remover) {
        REMOVER = remover;
    }

    private static String[] REMOVER;

    /**
     * Each REMOVER entry goes through String.replaceAll, so it is a regular expression and all of
     * its matches are removed, in array order. For example, with remover "_thumb", "a_thumb.jpg"
     * becomes "a.jpg". A null URL is returned as null, and a null REMOVER returns the URL
     * unchanged.
     */
    public static String getOriginalImageSize(String url) {

        if(url != null) {

            String result = url;

            if(REMOVER != null) {
                for (String value : REMOVER) {
                    result = result.replaceAll(value, "");
                }
            }
            return result;
        }
        return url;
    }

    /**
     * Pages are views inflated on demand from mDataRow. All lookups read the activity's current
     * list.
     */
    private class Adapter extends PagerAdapter {

        /**
         * Returns null when there is no data. The position must be within mDataRow.
         */
        public String getShareUrl(int position) {
            return mDataRow != null ? mDataRow.get(position).getShareUrl() : null;
        }

        public String getContent(int position) {
            return mDataRow != null ? mDataRow.get(position).getContent() : null;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == obj;
        }

        @Override
        public int getCount() {
            // An empty pager, with a count of 0, is shown when the intent had no photo array.
            return mDataRow == null ? 0 : mDataRow.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final IPhoto photo = mDataRow.get(position);
            // The cell is inflated without a parent and added to the container below.
            final View view = mInflater.inflate(R.layout.dn_cell_gallery, null);
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.dn_gallery_cell_image_view);
            final CircularProgressView progressView = (CircularProgressView) view.findViewById(R.id.dn_gallery_cell_progress_view);
            final TextView placeHolder = (TextView) view.findViewById(R.id.dn_gallery_cell_place_holder);

            imageView.setMaxScale(3f);

            // In only-image mode no tap listener is attached, so the toolbar and caption stay
            // hidden.
            if(mOnlyImage == false) {
                imageView.setOnClickListener(mTappedListener);
            }

            // Loads one image: hides the error placeholder, shows the progress spinner, and
            // downloads the large size of the photo URL. It runs once when the page is created and
            // again on each tap of the placeholder.
            final Runnable loadImageRunnable = new Runnable() {
                @Override
                public void run() {

                    placeHolder.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    mImageDownloader.downloadAsync(ImageSize.LARGE, photo.getThumbnailUrl(), new ResponseBitmap() {
                        @Override
                        public void onResponse(Bitmap bitmap) {

                            try {

                                // The spinner is hidden when the view reports the image is loaded
                                // or ready, not when the bitmap arrives.
                                imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                                    @Override
                                    public void onImageLoaded() {
                                        progressView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onReady() {
                                        progressView.setVisibility(View.GONE);
                                    }
                                });
                                imageView.setImage(ImageSource.bitmap(bitmap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {

                            try {

                                // On failure the placeholder is shown, and tapping it retries the
                                // download.
                                progressView.setVisibility(View.GONE);
                                placeHolder.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            placeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadImageRunnable.run();
                }
            });

            loadImageRunnable.run();
            // Index 0 puts the new page first among the container's children.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Static, so a new gallery releases the previous instance's downloader before creating its
     * own, and only the latest one stays alive.
     */
    private static ImageDownloader mImageDownloader;

    private View mToolbar;
    private LScrollView mContentScrollView;
    private HTextView mContentView;
    private TextView mTitleView;
    private TextView mNumberView;
    private ViewPager mViewPager;

    private LayoutInflater mInflater;
    private ArrayList<IPhoto> mDataRow;
    private Adapter mAdapter;
    /**
     * True when launched with GALLERY_ONLY_IMAGE; it hides the toolbar and caption and disables
     * tap toggling.
     */
    private boolean mOnlyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dn_activity_gallery);

        this.mInflater = LayoutInflater.from(this);

        if(mImageDownloader != null) {
            mImageDownloader.release();
        }
        mImageDownloader = new ImageDownloader(this, 4, 3, false);
        this.mToolbar = findViewById(R.id.dn_gallery_toolbar);
        this.mContentScrollView = (LScrollView) findViewById(R.id.dn_gallery_scroll_view);
        this.mContentView = (HTextView) findViewById(R.id.dn_gallery_content_view);
        this.mTitleView = (TextView) findViewById(R.id.dn_gallery_title_view);
        this.mNumberView = (TextView) findViewById(R.id.dn_gallery_number_view);
        this.mViewPager = (ViewPager) findViewById(R.id.dn_gallery_view_pager);

        /* Listener */
        {
            findViewById(R.id.dn_gallery_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            findViewById(R.id.dn_gallery_share_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mAdapter != null) {
                        DNUtility.share(ActivityGallery.this, mAdapter.getShareUrl(mViewPager.getCurrentItem()));
                    }
                }
            });

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Updates the counter and caption each time the user changes page.
                    loadContent(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // A missing extras bundle or a non-IPhoto element throws and is caught; the gallery then
        // stays without data.
        try {

            mOnlyImage = getIntent().getExtras().getBoolean(GALLERY_ONLY_IMAGE, false);

            String title = getIntent().getExtras().getString(GALLERY_TITLE, "");
            int position = getIntent().getExtras().getInt(GALLERY_POSITION, 0);
            Parcelable[] photos = getIntent().getExtras().getParcelableArray(GALLERY_DATA);

            mTitleView.setText(title);

            if(photos != null) {

                this.mDataRow = new ArrayList<>();

                int length = photos.length;
                int count = 0;

                // Photos with a null or empty thumbnail URL are skipped. The start position moves
                // back one for each skipped photo at or before it. For example, with [A, empty, C]
                // and position 2, the empty entry at count 1 lowers position to 1, and the list
                // [A, C] opens on C.
                for (Parcelable data : photos) {

                    final IPhoto photo = (IPhoto)data;

                    if(photo.getThumbnailUrl() != null && photo.getThumbnailUrl().length() > 0) {
                        mDataRow.add(photo);
                    } else {
                        if(position >= count) {
                            position--;
                        }
                    }
                    count++;
                }

                this.mViewPager.setAdapter(mAdapter = new Adapter());

                // The range check uses the original array length. A position below zero selects no
                // page and loads no caption.
                if(position >= 0 && position < length) {

                    // Setting the current item to 0 on a fresh pager does not fire onPageSelected,
                    // so the first page's caption is loaded directly.
                    if(position == 0) {
                        loadContent(0);
                    } else {
                        mViewPager.setCurrentItem(position);
                    }
                }

                // Uses the original array length, so one photo in the intent hides the counter
                // even if it was filtered out.
                if(length == 1) { // Bỏ number_view và mở rộng title
                    mNumberView.setVisibility(View.GONE);
                    mTitleView.setLines(2);
                }
            }

            // Only-image mode hides the chrome after setup; the tap listener that could show it
            // again was never attached.
            if(mOnlyImage) {
                mToolbar.setVisibility(View.GONE);
                mContentScrollView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The counter is 1-based. For example, position 2 of 10 pages shows "3/10".
     */
    private void loadContent(int position) {

       if(mAdapter != null) {

           mNumberView.setText((position + 1) + "/" + mAdapter.getCount());
           mContentView.setText(mAdapter.getContent(position));
       }
    }

    /**
     * Toggles the toolbar and caption together, using the toolbar's visibility as the state.
     */
    private final View.OnClickListener mTappedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mToolbar.getVisibility() == View.VISIBLE) {
                mContentScrollView.setVisibility(View.GONE);
                mToolbar.setVisibility(View.GONE);
            } else {
                mContentScrollView.setVisibility(View.VISIBLE);
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Replaces the adapter so every page is inflated again for the new configuration, then
        // returns to the same page.
        if(mDataRow != null) {

            int position = mViewPager.getCurrentItem();
            mViewPager.setAdapter(mAdapter = new Adapter());
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onBackPressed() {

        // Releases the shared downloader before the activity finishes. The fade animations replace
        // the default exit transition.
        mImageDownloader.release(1000L);

        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
