/*
 * Base for file-path listeners; ImageDownloader only downloads for this type, and its bitmap
 * callback is a final no-op.
 */
package dn.library.utility.cache;

import android.graphics.Bitmap;

public abstract class ResponseLocalPath implements Response {

    @Override
    public void onStarted() {

    }

    @Override
    public final void onResponse(Bitmap bitmap) {

    }

    @Override abstract public void onResponse(String localPath);

    @Override
    public void onError() {

    }
}
