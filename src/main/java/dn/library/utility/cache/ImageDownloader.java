/*
 * Fetches images by URL for Android screens, resolving each request from an in-memory bitmap map,
 * then from the file CacheManager maps the URL to, then from the network. downloadAsync answers at
 * once when it can; otherwise put wraps the request in a DownloadHolder AsyncTask. Its background
 * step downloads and decodes through getBitmap or getLocalPath, and its onPostExecute hands the
 * result to the listener on the UI thread and calls next to start a waiting request. Decoding
 * downsamples by a power of two toward targets chosen from device RAM tiers in the constructor.
 * The map, its byte count and the active and waiting request tables are shared by all these paths,
 * and release empties the map and recycles its bitmaps.
 */
package dn.library.utility.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.facebook.device.yearclass.DeviceInfo;

import dn.library.utility.DNUtility;
import dn.library.utility.model.IMemoryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps decoded bitmaps in memory keyed by URL, within a byte budget of maxMemory / heapDivisor, and
 * runs at most maxThreadsAtOnce downloads at a time; requests beyond that wait in mStack.
 */
public class ImageDownloader {

    /**
     * Static, so one manager serves every instance; decodeFile and getBitmap call its clearCache
     * after an OutOfMemoryError, and skip it when none is set.
     */
    public static void setMemoryManager(IMemoryManager memoryManager) {
        mMemoryManager = memoryManager;
    }

    private static IMemoryManager mMemoryManager;
    /**
     * The short-side target for THUMBNAIL decoding, while mTargetSizeLarge is the LARGE target and
     * the long-side cap for all decoding; the constructor's RAM tiers replace both defaults.
     */
    private int mTargetSize = 300;
    private int mTargetSizeLarge = 4096;
    private boolean mRecycleBitmap;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Waiting requests: put inserts at index 0 and next takes from the end, so they start in
     * arrival order.
     */
    private ArrayList<DownloadHolder> mStack;
    /**
     * Requests with a running task, keyed by id; its size is checked against mMaxThreadsAtOnce
     * before another task starts.
     */
    private HashMap<Long, DownloadHolder> mCurrent;
    private Map<String, Bitmap> mData;
    private int mMaxThreadsAtOnce = 4;
    /**
     * Byte total of the bitmaps in mData as measured by getSizeInBytes, kept in step by putBitmap,
     * remove, getBitmap and release.
     */
    private long mCurrentSize, mMaxSize;
    private long mLastId;

    public ImageDownloader(Activity activity, int heapDivisor, int maxThreadsAtOnce) {
        this(activity, heapDivisor, maxThreadsAtOnce, false);
    }
    public ImageDownloader(Activity activity, int heapDivisor, int maxThreadsAtOnce, boolean recycleBitmap) {
        mActivity = activity;
        mRecycleBitmap = recycleBitmap;
        mHandler = new Handler();
        mStack = new ArrayList<>();
        mCurrent = new HashMap<>();
        // The third argument makes the LinkedHashMap access-ordered, so iteration runs from the
        // least to the most recently read entry; the wrapper synchronizes single calls.
        mData = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
        mCurrentSize = 0;
        mMaxThreadsAtOnce = maxThreadsAtOnce;
        // Example: 256 MB heap limit and heapDivisor = 8 gives a 32 MB budget. A heapDivisor of 0
        // throws ArithmeticException.
        mMaxSize = Runtime.getRuntime().maxMemory() / heapDivisor;
        // Total RAM in decimal megabytes picks the decode targets; for example a 3,000 MB device
        // falls in the last tier (260 and 3584), and a tablet then gets 260 × 1.5 = 390 for
        // thumbnails.
        int ram = (int) (DeviceInfo.getTotalMemory(activity) / 1000000);
        if ( ram <= 512 ) {
            mTargetSize = 110;
            mTargetSizeLarge = 896;
        }
        else if ( ram > 512  && ram <= 1024) {
            mTargetSize = 160;
            mTargetSizeLarge = 1792;
        }
        else if ( ram > 1024 &&  ram <= 2048) {
            mTargetSize = 210;
            mTargetSizeLarge = 2688;
        }
        else {
            mTargetSize = 260;
            mTargetSizeLarge = 3584;
        }

        if (DNUtility.isTablet()) mTargetSize = (int) (mTargetSize * 1.5f);
    }

    /**
     * Replacing a key goes through remove first, so the old bytes leave mCurrentSize before the
     * new size is added; null or recycled bitmaps are not stored.
     */
    private void putBitmap(String url, Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            if (mData.containsKey(url)) remove(url);
            long size = getSizeInBytes(bitmap);
            mCurrentSize += size;
            mData.put(url, bitmap);
            // DEBUG
            DNUtility.logInfo("Memory used: " + mCurrentSize + "/" + mMaxSize + " " +
                    ">>> free: " + Runtime.getRuntime().freeMemory());

            // Reaching the budget empties the whole map, including the bitmap just stored, not
            // just enough to fit; the inner loop clears every entry, so the outer loop runs once.
            if (mCurrentSize >= mMaxSize) {
                while (mData.size() > 0) {
                    Iterator<Map.Entry<String, Bitmap>> iter = mData.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Bitmap> entry = iter.next();
                        mCurrentSize -= getSizeInBytes(entry.getValue());
                        // Bitmaps are recycled only when requested in the constructor, and never the
                        // one just added, which goes on to the caller; otherwise they are just
                        // released from the map.
                        if (mRecycleBitmap && entry.getValue() != bitmap) entry.getValue().recycle();
                        iter.remove();
                    }

                    // Collection is requested later on the handler's thread rather than inline.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            System.gc();
                            Runtime.getRuntime().gc();
                            Runtime.getRuntime().freeMemory();
                        }
                    });
                }
            }
        }
    }

    /**
     * Subtracts the size before removing so mCurrentSize matches the map; the bitmap itself is not
     * recycled here.
     */
    public void remove(String url) {
        if (null != url && mData.containsKey(url)) {
            Bitmap bm = mData.get(url);
            mCurrentSize -= getSizeInBytes(bm);
            mData.remove(url);

            // Free memory after removing bitmap
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    System.gc();
                    Runtime.getRuntime().gc();
                    Runtime.getRuntime().freeMemory();
                }
            });
        }
    }

    /**
     * Bytes per row times rows; e.g. a 500 × 375 ARGB_8888 bitmap has 2000-byte rows and counts as
     * 750,000 bytes, while null or recycled bitmaps count as zero.
     */
    private long getSizeInBytes(Bitmap bitmap) {
        return (null != bitmap && !bitmap.isRecycled()) ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
    }

    public void downloadAsync(String url, final Response response) {
        downloadAsync(ImageSize.THUMBNAIL, url, response);
    }

    /**
     * Bitmap listeners are answered from memory, then from the cached file, then by a queued
     * download; local-path listeners get the file path if it exists, else a download. A null
     * response does nothing.
     */
    public void downloadAsync(final ImageSize imageSize, final String url, final Response response) {
        if (null != response) {

            if (response instanceof ResponseBitmap) {
                Bitmap bitmap = mData.get(url);
                if (null != bitmap && !bitmap.isRecycled()) {
                    response.onResponse(bitmap);
                } else {
                    response.onStarted();
                    // Decoding the cached file happens on the calling thread; only when it yields
                    // nothing is the request queued.
                    File file = new File(CacheManager.getLocalPath(url));
                    if (file.exists()) {
                        bitmap = getBitmap(imageSize, url);
                        if (null != bitmap) {
                            putBitmap(url, bitmap);
                            response.onResponse(bitmap);
                            return;
                        }
                    }

                    // Download if url not exists in the data
                    // or decode bitmap from local path failed
                    if (null == bitmap) {
                        put(imageSize, url, response);
                    }
                }
            }//end if

            if (response instanceof ResponseLocalPath) {
                File file = new File(CacheManager.getLocalPath(url));
                if (file.exists()) {
                    response.onResponse(file.getAbsolutePath());
                } else {
                    // Download file from url
                    response.onStarted();
                    put(imageSize, url, response);
                }
            }
        }//end if
    }

    private void put(ImageSize size, String url, Response response) {
        response.onStarted();
        // The id is a running count, unique within this downloader, and keys mCurrent.
        long id = ++mLastId;
        DownloadHolder dh = new DownloadHolder(id, size, url, response);
        // Starts at once while fewer than mMaxThreadsAtOnce tasks run; otherwise the holder waits
        // until next picks it up.
        if (mCurrent.size() < mMaxThreadsAtOnce) {
            mCurrent.put(id, dh);
            dh.start();
        } else {
            mStack.add(0, dh);
        }
    }

    /**
     * Called from onPostExecute with the finished id; it frees that slot and starts at most one
     * waiting holder. An id not in mCurrent starts nothing.
     */
    private void next(long currentId) {
        try {
            if (mCurrent.containsKey(currentId)) {
                mCurrent.remove(currentId);
                if (mCurrent.size() < mMaxThreadsAtOnce && mStack.size() > 0) {
                    DownloadHolder dh = mStack.get(mStack.size() - 1);
                    if (!mCurrent.containsKey(dh.getId())) {
                        mStack.remove(dh);
                        mCurrent.put(dh.getId(), dh);
                        dh.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the bounds first, then picks inSampleSize by halving until another halving would
     * drop below a target. Example: THUMBNAIL with mTargetSize 260 on a 4000 × 3000 file gives w =
     * 346.7 and h = 260, so the targets are 346.7 wide and 260 high; halving gives 2000 × 1500,
     * 1000 × 750 and 500 × 375, then stops, so scale is 8. Any caught failure returns null.
     */
    private Bitmap decodeFile(ImageSize imageSize, File file) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            int scale = 1, width = boundsOptions.outWidth, height = boundsOptions.outHeight;

            float h = (imageSize == ImageSize.LARGE) ? mTargetSizeLarge : mTargetSize;
            float w = h * 1 * Math.max(width, height) / Math.min(width, height);

            // Caps the long side at mTargetSizeLarge and recomputes the short side to keep the
            // aspect ratio.
            w = Math.min(mTargetSizeLarge, w);
            h = w * 1 * Math.min(width, height) / Math.max(width, height);

            // Both targets start at the short side; the longer dimension then gets the long-side
            // target, and a square image keeps both equal.
            float targetWidth = Math.min(h, w), targetHeight = Math.min(h, w);

            if (width > height)
                targetWidth = Math.max(h, w);
            else if (height > width) {
                targetHeight = Math.max(h, w);
            }

            while (!(width / 2.0f < targetWidth) && !(height / 2.0f < targetHeight)) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            FileInputStream imageStream = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            } finally {
                imageStream.close();
            }
        } catch (OutOfMemoryError om) {
            om.printStackTrace();
            if (null != mMemoryManager) {
                mMemoryManager.clearCache();
            }
            bitmap = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Throws on connection, HTTP or write failure; callers treat that as no image.
     */
    private void downloadImage(final String url, File file) throws Exception {
        URL imageUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
        // 30 s to connect and 30 s per read. The response body is written into a file of its own
        // next to the cache file and takes its name only once complete, so no reader sees part of
        // it; a failed download leaves nothing behind.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        File part = File.createTempFile(file.getName(), null, file.getParentFile());
        try {
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(part);
            try {
                copyStream(is, os);
            } finally {
                os.close();
            }
            part.renameTo(file);
        } finally {
            part.delete();
            conn.disconnect();
        }
    }

    /**
     * Decodes the cached file if it is present, else downloads and decodes. On OutOfMemoryError
     * the in-memory map is dropped without recycling, and when reget is true the method frees
     * memory, waits a second and tries once more with reget false, so it recurses at most once.
     */
    private Bitmap getBitmap(ImageSize imageSize, String url, boolean reget) {
        Bitmap bitmap = null;
        try {
            File file = new File(CacheManager.getLocalPath(url));
            if (file.exists()) {
                bitmap = decodeFile(imageSize, file);
            }
            if (bitmap == null) {
                try {
                    downloadImage(url, file);
                    bitmap = decodeFile(imageSize, file);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    if (ex instanceof OutOfMemoryError) {
                        mData.clear();
                        mCurrentSize = 0;
                        if (reget) {
                            if (null != mMemoryManager) {
                                mMemoryManager.clearCache();
                            }
                            System.gc();
                            Runtime.getRuntime().gc();
                            Runtime.getRuntime().freeMemory();
                            // Waiting gc to clean mem before reget bitmap
                            Thread.sleep(1000);
                            bitmap = getBitmap(imageSize, url, false);
                        }
                    }
                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            if (e instanceof OutOfMemoryError && null != mMemoryManager) {
                mMemoryManager.clearCache();
                System.gc();
                Runtime.getRuntime().gc();
                Runtime.getRuntime().freeMemory();
            }
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Allows the one retry on OutOfMemoryError.
     */
    private Bitmap getBitmap(ImageSize imageSize, String url) {
        return getBitmap(imageSize, url, true);
    }

    /**
     * Returns the cached file path, downloading first when the file is absent; the result is null
     * when the download fails, and the size argument is not used.
     */
    private String getLocalPath(ImageSize imageSize, String url) {
        String localPath = null;
        File file = new File(CacheManager.getLocalPath(url));
        if (!file.exists()) {
            try {
                downloadImage(url, file);
                localPath = file.getAbsolutePath();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } else {
            localPath = file.getAbsolutePath();
        }
        return localPath;
    }

    /**
     * Copies in 512-byte chunks. Errors are logged and rethrown, so the caller keeps no partial
     * file.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        try {
            final int bufferSize = 512;
            byte[] bytes = new byte[bufferSize];
            for (; ; ) {
                int count = is.read(bytes, 0, bufferSize);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DNUtility.logError(ex.getMessage());
            throw ex;
        }
    }

    /**
     * One queued request: its background step fills bitmap or localPath according to the listener
     * type, and onPostExecute delivers it.
     */
    private class DownloadHolder extends AsyncTask<String, Void, Boolean> {

        private long id;
        private Response listener;
        private String url;
        private ImageSize size;
        private Bitmap bitmap = null;
        private String localPath = null;

        public DownloadHolder(long id, ImageSize size, String url, Response listener) {
            this.id = id;
            this.size = size;
            this.url = url;
            this.listener = listener;
        }

        public long getId() {
            return id;
        }

        /**
         * An AsyncTask runs only once, and holders are started only by put or next.
         */
        public void start() {
            execute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (listener instanceof ResponseBitmap) {
                bitmap = getBitmap(size, url);
            }
            if (listener instanceof ResponseLocalPath) {
                localPath = getLocalPath(size, url);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (listener instanceof ResponseBitmap) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            if (null == bitmap || bitmap.isRecycled()) {
                                listener.onError();
                            }
                            putBitmap(url, bitmap);
                            listener.onResponse(bitmap);
                        }
                    }
                });
            }

            if (listener instanceof ResponseLocalPath) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            if (null == localPath) {
                                listener.onError();
                            }
                            listener.onResponse(localPath);
                        }
                    }
                });
            }

            // Runs right after the delivery is posted, so the next waiting request may start
            // before the listener is called.
            next(getId());
        }
    }

    public void release() {
        release(0);
    }

    /**
     * Recycles every cached bitmap whatever mRecycleBitmap says; a positive delay posts the work
     * to the handler, otherwise it runs on the calling thread.
     */
    public void release(long delay) {
        Runnable releaseAll = new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<Map.Entry<String, Bitmap>> iter = mData.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Bitmap> entry = iter.next();
                        entry.getValue().recycle();
                        iter.remove();
                    }
                    mCurrentSize = 0;
                    mData.clear();

                    System.gc();
                    Runtime.getRuntime().gc();
                    Runtime.getRuntime().freeMemory();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    DNUtility.logError(ex.getMessage());
                }
            }
        };
        if (delay <= 0)
            releaseAll.run();
        else
            mHandler.postDelayed(releaseAll, delay);
    }
}
