package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), whose served
 * versions take AndroidX fragments while the app uses support-library ones. The map draws
 * nothing; it keeps what it is given.
 *
 * CameraUpdate: a new target or a new zoom; a null part keeps the camera's own.
 */
public class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(mTarget != null ? mTarget : camera.target, mZoom != null ? mZoom : camera.zoom);
    }
}
