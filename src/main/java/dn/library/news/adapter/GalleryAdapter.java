/*
 * Shows a swipeable gallery with one zoomable image page for each photo in the list. Each page
 * inflates a cell layout and fills it asynchronously through one image downloader that all pages
 * share. A progress spinner stays on each page until the image view reports the downloaded bitmap
 * ready or loaded. Pages are added to and removed from the container directly, and each root view
 * serves as its own page key. The owner calls release to release the downloader once the gallery
 * is finished.
 */
package dn.library.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import dn.library.news.R;
import dn.library.news.model.IPhoto;
import dn.library.utility.DNUtility;
import dn.library.utility.cache.ImageDownloader;
import dn.library.utility.cache.ImageSize;
import dn.library.utility.cache.ResponseBitmap;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter
{

    private ImageDownloader mImageDownloader;
    private LayoutInflater mInflater;

    private Context mContext;
    private ArrayList<IPhoto> mData;

    private View.OnClickListener mItemClickListener;

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.mItemClickListener = clickListener;
    }

    /**
     * The context is cast to Activity here and in the error callback, so passing any other Context
     * throws ClassCastException.
     */
    public GalleryAdapter(Context context, int width, ArrayList<IPhoto> data)
    {
        mData = data;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageDownloader = new ImageDownloader((Activity) mContext, 4, 4);
    }

    /**
     * pos indexes the list directly, so it must lie within 0 to getCount() minus one.
     */
    public String getShareUrl(int pos) {
        return mData.get(pos).getShareUrl();
    }

    public String getContent(int pos) {
        return mData.get(pos).getContent();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the pager shows no pages.
        return mData == null? 0: mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final IPhoto photo = mData.get(position);

        // The cell is inflated without a parent and attached by the addView call below.
        View convertView = mInflater.inflate(R.layout.dn_cell_gallery, null);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) convertView.findViewById(R.id.dn_gallery_cell_image_view);
        final CircularProgressView progressView = (CircularProgressView) convertView.findViewById(R.id.dn_gallery_cell_progress_view);

        // Limits pinch zoom to a maximum scale of 3.
        imageView.setMaxScale(3);

        if (mItemClickListener != null) {
            imageView.setOnClickListener(mItemClickListener);
        }

        mImageDownloader.downloadAsync(ImageSize.LARGE, photo.getThumbnailUrl(), new ResponseBitmap() {
            @Override
            public void onResponse(final Bitmap bitmap) {
                // The listener is set before setImage, so neither the ready callback nor the
                // loaded callback can be missed and the spinner is hidden.
                imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    @Override
                    public void onReady() {
                        progressView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onImageLoaded() {
                        progressView.setVisibility(View.GONE);

                    }
                });

                imageView.setImage(ImageSource.bitmap(bitmap));
            }

            @Override
            public void onError() {
                // If the download fails, the spinner stays visible and a message is shown on the
                // activity instead.
                DNUtility.showMessage((Activity) mContext, "Không thể hiển thị hình ảnh.");
            }
        });

        // The page is inserted at child index 0 of the container.
        container.addView(convertView, 0);
        return  convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * Releases the downloader that every page shares, so call this only after the pager no longer
     * needs new pages.
     */
    public void release() {
        mImageDownloader.release();
    }
}
