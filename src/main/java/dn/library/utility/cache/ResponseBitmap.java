/*
 * Base for bitmap listeners; ImageDownloader decodes for this type, and its path callback is a
 * final no-op.
 */
package dn.library.utility.cache;

import android.graphics.Bitmap;

public abstract class ResponseBitmap implements Response {
    @Override
    public void onStarted() {

    }

    @Override abstract public void onResponse(Bitmap bitmap);

    @Override
    public final void onResponse(String localPath) {

    }

    @Override
    public void onError() {

    }
}
