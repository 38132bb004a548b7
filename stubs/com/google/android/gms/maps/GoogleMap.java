package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served
 * versions take AndroidX fragments while the app uses support-library ones. The map draws
 * nothing; it keeps what it is given.
 *
 * GoogleMap: keeps the markers added to it and the camera the updates move, which
 * getMarkers and getCameraPosition read back.
 */
public class GoogleMap {
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(null, 0);

    /**
     * The stand-in has no Marker objects; the options stand for the marker.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera);
    }

    /**
     * There is no animation: the camera moves at once and the callback, if any, finishes.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        mCamera = update.apply(mCamera);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
