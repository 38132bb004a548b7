/*
 * Turns a tagged source string into a single image view inside a LinearLayout. The constructor
 * strips the relevant-image and image tags. getNative then reads a leading video or zoom tag to
 * choose the ImageType, strips those tags, sizes the view by type and starts the load. Untagged
 * plain images open the gallery on click, while typed images report a touch release to the link
 * listener with the cleaned source. The inner Image view draws the type's overlay icon and reloads
 * the source when drawing throws.
 */
package dn.library.news.control;

import static dn.library.news.Defaults.TAG_IMAGE;
import static dn.library.news.Defaults.TAG_VIDEO_CENTER;
import static dn.library.news.Defaults.TAG_VIDEO_LEFT;
import static dn.library.news.Defaults.TAG_ZOOM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.MemoryPolicy;

import dn.library.news.DNNews;
import dn.library.news.R;
import dn.library.news.model.NPhoto;
import dn.library.news.option.ImageType;
import dn.library.news.page.ActivityGallery;
import dn.library.utility.DNUtility;
import dn.library.utility.cache.ResponseBitmap;
import dn.library.utility.model.Size;

import java.io.File;

public class NativeImage extends NativeControl<LinearLayout> {
    /**
     * Default tag for the layout, replaced by the control's own tag when the source carried the
     * relevant-image marker.
     */
    public static final String IMAGE_TAG = "-dn.native.image-";

    private Image mImageView;

    private ImageType mImageType = ImageType.DEFAULT;
    private Size mScreenSize;
    /**
     * Shared by every instance and read only when getNative builds a view, so it must be set
     * before an instance is created to affect it.
     */
    private static boolean DISPLAY_VIDEO_16X9 = false;

    public NativeImage(Context context, String source) {
        super(context, source);

        // The marker is recorded as the control's tag before it is removed, so getNative can copy
        // it onto the layout and skip the gallery preview.
        if (source.contains(RELEVANT_IMAGE_TAG)) {
            setTag(RELEVANT_IMAGE_TAG);
            source = source.replace(RELEVANT_IMAGE_TAG, "");
        }

        mScreenSize = Size.getScreenSize((Activity) context);
        // replaceAll treats TAG_IMAGE as a regular expression and removes every match. The type
        // tags stay in place here for getNative to read.
        mSource = source.replaceAll(TAG_IMAGE, "");

        getNative();
    }

    public static boolean isDisplayVideo16x9() {
        return DISPLAY_VIDEO_16X9;
    }

    public static void setDisplayVideo16x9(boolean DISPLAY_VIDEO_16X9) {
        NativeImage.DISPLAY_VIDEO_16X9 = DISPLAY_VIDEO_16X9;
    }

    public ImageType getImageType() {
        return mImageType;
    }

    /**
     * True for either video icon placement. It is valid once getNative has run, which the
     * constructor ensures.
     */
    public boolean isVideo(){
        return mImageType == ImageType.HAS_VIDEO_ICON_LEFT || mImageType == ImageType.HAS_VIDEO_ICON_CENTER;
    }


    @Override
    public LinearLayout getNative() {
        if (mNative == null) {
            mNative = new LinearLayout(mContext);
            mNative.setTag(IMAGE_TAG);
            if (getTag() != null) {
                mNative.setTag(getTag());
            }

            mImageView = new Image(mContext);
            mImageView.setId(R.id.dn_container);
            // For typed images the listener consumes every event: a press dims the image, and a
            // release restores it and reports mSource, which by then has its type tags stripped.
            // DEFAULT images return false so the gallery click listener below still receives the
            // events.
            mImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mImageType == ImageType.DEFAULT) {
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mImageView.setAlpha(0.7f);
                            break;

                        case MotionEvent.ACTION_UP:
                            mImageView.setAlpha(1.0f);
                            if (mListener != null) {
                                mListener.onLinkClicked(mImageView, mSource);
                            }
                            break;

                        // A move keeps the dimmed state, and any other action, such as a cancel,
                        // restores full opacity without reporting a click.
                        case MotionEvent.ACTION_MOVE:
                            break;

                        default:
                            mImageView.setAlpha(1.0f);
                            break;
                    }
                    return true;
                }
            });
            mImageView.setScaleType(ImageView.ScaleType.FIT_START);
            mImageView.setAdjustViewBounds(true);

            // Only a leading tag counts, and because the checks run in this order, a later match
            // would overwrite an earlier one.
            if (mSource.startsWith(TAG_VIDEO_LEFT)) {
                mImageType = ImageType.HAS_VIDEO_ICON_LEFT;
            }
            if (mSource.startsWith(TAG_VIDEO_CENTER)) {
                mImageType = ImageType.HAS_VIDEO_ICON_CENTER;
            }
            if (mSource.startsWith(TAG_ZOOM)) {
                mImageType = ImageType.HAS_ZOOM_ICON;
            }

            // Every occurrence of each tag is removed, so from here on mSource holds only the path
            // or URL that loadImage expects.
            mSource = mSource.replaceAll(TAG_VIDEO_LEFT, "")
                    .replaceAll(TAG_VIDEO_CENTER, "")
                    .replaceAll(TAG_ZOOM, "");

            if (mImageType == ImageType.HAS_VIDEO_ICON_CENTER || mImageType == ImageType.HAS_VIDEO_ICON_LEFT) {
                // Example: a 1080-pixel-wide screen gives a 1080 by 607 frame, since 9 * 1080 / 16
                // = 607.5 truncates. FIT_XY stretches the picture to whichever box is chosen.
                if (DISPLAY_VIDEO_16X9) {
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams((int) mScreenSize.width, (int) (9.0 * mScreenSize.width / 16.0)));
                }else {
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // Full width with wrapped height, so with adjustViewBounds the height follows the
                // picture's aspect ratio.
                mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            loadImage(mImageView);

            //preview
            if (mImageType == ImageType.DEFAULT && getTag() == null) {
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mImageView.getContext(), ActivityGallery.class);
                        intent.putExtra(ActivityGallery.GALLERY_ONLY_IMAGE, true);
                        intent.putExtra(ActivityGallery.GALLERY_DATA, new Parcelable[]{new NPhoto(mSource)});
                        mImageView.getContext().startActivity(intent);
                        ((Activity) mImageView.getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            }

            mNative.addView(mImageView);
        }

        return super.getNative();
    }

    private void loadImage(final Image imageView) {
        // This placeholder stays visible until a load succeeds, and stays for good when an http
        // source has no network. It is decoded into a bitmap of its own, because NativeView's
        // cleanView recycles it and the resource's drawable shares one bitmap.
        imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(), R.drawable.native_default_detail));

        // An http URL goes through the library's image downloader after a 50 ms delay. A source
        // containing "asset" goes to Picasso as a string, and anything else is loaded as a local
        // file. Both Picasso routes skip the memory cache.
        if (mSource.startsWith("http") || mSource.contains("asset")) {
            if (mSource.startsWith("http")) {
                if (DNUtility.isNetworkAvailable(imageView.getContext())) {
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DNNews.getImageDownloader().downloadAsync(mSource, new ResponseBitmap() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    // A late callback may bring no bitmap or a recycled one, and
                                    // in those cases the placeholder is kept.
                                    if (mContext != null && imageView != null && response != null && !response.isRecycled()) {
                                        imageView.setImageBitmap(response);
                                    }
                                }
                            });
                        }
                    }, 50);
                }
            } else {
                DNNews.getPicasso()
                        .load(mSource)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView);
            }
        } else {
            DNNews.getPicasso()
                    .load(new File(mSource))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imageView);
        }
    }

    class Image extends ImageView {
        final Paint mPaint = new Paint();

        public Image(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The aspect correction runs only on API 16 and below; newer versions keep the size
            // from super.onMeasure. Without a drawable there is no ratio to apply.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                if (getDrawable() == null) {
                    return;
                }

                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);

                int dWidth = getDrawable().getIntrinsicWidth();
                int dHeight = getDrawable().getIntrinsicHeight();

                // Non-positive intrinsic sizes are clamped to 1 so the ratio never divides by
                // zero.
                dWidth = dWidth > 0 ? dWidth : 1;
                dHeight = dHeight > 0 ? dHeight : 1;
                float dAspect = (float) dWidth / (float) dHeight;

                // Each flag is true when that dimension's mode is not EXACTLY, meaning that side
                // may be adapted.
                boolean fixedWidth = widthMode != MeasureSpec.EXACTLY;
                boolean fixedHeight = heightMode != MeasureSpec.EXACTLY;

                int pLeft = getPaddingLeft();
                int pTop = getPaddingTop();
                int pRight = getPaddingRight();
                int pBottom = getPaddingBottom();

                int widthSize = getMeasuredWidth();
                int heightSize = getMeasuredHeight();

                int newW;
                int newH;

                if (fixedWidth && !fixedHeight) {
                    // Exact height, adapt width
                    newW = (int) ((float) (heightSize - pTop - pBottom) * dAspect) + pLeft + pRight;
                    newH = heightSize;

                } else if (fixedHeight && !fixedWidth) {
                    // Exact width, adapt height
                    newW = widthSize;
                    // Example: a 400 by 300 drawable (ratio 1.333) with an exact width of 800 and
                    // no padding gets a height of 800 / 1.333 = 600. When both sides or neither
                    // side is exact, super's measurement stands.
                    newH = (int) ((float) (widthSize - pLeft - pRight) / dAspect) + pTop + pBottom;
                } else {
                    return;
                }
                setMeasuredDimension(newW, newH);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                // The icon is decoded on every draw and recycled right after. The left icon sits
                // at the left edge, centred vertically; the centre icon is centred both ways; the
                // zoom icon goes in the top-right corner. DEFAULT draws nothing extra.
                switch (mImageType) {
                    case HAS_VIDEO_ICON_LEFT:
                        Bitmap bl = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.native_icon_video_left);
                        canvas.drawBitmap(bl, 0, canvas.getHeight() / 2 - bl.getHeight() / 2, mPaint);
                        bl.recycle();
                        break;

                    case HAS_VIDEO_ICON_CENTER:
                        Bitmap bc = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.native_icon_video_center);
                        canvas.drawBitmap(bc, canvas.getWidth() / 2 - bc.getWidth() / 2, canvas.getHeight() / 2 - bc.getHeight() / 2, mPaint);
                        bc.recycle();
                        break;

                    case HAS_ZOOM_ICON:
                        Bitmap bz = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.native_icon_zoom);
                        canvas.drawBitmap(bz, canvas.getWidth() - bz.getWidth(), 0, mPaint);
                        bz.recycle();
                        break;
                }
            } catch (Exception ex) {
                // Any exception while drawing removes the source from the downloader and retries
                // loadImage 50 ms later, which first restores the placeholder.
                if (mSource != null) {
                    DNNews.getImageDownloader().remove(mSource);
                }

                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(Image.this);
                    }
                }, 50);
            }
        }
    }
}
