/*
 * Callbacks ImageDownloader invokes for one request: start, bitmap or local path, or error.
 */
package dn.library.utility.cache;

import android.graphics.Bitmap;

public interface Response {
    void onStarted();
    void onResponse(Bitmap bitmap);
    void onResponse(String localPath);
    void onError();
}
